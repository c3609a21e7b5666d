package astrology.signsbystars.com;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored account's form: the Account screen filled from msg_account_details, with its own
 * date and time pickers; its sex, country, state and city are selected as stored. Saving sends
 * updateUser with the account's id and password followed by the fields addNewUser takes, and the
 * account that comes back is stored.
 */
public class AccountSettings extends Account {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		try {
			JSONObject JSONobj = new JSONObject(prefs.getString("msg_account_details", ""));
			submitCommand = "updateUser##"+JSONobj.getString("usr_id")+"##"+JSONobj.getString("usr_pass")+"##";
			((EditText) findViewById(R.id.editText1)).setText(JSONobj.getString("usr_name"));
			((EditText) findViewById(R.id.editText2)).setText(JSONobj.getString("usr_fname"));
			((EditText) findViewById(R.id.editText3)).setText(JSONobj.getString("usr_user"));
			((TextView) findViewById(R.id.datePick)).setText(JSONobj.getString("usr_month")+" - "+JSONobj.getString("usr_day")+" - "+JSONobj.getString("usr_year"));
			((TextView) findViewById(R.id.timePick)).setText(JSONobj.getString("usr_time"));
			((Spinner) findViewById(R.id.sex)).setSelection(JSONobj.getInt("usr_sex"));
			((Spinner) findViewById(R.id.country)).setSelection(Arrays.asList(getResources().getStringArray(R.array.account_country_array_ids)).indexOf(JSONobj.getString("usr_country")));
			storedStateId = JSONobj.getString("usr_state");
			storedCityId = JSONobj.getString("usr_city");
		} catch (JSONException e) {
		}
	}

	@Override
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragmentAS();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void showTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragmentAS();
		newFragment.show(getFragmentManager(), "timePicker");
	}
}
