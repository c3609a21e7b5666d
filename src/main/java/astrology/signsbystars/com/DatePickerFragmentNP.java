package astrology.signsbystars.com;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

// Date picker for the partner's birth date; writes the chosen date back to the datePick view
public class DatePickerFragmentNP extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	/**
	 * Month holds the picker's 0-based value in both branches, so the dialog can take it as is.
	 */
	private int year, month, day;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		final Calendar c = Calendar.getInstance();
		
		TextView dateView = (TextView) getActivity().findViewById(R.id.datePick);
		String datasetata = dateView.getText().toString();
		// Text without " - " falls back to today. Text with it but with non-numeric parts makes
		// parseInt throw.
		if (datasetata.indexOf(" - ") != -1) {
			String[] arrdata = datasetata.split(" - ");
			// arrdata[index] 0 = month, 1 = day, 2 = year
			year = Integer.parseInt(arrdata[2]);
			month = Integer.parseInt(arrdata[0]) - 1; // minus because the picker uses 0 up to 11, while the text holds 1 to 12
			day = Integer.parseInt(arrdata[1]);
		}
		else
		{
		// no date set yet, default to the current date
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		}
		
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}// end onCreateDialog
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day){
		// The host activity must be NewPartner, because the chosen date is followed by a cast call
		// to its getLatLong.
		TextView dateView = (TextView) getActivity().findViewById(R.id.datePick);
		
		// Writes "M - D - YYYY", the shape onCreateDialog splits on; picker month 2 with day 7
		// gives "3 - 7 - 1990".
		dateView.setText(String.valueOf(month + 1) + " - " + day + " - " + year);
		
		
		((NewPartner)getActivity()).getLatLong();
		
	}// end onDateSet
};
