/*
 * Time picker for the timePick field on the AccountSettings screen. It opens at the "HH:mm" time
 * shown in the field, or at 01:00, writes back a zero-padded 24-hour time and then calls
 * getLatLong on the host, which must be AccountSettings.
 */
package astrology.signsbystars.com;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimePickerFragmentAS extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/**
	 * Start time for the dialog, parsed from the field's text.
	 */
	private int hour;
	private int minute;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String datasetata;
		String []arrdata;
	    TextView timeView = (TextView)getActivity().findViewById(R.id.timePick);
	    datasetata = (String) timeView.getText();
	    // "21:05" splits into hour 21 and minute 5; text with no colon falls back to 1:00.
	    if (datasetata.indexOf(":")!=-1) {
		    arrdata=datasetata.split(":");
		    hour = Integer.parseInt(arrdata[0]);
		    minute = Integer.parseInt(arrdata[1]);
	    } else {
	    	hour = 1;
			minute = 0;
	    }
        // true selects the 24-hour view, matching the format written back.
        return new TimePickerDialog(getActivity(), this, hour , minute, true);
    }
	
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String str_hour="";
		String str_minute="";
	    TextView timeView = (TextView)getActivity().findViewById(R.id.timePick);
	    // Single digits get a leading zero: 9 and 0 become "09:00".
	    if (hourOfDay<=9) {
	    	str_hour="0"+String.valueOf(hourOfDay);
	    }else {
	    	str_hour=String.valueOf(hourOfDay);
	    }
	    if (minute<=9) {
	    	str_minute="0"+String.valueOf(minute);
	    }else {
	    	 str_minute=String.valueOf(minute);
	    }
	    // After the field is updated, AccountSettings.getLatLong runs, so it sees the new time.
	    timeView.setText(str_hour+":"+str_minute);
	    ((AccountSettings)getActivity()).getLatLong();
	}
	
}
