package astrology.signsbystars.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import standin.Server;

/** What the screen tests share: the server stand-in, waiting for the app's tasks, dialogs. */
public class Screens {

	private static Server server;

	/** Starts the server stand-in on the port app_domain names, once for the whole test run. */
	public static void startServer() throws Exception {
		if (System.getProperty("standin.started") == null) {
			try {
				server = new Server().start(Server.PORT);
			} catch (BindException e) {
				// the server stand-in started by the README's command is running: the tests use it
			}
			System.setProperty("standin.started", "yes");
		}
	}

	/** Stops the server stand-in that startServer started; the next startServer starts another. */
	public static void stopServer() {
		server.stop();
		System.clearProperty("standin.started");
	}

	/** Sends one request to the server stand-in as the app does and returns the body. */
	public static String call(String request) throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.app_domain)
				+ app.getString(R.string.app_file) + "?p=" + app.encryptHm(request)).openConnection();
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks post there). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			if (System.nanoTime() > deadline) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last, or null. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		TextView message = dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** An e-mail address no account has yet. */
	public static String newMail(String name) {
		return name + "." + System.nanoTime() + "@example.com";
	}

	/** Creates an account on the server stand-in, born in Bucharest, and stores it as the app does. */
	public static JSONObject storeNewAccount(String email, String date, String time) throws Exception {
		String answer = call("addNewUser##Ana##Popescu##" + email + "##" + date + "##" + time + "##1##10##28##78##GMT+02:00");
		prefs().edit().putString("msg_account_details", answer).commit();
		return new JSONObject(answer);
	}

	/** A touch event of the pointers at x0,y0, x1,y1, ... given to the view, as a finger moves. */
	public static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Taps the view that opens a date picker and sets that date on it (month 0-11). */
	public static void pickDate(View opener, int year, int month, int day) {
		opener.performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the view that opens a time picker and sets that time on it. */
	public static void pickTime(View opener, int hour, int minute) {
		opener.performClick();
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the screen's share list from its action bar and taps the entry with that label. */
	public static void share(Activity screen, int label) {
		shadowOf(screen).clickMenuItem(R.id.action_share);
		idle();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = list.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).equals(screen.getString(label))) shadowOf(list).clickOnItem(i);
		}
		idle();
	}

	public static SharedPreferences prefs() {
		return context().getSharedPreferences("astrology.signsbystars.com", 0);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
