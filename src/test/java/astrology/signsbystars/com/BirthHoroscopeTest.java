package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the birth horoscope, its picture and their cache, zoom, share and translate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirthHoroscopeTest {
	private File picture;

	@Before
	public void server() throws Exception {
		Screens.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "signsbystars/astro_birthhoroscope.png");
	}

	private BirthHoroscope open() throws Exception {
		BirthHoroscope screen = Robolectric.buildActivity(BirthHoroscope.class).setup().get();
		TextView text = screen.findViewById(R.id.textView2);
		Screens.waitFor(() -> text.getText().length() > 0 && picture.exists() || Screens.dialogMessage() != null);
		return screen;
	}

	private static String text(BirthHoroscope screen) {
		return ((TextView) screen.findViewById(R.id.textView2)).getText().toString();
	}

	@Test
	public void eachBirthGetsItsOwnTextWithItsSunSign() throws Exception {
		Screens.storeNewAccount(Screens.newMail("pisces"), "3 - 14 - 1990", "08:30");
		String first = text(open());
		assertTrue(first, first.contains("Sun in Pisces"));
		Screens.prefs().edit().remove("msg_birth_horoscope").commit();
		picture.delete();
		Screens.storeNewAccount(Screens.newMail("cancer"), "7 - 20 - 1985", "22:10");
		String second = text(open());
		assertTrue(second, second.contains("Sun in Cancer"));
		assertNotEquals(first, second);
	}

	@Test
	public void secondVisitShowsTheCachedTextAndPictureWithoutTheNetwork() throws Exception {
		Screens.storeNewAccount(Screens.newMail("cache"), "11 - 2 - 1968", "03:00");
		String shown = text(open());
		assertTrue(picture.length() > 0);
		ConnectivityManager cm = (ConnectivityManager) Screens.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Screens.prefs().edit().putString("msg_birth_horoscope", "<p>100%</p>" + Screens.prefs().getString("msg_birth_horoscope", "")).commit();
		BirthHoroscope again = Robolectric.buildActivity(BirthHoroscope.class).setup().get();
		assertTrue(text(again).startsWith("100%"));
		assertTrue(text(again).endsWith(shown));
		assertNotNull(((ImageView) again.findViewById(R.id.imageView1)).getDrawable());
		assertNull(Screens.dialogMessage());
	}

	@Test
	public void zoomShowsTheSavedPictureAndTwoFingersTurnIt() throws Exception {
		Screens.storeNewAccount(Screens.newMail("zoom"), "1 - 30 - 2001", "14:45");
		BirthHoroscope screen = open();
		screen.findViewById(R.id.imageView1).performClick();
		Intent zoom = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZoomPicture.class.getName(), zoom.getComponent().getClassName());
		ZoomPicture zoomed = Robolectric.buildActivity(ZoomPicture.class, zoom).setup().get();
		ImageView image = zoomed.findViewById(R.id.imageView);
		assertNotNull(image.getDrawable());
		Screens.touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		Screens.touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		Screens.touch(image, MotionEvent.ACTION_MOVE, 100, 100, 100, 200);
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertTrue(Math.abs(values[Matrix.MSKEW_X]) > 0.5f);
	}

	@Test
	public void copyPutsTheHoroscopeOnTheClipboard() throws Exception {
		Screens.storeNewAccount(Screens.newMail("copy"), "5 - 5 - 1955", "05:05");
		BirthHoroscope screen = open();
		Screens.share(screen, R.string.action_share_copy);
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(screen).trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
		assertEquals(screen.getString(R.string.action_share_copy_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translateStoresTheLanguageAndAsksAgainInIt() throws Exception {
		Screens.storeNewAccount(Screens.newMail("translate"), "9 - 9 - 1999", "09:09");
		BirthHoroscope screen = open();
		shadowOf(screen).clickMenuItem(R.id.action_translate);
		Screens.idle();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(list).clickOnItem(2);
		assertEquals("fr", Screens.prefs().getString("lang_google_trans", ""));
		Intent reopened = shadowOf(screen).getNextStartedActivity();
		assertEquals(BirthHoroscope.class.getName(), reopened.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		open();
		assertTrue(Screens.prefs().getString("msg_birth_horoscope_fr", "").contains("Sun in Virgo"));
	}

	@Test
	public void serverDownShowsTheNoInternetMessage() throws Exception {
		Screens.storeNewAccount(Screens.newMail("down"), "2 - 2 - 1982", "02:20");
		Screens.stopServer();
		try {
			open();
			assertEquals(Screens.context().getString(R.string.fara_internet), Screens.dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
			List<Runnable> held = new ArrayList<>();
			ShadowPausedAsyncTask.overrideExecutor(held::add);
			ActivityController<BirthHoroscope> left = Robolectric.buildActivity(BirthHoroscope.class).setup();
			ShadowPausedAsyncTask.overrideExecutor(null);
			left.pause().stop().saveInstanceState(new Bundle());
			held.forEach(Runnable::run);
			Screens.idle();
			left.start().resume();
			assertEquals(Screens.context().getString(R.string.fara_internet), Screens.dialogMessage());
		} finally {
			Screens.startServer();
		}
	}
}
