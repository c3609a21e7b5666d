/*
 * Checks how a "ro" SIM country changes the app, with an account stored and the SIM set before
 * each test. romanian reads a string through a context whose locale is Romanian, so the expected
 * texts come from the app's own resources. On an ordinary device id the menu shows Romanian labels
 * and the birth horoscope menu has share but no translate item. When ANDROID_ID equals
 * tabletid_forcountryset the menu stays English and translate is offered. Each test ends by
 * waiting for the birth horoscope text to load.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1's Romanian branch: a Romanian SIM switches the texts, except on the one exempt device. */
@RunWith(RobolectricTestRunner.class)
public class RomanianTest {

	@Before
	public void romanianSim() throws Exception {
		Screens.startServer();
		Screens.storeNewAccount(Screens.newMail("ro"), "12 - 1 - 1970", "04:00");
		TelephonyManager tm = (TelephonyManager) Screens.context().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("ro");
	}

	private static String label(MainActivity main) {
		return ((TextView) main.findViewById(99751)).getText().toString();
	}

	private static String romanian(int id) {
		// Copying the current configuration keeps everything but the locale, so only the language
		// of the looked-up string changes.
		Configuration ro = new Configuration(Screens.context().getResources().getConfiguration());
		ro.setLocale(new Locale("ro"));
		return Screens.context().createConfigurationContext(ro).getString(id);
	}

	@Test
	public void romanianSimShowsRomanianAndNoTranslate() throws Exception {
		// Any id other than tabletid_forcountryset takes the Romanian branch.
		Settings.Secure.putString(Screens.context().getContentResolver(), Settings.Secure.ANDROID_ID, "1111222233334444");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(romanian(R.string.startbtn1), label(main));
		// Also checked against the English text, so the test fails if the Romanian resource fell
		// back to English.
		assertNotEquals("Birth horoscope", label(main));
		assertEquals(romanian(R.string.exit), ((TextView) main.findViewById(99601)).getText().toString());
		BirthHoroscope birth = Robolectric.buildActivity(BirthHoroscope.class).setup().get();
		assertNull(shadowOf(birth).getOptionsMenu().findItem(R.id.action_translate));
		assertNotNull(shadowOf(birth).getOptionsMenu().findItem(R.id.action_share));
		// Waiting for the text lets the screen's background request finish inside the test.
		Screens.waitFor(() -> ((TextView) birth.findViewById(R.id.textView2)).getText().length() > 0);
	}

	@Test
	public void exemptDeviceStaysEnglish() throws Exception {
		String exempt = Screens.context().getString(R.string.tabletid_forcountryset);
		Settings.Secure.putString(Screens.context().getContentResolver(), Settings.Secure.ANDROID_ID, exempt);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.startbtn1), label(main));
		// Both the resource and the literal English label must match, so no Romanian switch took
		// place.
		assertEquals("Birth horoscope", label(main));
		BirthHoroscope birth = Robolectric.buildActivity(BirthHoroscope.class).setup().get();
		assertNotNull(shadowOf(birth).getOptionsMenu().findItem(R.id.action_translate));
		Screens.waitFor(() -> ((TextView) birth.findViewById(R.id.textView2)).getText().length() > 0);
	}
}
