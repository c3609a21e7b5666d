/*
 * Shows a 24-hour time picker that starts from the time in the host activity's timePick text. It
 * writes the chosen time back to that text as zero-padded HH:MM. It then calls setTimeRun on the
 * host activity, which must be a DailyHoroscope.
 */
package astrology.signsbystars.com;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimePickerFragmentDH extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
	private int hour, minute;

	@Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		TextView tv = (TextView) getActivity().findViewById(R.id.timePick);
		String tvtmp = (String) tv.getText();
		// Text without a colon falls back to 01:00, while text like "7:05" parses to hour 7 and
		// minute 5.
		if (tvtmp.indexOf(":") != -1)
		{
			String[] tmps = tvtmp.split(":");
			hour = Integer.parseInt(tmps[0]);
			minute = Integer.parseInt(tmps[1]);
		}
		else
		{
			hour = 1;
			minute = 0;
		}
       return new TimePickerDialog(getActivity(), this, hour, minute, true);
   }
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		String tempTxt, str_hour, str_minute;
		TextView tv = (TextView) getActivity().findViewById(R.id.timePick);

		// Padding turns 9 and 5 into "09:05", the same colon form that onCreateDialog splits when
		// the picker opens again.
		if (hourOfDay <= 9)
			str_hour = "0" + String.valueOf(hourOfDay);
		else 
			str_hour = String.valueOf(hourOfDay);
		tempTxt = str_hour;
		if (minute <= 9)
			str_minute = "0" + String.valueOf(minute);
		else 
			str_minute = String.valueOf(minute);
		tempTxt = tempTxt + ":" + str_minute; 

		tv.setText(tempTxt);
		
		((DailyHoroscope) getActivity()).setTimeRun();
	}
}
