package astrology.signsbystars.com;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerFragmentAll extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private TextView tv;
		private int year,month,day;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the date already shown, or else the current date, as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        // setDS must be called before the dialog is shown, and the target TextView's id must
	        // be unique in the activity. A dialog recreated after a rotation finds it by that id.
	        if (tv == null)
	        	tv = (TextView) getActivity().findViewById(savedInstanceState.getInt("tv"));
	        TextView dateView = (TextView) getActivity().findViewById(tv.getId());
	        String datasetata=dateView.getText().toString();
	        if(datasetata.indexOf(" - ")!=-1)
	        {
	        	String[] arrdata=datasetata.split(" - ");
	        	// Parts are [month, day, year]. "3 - 14 - 1990" opens the picker at month 2
	        	// (0-based), day 14, year 1990.
	        	this.year=Integer.parseInt(arrdata[2]);
	        	this.month=Integer.parseInt(arrdata[0])-1;
	        	this.day=Integer.parseInt(arrdata[1]);
	        }
	        else
	        {
		        this.year = c.get(Calendar.YEAR);
		        this.month = c.get(Calendar.MONTH);
		        this.day = c.get(Calendar.DAY_OF_MONTH);
	        }        
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

		public void setDS(TextView v){
			this.tv=v;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("tv", tv.getId());
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Show the chosen date as "month - day - year"
			TextView dateView = (TextView) getActivity().findViewById(tv.getId());
			// The picker's 0-based month is shown 1-based, the form onCreateDialog parses back.
			String s = String.valueOf(month+1);
			dateView.setText(s+" - "+day+" - "+year);
		}
}
