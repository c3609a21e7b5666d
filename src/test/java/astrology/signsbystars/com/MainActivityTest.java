/*
 * Checks the main menu screen, each test building a fresh MainActivity through start. The first
 * test confirms that the app launches into it and that the eight menu buttons, from id 99751
 * upward, plus the exit and account buttons carry their string labels. It also checks that
 * launching schedules a 15 minute repeating alarm and stores a notification time. Other tests
 * check that buttons lead to Account until msg_account_details is stored, and that a cookie notice
 * shows once for a "de" SIM but not for "us". The last checks that the rating prompt appears only
 * after seven launches and a first launch moved four days back.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the main menu, its first run, the cookie notice and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launcherShowsTheMenuAndSchedulesTheDailyCheck() {
		Context context = Screens.context();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity main = start();
		int[] labels = {R.string.startbtn1, R.string.startbtn2, R.string.startbtn3, R.string.startbtn4,
				R.string.startbtn5, R.string.startbtn6, R.string.startbtn7, R.string.startbtn8};
		// Button ids are consecutive, so label i sits on view 99751 + i.
		for (int i = 0; i < 8; i++) {
			assertEquals(main.getString(labels[i]), ((TextView) main.findViewById(99751 + i)).getText().toString());
		}
		assertEquals(main.getString(R.string.exit), ((TextView) main.findViewById(99601)).getText().toString());
		assertEquals(main.getString(R.string.account), ((TextView) main.findViewById(99604)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(900000, alarm.interval);
		// The stored time must be a quarter hour from 09:00 to 13:45; the test does not fix which
		// one.
		assertTrue(context.getSharedPreferences("astrology.signsbystars.com", 0).getString("msg_service_run_time", "").matches("(09|1[0-3]):(00|15|30|45)"));
	}

	@Test
	public void buttonsOpenAccountUntilAnAccountIsStored() {
		MainActivity main = start();
		main.findViewById(99701).performClick();
		assertEquals(Account.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(99603).performClick();
		assertEquals(Account.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Any stored JSON with a usr_id counts as an account here; a new MainActivity is built
		// after storing so the check runs on a screen created with it present.
		Screens.context().getSharedPreferences("astrology.signsbystars.com", 0).edit()
				.putString("msg_account_details", "{\"usr_id\":\"1\"}").commit();
		main = start();
		main.findViewById(99706).performClick();
		// With an account stored, view 99706 leads to BiorhythmCompatibility instead of Account.
		assertEquals(BiorhythmCompatibility.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(99603).performClick();
		assertEquals(AccountSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void euSimGetsTheCookieNoticeOnce() {
		TelephonyManager tm = (TelephonyManager) Screens.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("us");
		start();
		// A "us" SIM gets no notice at all.
		assertNull(Screens.dialogMessage());
		shadowOf(tm).setSimCountryIso("de");
		start();
		assertEquals(Screens.context().getString(R.string.cookies_alert), Screens.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		// After the "de" notice is dismissed, a third launch shows nothing, so the notice is not
		// repeated.
		start();
		assertNull(Screens.dialogMessage());
	}

	@Test
	public void ratingIsAskedAfterSevenLaunchesOverThreeDays() {
		for (int i = 0; i < 7; i++) start();
		// Seven launches alone bring no prompt while the first launch is recent.
		assertNull(Screens.dialogMessage());
		// Moving date_firstlaunch in the apprater preferences four days back makes the eighth
		// launch ask for a rating.
		Screens.context().getSharedPreferences("apprater", 0).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
		start();
		assertEquals(Screens.context().getString(R.string.rate_message), Screens.dialogMessage());
	}
}
