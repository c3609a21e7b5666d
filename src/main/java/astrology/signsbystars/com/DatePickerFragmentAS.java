package astrology.signsbystars.com;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerFragmentAS extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private int year,month,day;

	@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the date already shown, or else the current date, as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        TextView dateView = (TextView) getActivity().findViewById(R.id.datePick);
	        String datasetata=dateView.getText().toString();
	        // Text containing " - " must be "month - day - year" with three integer parts, or
	        // parseInt throws. "3 - 14 - 1990" gives month 2, because Calendar months start at 0.
	        if(datasetata.indexOf(" - ")!=-1)
	        {
	        	String[] arrdata=datasetata.split(" - ");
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


		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Show the chosen date as "month - day - year"
			TextView dateView = (TextView) getActivity().findViewById(R.id.datePick);
			String s = String.valueOf(month+1);
			dateView.setText(s+" - "+day+" - "+year);
			((AccountSettings)getActivity()).getLatLong();
		}
}
