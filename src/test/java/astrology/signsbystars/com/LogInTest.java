/*
 * Tests the log-in screen against the test server with an account created there but the app's
 * preferences cleared, so nothing is stored at the start. press taps a button, waits for the
 * dialog its request brings, returns the message and dismisses it. A wrong password must leave
 * msg_account_details empty. The right one must survive a screen rotation with its success dialog,
 * finish the screen on OK and store the account's usr_id. The reminder must answer differently for
 * an unknown and a known mail.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: logging in, and the password reminder. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
	private JSONObject account;
	private String mail = Screens.newMail("ioana");
	private ActivityController<LogIn> controller;
	private LogIn screen;

	@Before
	public void accountOnTheServer() throws Exception {
		Screens.startServer();
		account = Screens.storeNewAccount(mail, "8 - 1 - 1975", "12:00");
		// Clearing after storeNewAccount keeps the account on the server while the app starts as
		// if nobody were logged in.
		Screens.prefs().edit().clear().commit();
		controller = Robolectric.buildActivity(LogIn.class).setup();
		screen = controller.get();
	}

	private String press(int button) throws Exception {
		screen.findViewById(button).performClick();
		Screens.waitFor(() -> Screens.dialogMessage() != null);
		String shown = Screens.dialogMessage();
		// Dismissing keeps the next press from reading this message again, since dialogMessage
		// looks only at the latest dialog that is showing.
		ShadowDialog.getLatestDialog().dismiss();
		return shown;
	}

	@Test
	public void logInStoresTheAccountOnlyWithTheRightPassword() throws Exception {
		((EditText) screen.findViewById(R.id.user)).setText(mail);
		((EditText) screen.findViewById(R.id.pass)).setText(account.getString("usr_pass") + "x");
		assertEquals(screen.getString(R.string.login_failed), press(80004));
		// A refused log-in must store nothing, so the default empty string comes back.
		assertEquals("", Screens.prefs().getString("msg_account_details", ""));
		((EditText) screen.findViewById(R.id.pass)).setText(account.getString("usr_pass"));
		screen.findViewById(80004).performClick();
		Screens.waitFor(() -> Screens.dialogMessage() != null);
		// Recreating while the reply dialog is up checks that the dialog and its OK button still
		// reach the new instance, which is the one expected to finish.
		LogIn turned = controller.recreate().get();
		assertEquals(screen.getString(R.string.login_ok), Screens.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(turned.isFinishing());
		assertEquals(account.getString("usr_id"),
				new JSONObject(Screens.prefs().getString("msg_account_details", "")).getString("usr_id"));
	}

	@Test
	public void reminderAnswersForKnownAndUnknownMails() throws Exception {
		EditText email = screen.findViewById(R.id.email);
		email.setText("nobody@example.com");
		assertEquals(screen.getString(R.string.login_remember_emailnotfound), press(80006));
		email.setText(mail);
		// The same field and button give the emailsent answer once the mail belongs to the stored
		// account.
		assertEquals(screen.getString(R.string.login_remember_emailsent), press(80006));
	}
}
