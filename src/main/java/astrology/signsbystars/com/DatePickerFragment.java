package astrology.signsbystars.com;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

// Date picker for the birth date on Account; writes the datePick view, then asks for the city details
public class DatePickerFragment extends DatePickerFragmentAll {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setDS((TextView) getActivity().findViewById(R.id.datePick));
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		super.onDateSet(view, year, month, day);
		((Account)getActivity()).getLatLong();
	}
}
