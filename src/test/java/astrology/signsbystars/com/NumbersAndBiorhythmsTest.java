/*
 * Tests the numerology, numerological compatibility, biorhythm and biorhythm compatibility screens
 * against the test server, with native graphics so the biorhythm image can be drawn. Each test
 * stores an account with a chosen birth date, opens the screen and waits for its text or image.
 * The checks cover destiny numbers summed from a birth date's digits and cached numerology text
 * being shown as stored. They also cover the biorhythm picture saved to the pictures folder and
 * moved by a one-finger drag, and the four compatibility percentages for chosen dates, kept
 * through a rotation and a summer-time change.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 10 to 13: numerology, numerological compatibility, the biorhythm and its compatibility. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumbersAndBiorhythmsTest {

	@Before
	public void server() throws Exception {
		Screens.startServer();
	}

	private static String numerology(String date) throws Exception {
		// Removing the cached text makes the screen fetch the numerology for the newly stored
		// birth date instead of showing the previous account's.
		Screens.prefs().edit().remove("msg_numerology").commit();
		Screens.storeNewAccount(Screens.newMail("numbers"), date, "12:00");
		Numerology screen = Robolectric.buildActivity(Numerology.class).setup().get();
		TextView text = screen.findViewById(R.id.textView1);
		// Any text counts, since the screen fills it only after its background request returns.
		Screens.waitFor(() -> text.getText().length() > 0);
		return text.getText().toString();
	}

	@Test
	public void numerologyCountsTheDestinyOfEachBirthDate() throws Exception {
		String first = numerology("3 - 14 - 1990");
		// 3 + 1 + 4 + 1 + 9 + 9 + 0 = 27, 2 + 7 = 9
		assertTrue(first, first.contains("Destiny number: 9"));
		String second = numerology("7 - 20 - 1985");
		// 7 + 2 + 0 + 1 + 9 + 8 + 5 = 32, and 3 + 2 = 5.
		assertTrue(second, second.contains("Destiny number: 5"));
		assertNotEquals(first, second);
		// Prefixing a marker to the cached entry shows whether a new screen reads the cache: text
		// fetched again would not start with 100%.
		Screens.prefs().edit().putString("msg_numerology", "<p>100%</p>" + Screens.prefs().getString("msg_numerology", "")).commit();
		Numerology cached = Robolectric.buildActivity(Numerology.class).setup().get();
		assertTrue(((TextView) cached.findViewById(R.id.textView1)).getText().toString().startsWith("100%"));
	}

	@Test
	public void numerologicalCompatibilityShowsBothNumbers() throws Exception {
		Screens.storeNewAccount(Screens.newMail("numcomp"), "3 - 14 - 1990", "12:00");
		NumerologicalCompatibility screen = Robolectric.buildActivity(NumerologicalCompatibility.class).setup().get();
		// The first name field is filled from the stored account, Ana Popescu.
		assertEquals("Ana Popescu", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		((EditText) screen.findViewById(R.id.editText2)).setText("Dan Pop");
		// Month 6 is July, so the partner is born 7/20/1985, whose destiny number is 5 as above.
		Screens.pickDate(screen.findViewById(99707), 1985, 6, 20);
		TextView text = screen.findViewById(R.id.textView2);
		Screens.waitFor(() -> text.getText().length() > 0);
		String shown = text.getText().toString();
		assertTrue(shown, shown.contains("Ana Popescu: destiny number 9"));
		assertTrue(shown, shown.contains("Dan Pop: destiny number 5"));
	}

	@Test
	public void biorhythmPictureIsSavedAndFollowsTheFinger() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "signsbystars/biorhythm.png");
		Screens.storeNewAccount(Screens.newMail("bio"), "3 - 14 - 1990", "12:00");
		Biorhythm screen = Robolectric.buildActivity(Biorhythm.class).setup().get();
		ImageView image = screen.findViewById(R.id.imageView);
		// Both the saved PNG and the shown drawable must exist before the image matrix is read.
		Screens.waitFor(() -> picture.length() > 0 && image.getDrawable() != null);
		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		// A drag from 50,50 to 90,70 must shift the matrix by 40 across and 20 down; the other
		// matrix values are not checked.
		Screens.touch(image, MotionEvent.ACTION_DOWN, 50, 50);
		Screens.touch(image, MotionEvent.ACTION_MOVE, 90, 70);
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		assertEquals(40, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
		assertEquals(20, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
	}

	private static String lines(BiorhythmCompatibility screen) {
		return ((TextView) screen.findViewById(R.id.textView2)).getText() + "|" + ((TextView) screen.findViewById(R.id.textView3)).getText()
				+ "|" + ((TextView) screen.findViewById(R.id.textView4)).getText() + "|" + ((TextView) screen.findViewById(R.id.textView5)).getText();
	}

	@Test
	public void biorhythmCompatibilityOfTwoDates() throws Exception {
		Screens.storeNewAccount(Screens.newMail("biocomp"), "1 - 5 - 1990", "12:00");
		ActivityController<BiorhythmCompatibility> controller = Robolectric.buildActivity(BiorhythmCompatibility.class).setup();
		BiorhythmCompatibility screen = controller.get();
		// Sharing before a second date is chosen must bring the complete-first message instead.
		shadowOf(screen).clickMenuItem(R.id.action_share);
		Screens.idle();
		assertEquals(screen.getString(R.string.action_complete_first), Screens.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		String p = screen.getString(R.string.bio_comp_p), e = screen.getString(R.string.bio_comp_e),
				i = screen.getString(R.string.bio_comp_i), ii = screen.getString(R.string.bio_comp_ii);
		Screens.pickDate(screen.findViewById(99707), 1990, 0, 5);
		// The partner shares the account's birth date, 0 days apart, so all four cycles give 100
		// %.
		assertEquals(p + " 100 %|" + e + " 100 %|" + i + " 100 %|" + ii + " 100 %", lines(screen));
		// Jan 5 to Jan 19 is 14 days; for the 23 day cycle 14/23 − 1/4 ≈ 0.359, sin(2π·0.359) ≈
		// 0.776, (1 + 0.776)/2·100 ≈ 89 and 100 − 89 = 11; for 28 days the sine is 1, giving 0.
		Screens.pickDate(screen.findViewById(99707), 1990, 0, 19);
		// 14 days: 100 - round((1 + sin(2 pi (14 / cycle - 1/4))) / 2 * 100) for cycles 23, 28, 33, 38
		assertEquals(p + " 11 %|" + e + " 0 %|" + i + " 6 %|" + ii + " 16 %", lines(screen));

		// the picker stays open while the screen turns
		screen.findViewById(99707).performClick();
		Screens.idle();
		// Only the recreated screen is read afterwards, so the picker's answer must reach it
		// rather than the destroyed instance.
		screen = controller.recreate().get();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 0, 19);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(p + " 11 %|" + e + " 0 %|" + i + " 6 %|" + ii + " 16 %", lines(screen));

		// 181 days from winter to summer time are 181 days, not one hour less
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
		try {
			// Month 6 is July: 5 Jan to 5 Jul 1990 is 26 + 28 + 31 + 30 + 31 + 30 + 5 = 181 days.
			Screens.pickDate(screen.findViewById(99707), 1990, 6, 5);
		} finally {
			// Restoring in finally keeps the changed zone from leaking into other tests even if
			// the pick throws.
			TimeZone.setDefault(zone);
		}
		// For the 28 day cycle, 181/28 − 1/4 ≈ 6.214, whose sine over 2π is about 0.975, so (1 +
		// 0.975)/2·100 ≈ 99 and 100 − 99 = 1.
		assertEquals(p + " 84 %|" + e + " 1 %|" + i + " 0 %|" + ii + " 54 %", lines(screen));
	}
}
