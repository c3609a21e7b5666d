/*
 * Tests the background check under Robolectric: the daily reading notification, and the repeating
 * alarm set when boot completes. Before each test a new account with birth data is stored. The
 * notification test sets the service's run flag and time in preferences, runs the service, and
 * counts the notifications the shadow notification manager has recorded.
 */
package astrology.signsbystars.com.daily.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import astrology.signsbystars.com.R;
import astrology.signsbystars.com.Screens;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 6 in the background: the daily notification and the alarm after boot. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {
	private Context context;
	private ShadowNotificationManager notifications;

	@Before
	public void account() throws Exception {
		context = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		Screens.startServer();
		Screens.storeNewAccount(Screens.newMail("notified"), "10 - 4 - 1960", "19:25");
	}

	private void check() throws Exception {
		CheckService service = Robolectric.buildIntentService(CheckService.class).create().get();
		// Calling onHandleIntent directly runs the check on the test thread, so its result is
		// known before the assertions.
		service.onHandleIntent(new Intent(context, CheckService.class));
	}

	@Test
	public void notifiesOnceADayFromItsTimeOn() throws Exception {
		Calendar now = Calendar.getInstance();
		// At 23:59 it waits a minute, so the hour read next cannot roll into the next day during
		// the test.
		if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59) Thread.sleep(61000);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// For example, at 14:xx this gives "15:00", still ahead of now, so no notification may
		// appear; at hour 23 the last minute of the day is used.
		String later = hour < 23 ? String.format("%02d:00", hour + 1) : "23:59";
		Screens.prefs().edit().putString("msg_service_run", "true").putString("msg_service_run_time", later).commit();
		check();
		Screens.idle();
		assertEquals(0, notifications.size());

		// "00:00" has already passed on any day, so this check must notify.
		Screens.prefs().edit().putString("msg_service_run_time", "00:00").commit();
		check();
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.matches(context.getString(R.string.daily_love) + ": \\d+; " + context.getString(R.string.daily_money)
				+ ": \\d+; " + context.getString(R.string.daily_health) + ": \\d+; " + context.getString(R.string.daily_career) + ": \\d+"));

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After cancelAll the count is zero; a second check on the same day must post nothing.
		check();
		Screens.idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootSchedulesTheCheckEveryQuarterHour() {
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.idle();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 15 * 60 * 1000 is 900000 ms, a quarter hour.
		assertEquals(15 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().interval);
	}
}
