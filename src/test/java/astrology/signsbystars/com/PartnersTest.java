/*
 * Tests the partner screens against the test server with one account stored before each test.
 * Partners come either through the NewPartner form, filled by partnerForm once its city spinner is
 * ready, or from the server directly through addPartner. list opens a list screen and waits until
 * a row or the empty-list view exists, and row reads the name and match text of row i. The tests
 * cover the empty list leading to the form, a typed city dropped after a state change, and two
 * partners with different matches. They also cover the unpaid detail's pay link, and a faked
 * purchase that marks the partner paid and lets the reports and their cache show.
 */
package astrology.signsbystars.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import astrology.signsbystars.com.bill.IabHelper;
import astrology.signsbystars.com.bill.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 7, 8 and 9: adding a partner, the compatibility and karmic lists and details, and their purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnersTest {
	private JSONObject account;

	@Before
	public void account() throws Exception {
		Screens.startServer();
		account = Screens.storeNewAccount(Screens.newMail("partners"), "4 - 12 - 1988", "10:10");
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the list and waits for the partners (or for the heading that says there are none). */
	private static <T extends Activity> T list(Class<T> screen) throws Exception {
		T list = open(screen);
		// Either view means the list's request has returned: 98000 is the first row's name, and
		// 98200 is the view shown on an empty list, which opens NewPartner.
		Screens.waitFor(() -> list.findViewById(98200) != null || list.findViewById(98000) != null);
		return list;
	}

	private void addPartner(String first, String date) throws Exception {
		// Fields are joined with ## as in the app's requests; the partner belongs to the account's
		// usr_id and is born at 12:00 in GMT+02:00.
		Screens.call("addNewPart##" + first + "##Pop##" + account.getString("usr_id") + "##" + date + "##12:00##0##10##28##78##GMT+02:00");
	}

	private static String row(Activity list, int i) {
		// The two texts are joined by a space, so a full row reads like Mihai Stan (9/3/1986) -
		// 73%.
		return ((TextView) list.findViewById(98000 + i)).getText() + " " + ((TextView) list.findViewById(98100 + i)).getText();
	}

	/** Opens the partner form once its cities are in, and fills in Mihai Stan, born 9/3/1986 at 21:00. */
	private static NewPartner partnerForm() throws Exception {
		NewPartner form = open(NewPartner.class);
		Spinner city = form.findViewById(R.id.city);
		// Fields are filled only after the city spinner has an adapter and is enabled, the sign
		// that its city list has arrived.
		Screens.waitFor(() -> city.getAdapter() != null && city.isEnabled());
		((EditText) form.findViewById(R.id.editText1)).setText("Mihai");
		((EditText) form.findViewById(R.id.editText2)).setText("Stan");
		// Month 8 is September, so the lists show the date as 9/3/1986.
		Screens.pickDate(form.findViewById(R.id.datePick), 1986, 8, 3);
		Screens.pickTime(form.findViewById(R.id.timePick), 21, 0);
		return form;
	}

	@Test
	public void partnerAddedOnTheFormIsListedWithItsMatch() throws Exception {
		CompatibilityHoroscope comp = list(CompatibilityHoroscope.class);
		assertEquals(Html.fromHtml(comp.getString(R.string.comp_no_partners)).toString(),
				((TextView) comp.findViewById(R.id.textView1)).getText().toString());
		comp.findViewById(98200).performClick();
		assertEquals(NewPartner.class.getName(), shadowOf(comp).getNextStartedActivity().getComponent().getClassName());

		NewPartner form = partnerForm();
		// Waits until textView13 has text for the selected city before tapping 80004.
		Screens.waitFor(() -> ((TextView) form.findViewById(R.id.textView13)).getText().length() > 0);
		form.findViewById(80004).performClick();
		Screens.waitFor(() -> Screens.dialogMessage() != null);
		assertEquals(form.getString(R.string.new_partner_ok), Screens.dialogMessage());

		// One added partner must appear in both the compatibility and the karmic list.
		assertTrue(row(list(CompatibilityHoroscope.class), 0).matches("Mihai Stan \\(9/3/1986\\) - \\d+%"));
		assertTrue(row(list(KarmicRelationships.class), 0).matches("Mihai Stan \\(9/3/1986\\) - \\d+%"));
	}

	@Test
	public void typedCityIsDroppedWhenTheStateChanges() throws Exception {
		NewPartner form = partnerForm();
		Spinner city = form.findViewById(R.id.city);
		form.findViewById(88001).performClick();
		AutoCompleteTextView typed = form.findViewById(R.id.allcities);
		typed.setText("chi");
		Screens.waitFor(() -> typed.getAdapter() != null && typed.getAdapter().getCount() > 0);
		// Taking the first suggestion for "chi" must fill textView13 with 41.88 once that city is
		// looked up.
		typed.setText((String) typed.getAdapter().getItem(0));
		Screens.waitFor(() -> ((TextView) form.findViewById(R.id.textView13)).getText().toString().equals("41.88"));
		// Keeping the old adapter lets the wait below tell when the state change has loaded a new
		// city list.
		Object cities = city.getAdapter();
		((Spinner) form.findViewById(R.id.state)).setSelection(1);
		Screens.waitFor(() -> city.getAdapter() != cities && city.isEnabled());
		form.findViewById(88001).performClick();
		form.findViewById(80004).performClick();
		Screens.waitFor(() -> Screens.dialogMessage() != null);
		// After the state changed the typed city no longer counts, so saving must report
		// city_error.
		assertEquals(form.getString(R.string.city_error), Screens.dialogMessage());
	}

	@Test
	public void emptyKarmicListOpensTheFormAndTwoPartnersGetTheirOwnMatch() throws Exception {
		KarmicRelationships karmic = list(KarmicRelationships.class);
		// An empty karmic list starts NewPartner by itself, without any tap.
		assertEquals(NewPartner.class.getName(), shadowOf(karmic).getNextStartedActivity().getComponent().getClassName());
		addPartner("Ion", "1 - 5 - 1950");
		addPartner("Dan", "8 - 27 - 1994");
		CompatibilityHoroscope comp = list(CompatibilityHoroscope.class);
		// The greedy .* removes everything up to the last " - ", leaving only the percentage, e.g.
		// "73%".
		String first = row(comp, 0).replaceAll(".* - ", "");
		String second = row(comp, 1).replaceAll(".* - ", "");
		assertNotEquals(first, second);
	}

	@Test
	public void unpaidDetailShowsThePayTextWhoseTapOpensThePayLink() throws Exception {
		addPartner("Vlad", "12 - 1 - 1984");
		CompatibilityHoroscope comp = list(CompatibilityHoroscope.class);
		comp.findViewById(198201).performClick();
		assertEquals(CompatibilityDetail.class.getName(), shadowOf(comp).getNextStartedActivity().getComponent().getClassName());
		// Robolectric only records the started intent, so the detail screen is built here by hand.
		CompatibilityDetail detail = open(CompatibilityDetail.class);
		TextView text = detail.findViewById(R.id.textView2);
		// The text and view 99751 arrive separately, so both are awaited before reading.
		Screens.waitFor(() -> text.getText().length() > 0 && detail.findViewById(99751) != null);
		String shown = text.getText().toString();
		// Either of two pay texts may be shown, so both are accepted.
		assertTrue(shown, shown.contains(detail.getString(R.string.comp_link_text)) || shown.contains(detail.getString(R.string.comp_link_text2)));
		assertTrue(((TextView) detail.findViewById(R.id.textView1)).getText().toString().endsWith("Vlad Pop"));
		text.performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertTrue(pay.getDataString().startsWith(detail.getString(R.string.link_to_pay)));
		assertTrue(pay.getDataString().endsWith(".htm"));
	}

	@Test
	public void paidPurchaseIsRecordedAndTheReportsShow() throws Exception {
		addPartner("Sorin", "2 - 29 - 1992");
		list(CompatibilityHoroscope.class).findViewById(198201).performClick();
		CompatibilityDetail detail = open(CompatibilityDetail.class);
		Screens.waitFor(() -> detail.findViewById(99701) != null);
		// Replacing IabHelper.store with one that returns a Purchase for any sku makes the buy
		// succeed; finally puts UNPAID_STORE back so later tests start from it.
		IabHelper.store = new IabHelper.Store() {
			public Purchase buy(String sku, String payload) {
				return new Purchase(sku);
			}
		};
		try {
			detail.findViewById(99701).performClick();
			// A successful purchase finishes the detail screen and starts it again, as the next
			// assertion checks.
			Screens.waitFor(() -> detail.isFinishing());
		} finally {
			IabHelper.store = IabHelper.UNPAID_STORE;
		}
		assertEquals(CompatibilityDetail.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The server's partner list for the account must now carry "platit":"DA" for the bought
		// partner.
		assertTrue(Screens.call("getPartners##" + account.getString("usr_user") + "##" + account.getString("usr_pass")
				+ "##" + account.getString("usr_id")).contains("\"platit\":\"DA\""));

		CompatibilityDetail paid = open(CompatibilityDetail.class);
		TextView text = paid.findViewById(R.id.textView2);
		Screens.waitFor(() -> text.getText().length() > 0);
		assertFalse(text.getText().toString().contains(paid.getString(R.string.comp_link_text)));
		// The paid text holds the full report, e.g. Pisces for a 2/29/1992 birth.
		assertTrue(text.getText().toString().contains("Pisces"));

		KarmicDetail karmic = open(KarmicDetail.class);
		TextView karmicText = karmic.findViewById(R.id.textView2);
		Screens.waitFor(() -> karmicText.getText().length() > 0);
		assertTrue(karmicText.getText().toString().contains("Saturn"));

		// msg_CompPartId holds the id of the opened partner, and both report caches are keyed by
		// it.
		String id = Screens.prefs().getString("msg_CompPartId", "");
		for (String cached : new String[] {"msg_comp_horoscope" + id, "msg_karm_horoscope" + id})
			Screens.prefs().edit().putString(cached, "<p>100%</p>" + Screens.prefs().getString(cached, "")).commit();
		// Marking both cached reports and reopening shows that each screen reads its report from
		// the cache rather than fetching it.
		assertTrue(((TextView) open(CompatibilityDetail.class).findViewById(R.id.textView2)).getText().toString().startsWith("100%"));
		assertTrue(((TextView) open(KarmicDetail.class).findViewById(R.id.textView2)).getText().toString().startsWith("100%"));
	}
}
