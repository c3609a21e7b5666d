/*
 * Reschedules CheckService on each broadcast: first cancels any alarm with the same PendingIntent,
 * then sets a repeating RTC wakeup alarm 10 s from now that recurs every fifteen minutes.
 */
package astrology.signsbystars.com.daily.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ChkServBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(context, CheckService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first keeps repeated broadcasts from stacking alarms.
        alarm.cancel(pintent);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 10000 , AlarmManager.INTERVAL_FIFTEEN_MINUTES, pintent);
    }
}
