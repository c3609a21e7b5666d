package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 4: creating an account on the form, and changing it in the account settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void server() throws Exception {
		Screens.startServer();
	}

	/** Opens the form and waits until the cities of the SIM's country (US: New York first) are in. */
	private static <T extends Account> T open(Class<T> screen) throws Exception {
		T form = Robolectric.buildActivity(screen).setup().get();
		Spinner city = form.findViewById(R.id.city);
		Screens.waitFor(() -> city.getAdapter() != null && city.isEnabled());
		return form;
	}

	private static void type(Account form, String first, String last, String email) {
		((EditText) form.findViewById(R.id.editText1)).setText(first);
		((EditText) form.findViewById(R.id.editText2)).setText(last);
		((EditText) form.findViewById(R.id.editText3)).setText(email);
	}

	/** Picks the date and the time on their pickers, as a user taps them. */
	private static void pickDateAndTime(Account form, int year, int month, int day, int hour, int minute) {
		Screens.pickDate(form.findViewById(R.id.datePick), year, month, day);
		Screens.pickTime(form.findViewById(R.id.timePick), hour, minute);
	}

	private static String submit(Account form) throws Exception {
		form.findViewById(80004).performClick();
		Screens.waitFor(() -> Screens.dialogMessage() != null);
		return Screens.dialogMessage();
	}

	@Test
	public void formCreatesTheAccountAndShowsItsPassword() throws Exception {
		String mail = Screens.newMail("maria");
		Account form = open(Account.class);
		type(form, "Maria", "Ionescu", mail);
		pickDateAndTime(form, 1990, 6, 14, 8, 30);
		TextView lat = form.findViewById(R.id.textView13);
		Screens.waitFor(() -> lat.getText().length() > 0);
		assertEquals("40.71", lat.getText().toString());
		assertEquals("-74.01", ((TextView) form.findViewById(R.id.textView15)).getText().toString());
		assertEquals("GMT-04:00", ((Spinner) form.findViewById(R.id.gmt)).getSelectedItem().toString());
		assertEquals("7 - 14 - 1990", ((TextView) form.findViewById(R.id.datePick)).getText().toString());
		assertEquals("08:30", ((TextView) form.findViewById(R.id.timePick)).getText().toString());

		String shown = submit(form);
		JSONObject stored = new JSONObject(Screens.prefs().getString("msg_account_details", ""));
		assertEquals(form.getString(R.string.new_account_ok) + "\r\n\r\n" + stored.getString("usr_pass"), shown);
		assertEquals(mail, stored.getString("usr_user"));
		assertEquals("Maria", stored.getString("usr_name"));
		assertEquals("14", stored.getString("usr_day"));
		assertEquals("7", stored.getString("usr_month"));
		assertEquals("102", stored.getString("usr_city"));

		ShadowDialog.getLatestDialog().dismiss();
		Screens.prefs().edit().clear().commit();
		Account again = open(Account.class);
		type(again, "Maria", "Ionescu", mail);
		pickDateAndTime(again, 1990, 6, 14, 8, 30);
		assertEquals(again.getString(R.string.new_account_exists), submit(again));
		assertEquals("", Screens.prefs().getString("msg_account_details", ""));
	}

	@Test
	public void validationStopsTheFormBeforeItIsSent() throws Exception {
		Account form = open(Account.class);
		String mail = Screens.newMail("al");
		type(form, "Al", "Ionescu", mail);
		pickDateAndTime(form, 1985, 0, 2, 23, 5);
		assertEquals(form.getString(R.string.first_name_error), submit(form));
		ShadowDialog.getLatestDialog().dismiss();
		type(form, "Alin", "Ionescu", "al@example");
		assertEquals(form.getString(R.string.email_error), submit(form));
		assertTrue(Screens.call("getPassword##" + mail).contains("EmailNotFound"));
	}

	@Test
	public void typedCityIsOfferedAndTaken() throws Exception {
		Account form = open(Account.class);
		type(form, "Radu", "Marin", Screens.newMail("radu"));
		pickDateAndTime(form, 1979, 11, 24, 17, 45);
		form.findViewById(88001).performClick();
		AutoCompleteTextView typed = form.findViewById(R.id.allcities);
		assertEquals(android.view.View.VISIBLE, typed.getVisibility());
		assertEquals(form.getString(R.string.city_error), submit(form));
		ShadowDialog.getLatestDialog().dismiss();
		typed.setText("chi");
		Screens.waitFor(() -> typed.getAdapter() != null && typed.getAdapter().getCount() > 0);
		assertEquals("Chicago", typed.getAdapter().getItem(0));
		typed.setText((String) typed.getAdapter().getItem(0));
		TextView lat = form.findViewById(R.id.textView13);
		Screens.waitFor(() -> lat.getText().toString().equals("41.88"));
		assertEquals("GMT-06:00", ((Spinner) form.findViewById(R.id.gmt)).getSelectedItem().toString());
		typed.setText("Chicag");
		assertEquals(form.getString(R.string.city_error), submit(form));
		ShadowDialog.getLatestDialog().dismiss();
		typed.setText("Chicago");
		submit(form);
		assertEquals("105", new JSONObject(Screens.prefs().getString("msg_account_details", "")).getString("usr_city"));
	}

	@Test
	public void settingsSaveTheChangedBirthTimeAndKeepTheStoredPlace() throws Exception {
		String mail = Screens.newMail("elena");
		// sex 1, born in Turda (Romania, Cluj: neither the first region nor the first city), outside the SIM's country (US)
		JSONObject account = new JSONObject(Screens.call("addNewUser##Ana##Popescu##" + mail + "##3 - 14 - 1990##06:15##1##10##29##82##GMT+02:00"));
		Screens.prefs().edit().putString("msg_account_details", account.toString()).commit();
		AccountSettings settings = open(AccountSettings.class);
		assertEquals("Ana", ((EditText) settings.findViewById(R.id.editText1)).getText().toString());
		assertEquals(mail, ((EditText) settings.findViewById(R.id.editText3)).getText().toString());
		assertEquals("3 - 14 - 1990", ((TextView) settings.findViewById(R.id.datePick)).getText().toString());
		assertEquals("06:15", ((TextView) settings.findViewById(R.id.timePick)).getText().toString());
		TextView lat = settings.findViewById(R.id.textView13);
		Screens.waitFor(() -> lat.getText().toString().equals("46.57"));
		Screens.pickTime(settings.findViewById(R.id.timePick), 21, 40);
		assertEquals(settings.getString(R.string.new_account_ok) + "\r\n\r\n" + account.getString("usr_pass"), submit(settings));
		JSONObject stored = new JSONObject(Screens.prefs().getString("msg_account_details", ""));
		assertEquals(account.getString("usr_id"), stored.getString("usr_id"));
		assertEquals("21:40", stored.getString("usr_time"));
		assertEquals("14", stored.getString("usr_day"));
		for (String field : new String[] {"usr_sex", "usr_country", "usr_state", "usr_city", "usr_gmt"}) {
			assertEquals(field, account.getString(field), stored.getString(field));
		}
	}
}
