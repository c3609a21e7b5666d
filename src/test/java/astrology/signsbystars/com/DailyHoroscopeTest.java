/*
 * Drives the daily horoscope screen under Robolectric against the test server, with a fresh
 * account stored before each test. Tests open the screen through open, which waits until the text
 * shows a Career line. They then read the Love, Money, Health and Career percentages with
 * percentages and compare one load with another. The checks cover three things: a new date brings
 * other numbers and a cache entry keyed by that date; past dated cache entries go while future
 * ones and the service record stay; and the checkbox and time picker write msg_service_run and
 * msg_service_run_time and set or cancel the repeating alarm.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6 on its screen: the daily horoscope by date, its cache, the notification switch and time. */
@RunWith(RobolectricTestRunner.class)
public class DailyHoroscopeTest {

	@Before
	public void account() throws Exception {
		Screens.startServer();
		// newMail appends System.nanoTime, so each test creates its own account and stores it in
		// the app's preferences before any screen opens.
		Screens.storeNewAccount(Screens.newMail("daily"), "6 - 21 - 1977", "07:40");
	}

	private static DailyHoroscope open() throws Exception {
		DailyHoroscope screen = Robolectric.buildActivity(DailyHoroscope.class).setup().get();
		TextView text = screen.findViewById(R.id.textView2);
		// Returns only after the text contains Career, so callers read it once the background load
		// has reached the screen.
		Screens.waitFor(() -> text.getText().toString().contains("Career"));
		return screen;
	}

	/** The four percentages shown, e.g. "61 48 50 72". */
	private static String percentages(DailyHoroscope screen) {
		// Each match captures the digits of one "Name: N %" line; a text with Love: 61 %, Money:
		// 48 % and so on yields "61 48 50 72 " with a trailing space.
		Matcher m = Pattern.compile("(?:Love|Money|Health|Career): (\\d+) %").matcher(((TextView) screen.findViewById(R.id.textView2)).getText());
		StringBuilder found = new StringBuilder();
		while (m.find()) found.append(m.group(1)).append(' ');
		return found.toString();
	}

	@Test
	public void eachDateShowsItsOwnHoroscope() throws Exception {
		DailyHoroscope screen = open();
		String today = percentages(screen);
		// split drops the trailing empty string, so a length of four means exactly four
		// percentages were found.
		assertEquals(4, today.split(" ").length);
		TextView text = screen.findViewById(R.id.textView2);
		// The picker's month is zero-based, so 0 is January and the label reads 1 - 15 - 2030.
		Screens.pickDate(screen.findViewById(99706), 2030, 0, 15);
		assertEquals("1 - 15 - 2030", ((TextView) screen.findViewById(R.id.datePick)).getText().toString());
		Screens.waitFor(() -> text.getText().toString().contains("Career"));
		// Compared as one string, so the new date must change at least one of the four numbers.
		assertNotEquals(today, percentages(screen));
		// The cache key takes the date as month-day-year without the spaces of the label.
		assertTrue(Screens.prefs().contains("msg_daily_1-15-2030"));
	}

	@Test
	public void cachedDaysAreShownWithoutTheNetworkAndPastDaysDropped() throws Exception {
		// Seeds a past day, a past day with a suffix, a far future day and the service record;
		// opening the screen must remove only the two past dated entries.
		Screens.prefs().edit().putString("msg_daily_1-1-2000", "{}").putString("msg_daily_12-31-2001_fr", "{}")
				.putString("msg_daily_1-1-2099", "{}").putString("msg_service_run_done", "2000-0-1").commit();
		String shown = percentages(open());
		assertFalse(Screens.prefs().contains("msg_daily_1-1-2000"));
		assertFalse(Screens.prefs().contains("msg_daily_12-31-2001_fr"));
		assertTrue(Screens.prefs().contains("msg_daily_1-1-2099"));
		assertTrue(Screens.prefs().contains("msg_service_run_done"));
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the second open must draw the same percentages from the cache and
		// raise no dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(shown, percentages(open()));
		assertNull(Screens.dialogMessage());
	}

	@Test
	public void checkboxSetsOrCancelsTheAlarmAndThePickerSetsItsTime() throws Exception {
		// Starting with the service on makes the first click turn it off and the second turn it
		// back on.
		Screens.prefs().edit().putString("msg_service_run", "true").commit();
		DailyHoroscope screen = open();
		AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
		screen.findViewById(R.id.checkService).performClick();
		assertEquals("false", Screens.prefs().getString("msg_service_run", ""));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		screen.findViewById(R.id.checkService).performClick();
		assertEquals("true", Screens.prefs().getString("msg_service_run", ""));
		// The repeating alarm set when the box is checked again fires every 15 minutes, 900000 ms.
		assertEquals(15 * 60000, shadowOf(alarms).peekNextScheduledAlarm().interval);
		Screens.pickTime(screen.findViewById(99707), 7, 5);
		// Picking 7:05 must be stored zero-padded as 07:05.
		assertEquals("07:05", Screens.prefs().getString("msg_service_run_time", ""));
	}
}
