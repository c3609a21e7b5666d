/*
 * Collects a new partner's name, birth date and time, and birth place, then sends them to the
 * app's server as an addNewPart request. Place selection is a cascade: choosing a country fetches
 * its states, choosing a state fetches its cities, and choosing a city, or typing an exact match
 * in the free-text city box, fetches a getCityDet reply whose gmt, lat and long fill the form.
 * Every request is a '##'-joined command passed through app.encryptHm into the p query parameter
 * and run by the DownloadWebpageText task type. Its onPostExecute picks a branch by the reply's
 * name field and sets the received flags that gate the next step. Views that need measured sizes,
 * such as the plus toggle and the submit button, are placed in a one-shot global layout listener.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners below read and write the shared fields on the UI thread, and DownloadWebpageText
 * updates the same fields in onPostExecute, which also runs there.
 */
@SuppressLint("DefaultLocale")
public class NewPartner extends Activity {
	private MyApp app;
	private ImageView imgbg;
	/**
	 * Base text size for the generated buttons: 22 on tablets and 13 otherwise; the title uses it
	 * plus 3.
	 */
	public float fontbuttons;
	PlusSign mPlusSign;
	private CustomArrayAdapter<CharSequence> countryAdapter;
	private CustomArrayAdapter<CharSequence>  stateAdapter;
	private CustomArrayAdapter<CharSequence>  cityAdapter;
	private CustomArrayAdapter<CharSequence>  gmtAdapter;
	Activity activity;
	/**
	 * Parallel arrays from the last state reply: index i of the names matches index i of the ids,
	 * and the state spinner position indexes both.
	 */
	public String[] spin_state_arry = null;
	public String[] spin_state_id_arry = null;
	/**
	 * Parallel city names and ids from the last cities reply, indexed by city spinner position.
	 */
	public String[] spin_cities_arry = null;
	public String[] spin_cities_id_arry = null;
	/**
	 * Names and ids from the last allcities reply, searched by exact text match when the free-text
	 * city box changes.
	 */
	public String[] spin_cities_arry_act = null;
	public String[] spin_cities_id_arry_act = null;
	/**
	 * Becomes true once a state list arrives; until then, state selections send no cities request
	 * and the plus toggle does nothing.
	 */
	public Boolean state_received = false;
	/**
	 * Set by both cities and allcities replies; city spinner selections request details only while
	 * it is true.
	 */
	public Boolean cities_received = false;
	/**
	 * Set only after an allcities list has been stored, so updateAdapter searches the arrays only
	 * once they exist.
	 */
	public Boolean cities_received_act = false;
	public Boolean cities_det_received = false;
	public Boolean addNewUserCalled = false;
	private String selectedcountryid;
	private String selectedstateid;
	private String selectedcityid;
	/**
	 * Id of the city matched in the free-text box, or "0" while no typed text matches;
	 * goSubmitForm rejects "0" in that mode.
	 */
	private String selectedcityid_act = "0";
	/**
	 * True while the free-text city box replaces the city spinner; it decides which city id is
	 * submitted and which branch getLatLong takes.
	 */
	private Boolean allcitiesselect = false;
	/**
	 * JSON text loaded from preferences; goSubmitForm reads its usr_id, and a newPart reply
	 * overwrites it.
	 */
	private String msg_account_details;
	/**
	 * The free-text city box (R.id.allcities), the same view that onCreate holds as allcities_act.
	 */
	public AutoCompleteTextView aCT;
	public ArrayAdapter<String> aCA;
	/**
	 * Counts the global layout passes handled; the listener acts only while the count is below 20.
	 */
	public int afterLoadTogled = 0;
	/**
	 * Button bounds captured on ACTION_DOWN and used to dim the submit button when a move leaves
	 * them.
	 */
	private Rect rect;
	/**
	 * Builds the form: picks layout and background by screen, preselects the SIM country, and
	 * wires the country, state, city and gmt spinners into the request cascade. It also adds the
	 * generated plus toggle, title and submit button to the container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        countryCode = countryCode.toUpperCase(Locale.US);
        // The SIM country is upper-cased so it can match the country codes resource; with no SIM
        // country, the form starts on US.
        if (countryCode.equals("")) countryCode = "US";
        this.afterLoadTogled = 0;
		boolean tablet = isTablet(getApplicationContext());
		// The tablet layout is used only for large screens in landscape.
		if (tablet && getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) setContentView(R.layout.activity_new_partner_tablet);
		else setContentView(R.layout.activity_new_partner);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		app = (MyApp) getApplication();
		final String android_id = Secure.getString(this.getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		// On a Romanian SIM the app language is switched with changeLang("ro"), except on the
		// device whose ANDROID_ID equals the tabletid_forcountryset resource.
		if (countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))) app.changeLang("ro");
		imgbg = (ImageView) findViewById(R.id.backimage);
		if (tablet) fontbuttons=22;
		else fontbuttons=13;
		// The boolean picks the portrait or landscape background, and both are stretched with
		// FIT_XY.
		if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			app.loadBackground(false,imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		}else{
			app.loadBackground(true,imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		}
		// The same preferences file that a successful newPart reply writes msg_newPart into.
		SharedPreferences prefs = this.getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		msg_account_details = prefs.getString("msg_account_details", "");
		final RelativeLayout sv =(RelativeLayout) findViewById(R.id.scrolllistmain1);
		final Spinner country_spin = (Spinner) findViewById(R.id.country);
		final Spinner state_spin = (Spinner) findViewById(R.id.state);
		final Spinner city_spin = (Spinner) findViewById(R.id.city);
		final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
		final AutoCompleteTextView allcities_act = (AutoCompleteTextView) findViewById(R.id.allcities);
		// The names and codes arrays run in parallel, so a code index is also a spinner position.
		String[] spin_country_arry = getResources().getStringArray(R.array.account_country_array);
		String[] spin_country_arry_code = getResources().getStringArray(R.array.account_country_array_codes);
		countryAdapter = new CustomArrayAdapter<CharSequence>(this,spin_country_arry);
		country_spin.setAdapter(countryAdapter);
		// Every code containing the SIM code is selected in turn, so the last match wins; for
		// example, SIM "US" with "US" at index 5 leaves index 5 selected.
		for (int ii=0;ii<spin_country_arry_code.length;ii++){
			if ( spin_country_arry_code[ii].indexOf(countryCode)>=0 ){
				country_spin.setSelection(ii);
			}
		}	
		// Choosing a country starts the cascade. It sends getStates with the country id, and dims
		// and disables the state spinner behind its progress bar until the state reply re-enables
		// it.
		country_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Styling and the request run only when the spinner has its selected view.
				if (arg0.getChildAt(0) != null) {
					((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
					((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
					String[] spin_country_arry_id = getResources().getStringArray(R.array.account_country_array_ids);
					// The ids array is indexed by the row id arg3, which an ArrayAdapter reports
					// as the position.
					String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getStates##"+spin_country_arry_id[(int) arg3]);
					if (app.getNetworkActivity()==1) {
						state_received = false; 
						// The country id is stored only when a request is actually sent; later
						// cities and details requests reuse it.
						selectedcountryid = spin_country_arry_id[(int) arg3];
				        new DownloadWebpageText().execute(stringUrl);
				        ProgressBar ProgressState = (ProgressBar) findViewById(R.id.progress_state);
						state_spin.setAlpha(0.3f);
						state_spin.setEnabled(false);
						ProgressState.setAlpha(1f);
					}else{
			    	    DialogFragment newFragment = new ErrorDialog();
			   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
				        newFragment.show(getFragmentManager(), "errorform");
					}
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// Choosing a state fetches that state's cities, but only once a state list exists, since
		// spin_state_id_arry is read by position.
		state_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (arg0.getChildAt(0) != null) {
					((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
					((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
					if (state_received){
						String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCities##"+selectedcountryid+"##"+spin_state_id_arry[(int) arg3]);
						TextView morecities = (TextView) findViewById(R.id.textView10);
						// Switching states returns the form to spinner mode. Clearing the text
						// runs the watcher, which resets selectedcityid_act to "0" and, with fewer
						// than three characters, sends no search.
						allcities_act.setVisibility(View.INVISIBLE);
						allcities_act.setText("");
						cities_received_act = false;
						city_spin.setVisibility(View.VISIBLE);
						morecities.setText(getString(R.string.account_city_more));
						allcitiesselect=false;
						if (app.getNetworkActivity()==1) {
							cities_received = false; 
							selectedstateid = spin_state_id_arry[(int) arg3];
					        new DownloadWebpageText().execute(stringUrl);
					        ProgressBar ProgressCity = (ProgressBar) findViewById(R.id.progress_city);
							city_spin.setAlpha(0.3f);
							city_spin.setEnabled(false);
							ProgressCity.setAlpha(1f);
						}else{
				    	    DialogFragment newFragment = new ErrorDialog();
				   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
					        newFragment.show(getFragmentManager(), "errorform");
						}
					}					
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0){}
		});
		// Choosing a city requests its details only when the date and time fields parse: the date
		// must split on " - " into three parts and the time on ':' into two.
		city_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (arg0.getChildAt(0) != null) {
					((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
					((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
					if (cities_received){
						selectedcityid = spin_cities_id_arry[(int) arg3];
						TextView dtpick = (TextView) findViewById(R.id.datePick);
						TextView tmpick = (TextView) findViewById(R.id.timePick);
						final String[] dtpick_arr = dtpick.getText().toString().split(" - ");
						final String[] tmpick_arr = tmpick.getText().toString().split(":");
						if (dtpick_arr.length==3 && tmpick_arr.length ==2 ){
							// Date parts are sent third, first, second: "12 - 25 - 1990" with
							// "14:30" ends the command in ##1990##12##25##14##30.
							String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
							if (app.getNetworkActivity()==1) {
								cities_det_received = false; 
						        new DownloadWebpageText().execute(stringUrl);
							}else{
					    	    DialogFragment newFragment = new ErrorDialog();
					   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
						        newFragment.show(getFragmentManager(), "errorform");
							}
						}
					}					
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		String[] spin_gmt_arry = getResources().getStringArray(R.array.account_gmt_array);
		gmtAdapter = new CustomArrayAdapter<CharSequence>(this,spin_gmt_arry);
		gmt_spin.setAdapter(gmtAdapter);
		gmt_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (arg0.getChildAt(0) != null) {
					((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
					((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		// Rounded backdrop behind the plus toggle. Its fixed id lets findViewById return it, and
		// its size and place are set in the layout listener.
		View Plusback = new View(getApplicationContext());
		Plusback.setBackgroundResource(R.layout.rounded_rectangle_gradient);
		Plusback.setId(88000);
		sv.addView(Plusback);
		final View PlusBackSign = this.findViewById(88000);
		
		mPlusSign = new PlusSign (getApplicationContext());
		mPlusSign.setId(88001);
		// The plus toggle swaps the city spinner for the free-text city box and back, changing the
		// hint text and allcitiesselect each time; before any state list arrives, it does nothing.
		mPlusSign.setOnClickListener(
		    new View.OnClickListener() {
		        public void onClick(View v) {
					if (state_received){
						TextView morecities = (TextView) findViewById(R.id.textView10);
						if (city_spin.getVisibility()==View.VISIBLE){
							allcities_act.setVisibility(View.VISIBLE);
							city_spin.setVisibility(View.INVISIBLE);
							morecities.setText(getString(R.string.account_city_more1));
							allcitiesselect=true;
						}else{
							allcities_act.setVisibility(View.INVISIBLE);
							city_spin.setVisibility(View.VISIBLE);
							morecities.setText(getString(R.string.account_city_more));
							allcitiesselect=false;
						}
					}
		        }
	    });
		sv.addView(mPlusSign);
		final PlusSign PlusSignVw = (PlusSign) this.findViewById(88001);
		
		
		// Generated title with a fixed id; the layout listener later sets its width from the
		// container.
		TextView textbtn2 = new TextView(getApplicationContext());
		textbtn2 = settxtviewprop(textbtn2,80003,R.string.add_new_partner,fontbuttons+3);
		sv.addView(textbtn2);
		final TextView txtbtn2 = (TextView) this.findViewById(80003);
		txtbtn2.setTypeface(null,Typeface.BOLD);
		
		// Submit button backdrop, created at 1x1 and sized in the layout listener.
		View backbtn3 = new View(getApplicationContext());
		backbtn3 = setbtnviewprop(backbtn3,80004);
		sv.addView(backbtn3);
		final View bkbtn3 = this.findViewById(80004);
	    bkbtn3.setOnClickListener(new OnClickListener() {
	        public void onClick(View arg0) {
	        	goSubmitForm();
	        }
	    });
		// Gives pressed-look feedback: alpha 1 on press, then back to 0.3 on release or when a
		// move leaves the captured bounds. Returning false leaves the event to the view, so the
		// click listener still runs goSubmitForm.
		bkbtn3.setOnTouchListener(new OnTouchListener() {
		      @SuppressLint("ClickableViewAccessibility")
			@Override
		      public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
		        	bkbtn3.setAlpha(1f);
		        	rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
		        if (event.getAction() == MotionEvent.ACTION_MOVE){
		            if (!rect.contains((int) event.getX(), (int) event.getY())) {
		            	bkbtn3.setAlpha(0.3f);
		            }
		        } 
		        if (event.getAction() == MotionEvent.ACTION_UP){
		        	bkbtn3.setAlpha(0.3f);
		        }
		        
		        return false;
		      }
		    });
		
		TextView textbtn3 = new TextView(getApplicationContext());
		textbtn3 = settxtviewprop(textbtn3,80005,R.string.submit_form,fontbuttons);
		sv.addView(textbtn3);
		final TextView txtbtn3 = (TextView) this.findViewById(80005);
		
		// Placement needs measured sizes, so it waits for a layout pass.
		final ViewTreeObserver observer= PlusSignVw.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @SuppressLint("NewApi")
			@Override
		    public void onGlobalLayout() {
		    	// After its first pass the listener removes itself if the observer is still alive;
		    	// the counter caps the work at 20 passes if it stays registered.
		    	if (afterLoadTogled < 20){
					setlastpropportret(txtbtn2,sv,0);
					TextView lasttext = (TextView) findViewById(R.id.textView16);
					setlastpropportret2(bkbtn3,txtbtn3, lasttext,sv);
					
					// In tablet landscape, the first name field gets half the container width
					// minus its label and 45 px: a width of 1200 and a 150 px label give 405.
					int middlescreen = sv.getWidth() / 2;
					EditText fname_text = (EditText) findViewById(R.id.editText1);
					TextView fname_label = (TextView) findViewById(R.id.textView1);
					EditText fname_text2 = (EditText) findViewById(R.id.editText2);
					TextView fname_label2 = (TextView) findViewById(R.id.textView2);
					
					RelativeLayout.LayoutParams p =
				            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.BELOW, txtbtn2.getId());
					p.addRule(RelativeLayout.RIGHT_OF, R.id.textView1);
					if (isTablet(getApplicationContext()) && getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						p.width = (middlescreen) - fname_label.getWidth() - 45;
						p.setMargins(25, 5, 0, 0);
					}else{
						p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						p.setMargins(25, 5, 0, 0);
					}
					fname_text.setLayoutParams(p);
					// In tablet landscape, the last name label and field move to the right of the
					// first name field on the same row; on other screens their params are left as
					// they are.
					if (isTablet(getApplicationContext()) && getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						RelativeLayout.LayoutParams p2_l =
					            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						p2_l.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.editText2);
						p2_l.addRule(RelativeLayout.RIGHT_OF, R.id.editText1);
						p2_l.setMargins(30, 0, 0, 3);
						fname_label2.setLayoutParams(p2_l);
						RelativeLayout.LayoutParams p2 =
					            new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						p2.addRule(RelativeLayout.BELOW, txtbtn2.getId());
						p2.addRule(RelativeLayout.RIGHT_OF, R.id.textView2);
						p2.setMargins(90, 5, 0, 0);
						p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						fname_text2.setLayoutParams(p2);
					}
					// The plus toggle becomes a square the height of the city spinner, placed just
					// left of it. A spinner at x 200 with height 40 puts the toggle at x 155, 5 px
					// higher; its backdrop is 46 px square at x 152, 8 px higher.
					PlusSignVw.setX(city_spin.getX() - (city_spin.getHeight())-5);
					PlusSignVw.setY(city_spin.getY() - 5);
					PlusBackSign.setX(city_spin.getX() - (city_spin.getHeight())-8);
					PlusBackSign.setY(city_spin.getY() - 8);
					PlusSignVw.setAlpha(0.25f);
					PlusBackSign.setAlpha(0.5f);
					PlusSignVw.SetHeight(city_spin.getHeight());
					ViewGroup.LayoutParams plusparam = PlusSignVw.getLayoutParams();
					plusparam.height = city_spin.getHeight();
					plusparam.width = city_spin.getHeight();
					PlusSignVw.setLayoutParams(plusparam);
					ViewGroup.LayoutParams plusparam1 = PlusBackSign.getLayoutParams();
					plusparam1.height = city_spin.getHeight() + 6;
					plusparam1.width = city_spin.getHeight() + 6;
					PlusBackSign.setLayoutParams(plusparam1);
					afterLoadTogled = afterLoadTogled+1;
					// removeGlobalOnLayoutListener is the older name of the same call, used below
					// API 16.
					if (observer.isAlive()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					        observer.removeOnGlobalLayoutListener(this);
					    }
					    else
					    {
					        observer.removeGlobalOnLayoutListener(this);
					    }
					}
		    	}
		    }
		});
		aCT = (AutoCompleteTextView) findViewById(R.id.allcities);
		// Each edit of the free-text box goes through updateAdapter in search mode.
		aCT.addTextChangedListener(textWacther);
		aCT.setSingleLine();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_partner, menu);
        return true;
    }
    
	/**
	 * Every menu item, the Up button included, closes this screen.
	 */
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	finish();
	        return super.onOptionsItemSelected(item);
	    }
	
	/**
	 * Sends each text change to updateAdapter with realupdate 0; the one-element array matters
	 * only when realupdate is 1.
	 */
	final TextWatcher textWacther = new TextWatcher() {

		@Override public void afterTextChanged(Editable s) {}
		@Override public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String[] mString = new String[] { "" };
			updateAdapter(s, aCA,aCT,0,mString);
		}
	};

	/**
	 * With realupdate 1, shows mString (the names from an allcities reply) in a new dropdown
	 * adapter. Otherwise it treats s as typed text: an exact match in the last allcities list
	 * stores that city's id and requests its details. Unmatched text longer than two characters
	 * sends getAllCities for the current country and state.
	 */
	private void updateAdapter(CharSequence s,ArrayAdapter<String> adapter, AutoCompleteTextView allCitiesText, int realupdate,String[] mString) {
		if (realupdate == 1) {
			allCitiesText.showDropDown();
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.simple_list_small, mString);
			adapter1.setNotifyOnChange(true);
			allCitiesText.setAdapter(adapter1);
			allCitiesText.showDropDown();
		}else{
			String strwritten = s.toString();
			// Any change drops the city matched before, until the new text matches one.
			selectedcityid_act = "0";
			int ii=0;
			Boolean gosearch = true;
			if (cities_received_act){
					// Matching is exact and case-sensitive and does not stop at the first hit, so
					// a name listed twice sends two requests and keeps the last id.
					for (String ss : spin_cities_arry_act) {
						if (ss.equals(strwritten)) {
							selectedcityid_act=(spin_cities_id_arry_act[ii]);
							gosearch=false;
							TextView dtpick = (TextView) findViewById(R.id.datePick);
							TextView tmpick = (TextView) findViewById(R.id.timePick);
							final String[] dtpick_arr = dtpick.getText().toString().split(" - ");
							final String[] tmpick_arr = tmpick.getText().toString().split(":");
							if (dtpick_arr.length==3 && tmpick_arr.length ==2 ){
								String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid_act+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
								if (app.getNetworkActivity()==1) {
									cities_det_received = false; 
							        new DownloadWebpageText().execute(stringUrl);
								}else{
						    	    DialogFragment newFragment = new ErrorDialog();
						   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
							        newFragment.show(getFragmentManager(), "errorform");
								}
							}
					}
					ii++;
			} }
			// For example, "Par" (three characters, no match) sends a search while "Pa" does not;
			// text that matched skips the search.
			if (strwritten.length()>2 && gosearch){
				String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getAllCities##"+selectedcountryid+"##"+selectedstateid+"##"+s.toString());
				if (app.getNetworkActivity()==1) {
			        new DownloadWebpageText().execute(stringUrl);
				}else{
		    	    DialogFragment newFragment = new ErrorDialog();
		   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
			        newFragment.show(getFragmentManager(), "errorform");
				}
			}
		}
	}

	private int getScreenOrientation(){
        return getResources().getConfiguration().orientation;
    }
	
    public boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragmentNP();
        newFragment.show(getFragmentManager(), "datePicker");
    }
    
    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragmentNP();
        newFragment.show(getFragmentManager(), "timePicker");
    }
    
    /**
     * Requests details again for the current city: for selectedcityid in spinner mode, or for each
     * list entry equal to the typed text in free-text mode. Nothing is sent when the date or time
     * field does not parse.
     */
    public void getLatLong(){
    	String strwritten = aCT.getText().toString();
    	int ii=0;
    	if (!allcitiesselect){
			TextView dtpick = (TextView) findViewById(R.id.datePick);
			TextView tmpick = (TextView) findViewById(R.id.timePick);
			final String[] dtpick_arr = dtpick.getText().toString().split(" - ");
			final String[] tmpick_arr = tmpick.getText().toString().split(":");
			if (dtpick_arr.length==3 && tmpick_arr.length ==2 ){
				String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
				if (app.getNetworkActivity()==1) {
					cities_det_received = false; 
			        new DownloadWebpageText().execute(stringUrl);
				}else{
		    	    DialogFragment newFragment = new ErrorDialog();
		   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
			        newFragment.show(getFragmentManager(), "errorform");
				}
			}
    	}else{
    		if (cities_received_act){
    			for (String ss : spin_cities_arry_act) {
					if (ss.equals(strwritten)) {
						selectedcityid_act=(spin_cities_id_arry_act[ii]);
						TextView dtpick = (TextView) findViewById(R.id.datePick);
						TextView tmpick = (TextView) findViewById(R.id.timePick);
						final String[] dtpick_arr = dtpick.getText().toString().split(" - ");
						final String[] tmpick_arr = tmpick.getText().toString().split(":");
						if (dtpick_arr.length==3 && tmpick_arr.length ==2 ){
							String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid_act+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
							if (app.getNetworkActivity()==1) {
								cities_det_received = false; 
						        new DownloadWebpageText().execute(stringUrl);
							}else{
					    	    DialogFragment newFragment = new ErrorDialog();
					   		    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
						        newFragment.show(getFragmentManager(), "errorform");
							}
						}
    		}
    		ii++;
    	}
    }
   }
    }
    
    /**
     * Runs one server request off the UI thread and applies the reply on it. The reply's name
     * field (state, cities, allcities, getCityDet or newPart) picks the branch.
     */
    private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
    	public Context mainctx;
    	public Activity activ;
        @Override
        protected String doInBackground(String... urls) {
         	// Error404 is returned when downloadUrl throws IOException; onPostExecute shows the
         	// no-connection dialog for it.
         	String u = "Error404";
        	try {
                u = app.downloadUrl(urls[0]);
        	} catch (IOException e) {}
            return u;
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
        	if (result == "Error404"){
        		ErrorDialog newFragment = new ErrorDialog();
       			newFragment.setmesaj(getString(R.string.fara_internet));
        		newFragment.show(getFragmentManager(), "errorform");
            }else{
            	final Spinner state_spin = (Spinner) findViewById(R.id.state);
            	final Spinner city_spin = (Spinner) findViewById(R.id.city);
            	final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
            	JSONObject JSONobj;
				try {
					// A reply that is not JSON, or that lacks a field a branch reads, raises
					// JSONException; it is dropped and the rest of that reply is skipped.
					JSONobj = new JSONObject(result);
					if (JSONobj.getString("name").equals("state")){
						state_received = true; 
						// Names and ids are copied by index into the parallel arrays that the
						// state listener reads by position.
						spin_state_arry = new String[JSONobj.getJSONArray("state-name").length()];
						spin_state_id_arry = new String[JSONobj.getJSONArray("id").length()];
						for(int i=0;i<JSONobj.getJSONArray("state-name").length();i++){ 
							spin_state_arry[i] = JSONobj.getJSONArray("state-name").getString(i);	
							spin_state_id_arry[i] = JSONobj.getJSONArray("id").getString(i);	
						}
						// The new adapter replaces any earlier list, then the spinner is
						// re-enabled and its progress bar hidden.
						stateAdapter = new CustomArrayAdapter<CharSequence>(getApplicationContext(), spin_state_arry);
						state_spin.setAdapter(stateAdapter);
						ProgressBar ProgressState = (ProgressBar) findViewById(R.id.progress_state);
						state_spin.setAlpha(1f);
						state_spin.setEnabled(true);
						ProgressState.setAlpha(0f);
					}
					if (JSONobj.getString("name").equals("cities")){
						cities_received = true; 
						spin_cities_arry = new String[JSONobj.getJSONArray("city-name").length()];
						spin_cities_id_arry = new String[JSONobj.getJSONArray("id").length()];
						for(int i=0;i<JSONobj.getJSONArray("city-name").length();i++){ 
							spin_cities_arry[i] = JSONobj.getJSONArray("city-name").getString(i);	
							spin_cities_id_arry[i] = JSONobj.getJSONArray("id").getString(i);	
						}
						// Same steps as the state branch, filling the arrays the city listener
						// reads by position.
						cityAdapter = new CustomArrayAdapter<CharSequence>(getApplicationContext(), spin_cities_arry);
						city_spin.setAdapter(cityAdapter);
						ProgressBar ProgressCity = (ProgressBar) findViewById(R.id.progress_city);
						city_spin.setAlpha(1f);
						city_spin.setEnabled(true);
						ProgressCity.setAlpha(0f);
					}
					// Handles free-text search results. The arrays are filled before
					// cities_received_act is set, so matching in updateAdapter sees the complete
					// new list.
					if (JSONobj.getString("name").equals("allcities")){
						cities_received = true; 
						spin_cities_arry_act = new String[JSONobj.getJSONArray("city-name").length()];
						spin_cities_id_arry_act = new String[JSONobj.getJSONArray("id").length()];
						for(int i=0;i<JSONobj.getJSONArray("city-name").length();i++){ 
							spin_cities_arry_act[i] = JSONobj.getJSONArray("city-name").getString(i);	
							spin_cities_id_arry_act[i] = JSONobj.getJSONArray("id").getString(i);	
						}
						updateAdapter("", aCA,aCT,1,spin_cities_arry_act);
						cities_received_act = true;
					}
					// Selects the gmt entry whose text equals the reply's gmt; if none does, the
					// selection is left unchanged. Latitude and longitude are shown as returned.
					if (JSONobj.getString("name").equals("getCityDet")){
						cities_det_received = true; 
						String[] spin_gmt_arry = getResources().getStringArray(R.array.account_gmt_array);
						for (int ii=0;ii<spin_gmt_arry.length;ii++){
							if ( spin_gmt_arry[ii].equals(JSONobj.getString("gmt")) ){
								gmt_spin.setSelection(ii);
							}
						}
						TextView lat_city = (TextView) findViewById(R.id.textView13);
						TextView long_city = (TextView) findViewById(R.id.textView15);
						lat_city.setText(JSONobj.getString("lat"));
						long_city.setText(JSONobj.getString("long"));
					} 
					// This branch uses mainctx and activ, which only goSubmitForm sets. On OK,
					// msg_newPart is saved as YES before the success dialog is shown.
					if (JSONobj.getString("name").equals("newPart")){
						msg_account_details=result;
						if (JSONobj.getString("status").equals("OK")){
				    	    ErrorDialog newFragment = new ErrorDialog();
							SharedPreferences prefs = this.mainctx.getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
					    	prefs.edit().putString("msg_newPart", "YES").commit();
							newFragment.setmesaj(getString(R.string.new_partner_ok));
							newFragment.setdismiss(true);
							newFragment.setAct(this.activ, true);
					        newFragment.show(getFragmentManager(), "errorform");
						}else{
				    	    ErrorDialog newFragment = new ErrorDialog();
				    	    newFragment.setmesaj(getString(R.string.add_new_partner_error));
							newFragment.setdismiss(true);
							newFragment.setAct(this.activ, true);
					        newFragment.show(getFragmentManager(), "errorform");
						}
					} 
				} catch (JSONException e) {}
            }
        }
		/**
		 * Set by goSubmitForm right after execute. onPostExecute is queued on the same UI thread,
		 * so it runs only after both setters.
		 */
		public void setCtx(Context mainctx) {
			this.mainctx = mainctx;			
		}
		public void setAct(Activity activity) {
			this.activ = activity;			
		}
      }
	
	/**
	 * Spinner adapter whose dropdown rows reuse the closed-spinner row view from getView,
	 * recoloured and padded by 10 px.
	 */
	static class CustomArrayAdapter<T> extends ArrayAdapter<T> {

		public CustomArrayAdapter(Context ctx, T[] objects) {
			super(ctx, android.R.layout.simple_spinner_item, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			View view = super.getView(position, cnvtView, prnt);
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setTextColor(Color.parseColor("#00349B"));
			text.setPadding(10, 10, 10, 10);
			return view;
		}
	}
	
	 /**
	  * Starts the view at 1x1 with alpha 0.3; setlastpropportret2 later gives it its real size and
	  * place.
	  */
	 private View setbtnviewprop(View v, int idv) {
    	 v.setBackgroundResource(R.layout.rounded_rectangle); 
    	 v.setId(idv);
    	 v.setX(5);
    	 v.setAlpha(0.3f);
    	 v.setLayoutParams(new LayoutParams(1, 1));
    	 return v;
       }
    
	 /**
	  * The text comes from a string resource and is parsed as HTML, so markup in the resource
	  * shows as styling.
	  */
	 private TextView settxtviewprop(TextView tv, int idv, int stringint, float ftsz) {
    	 tv.setX(10);
    	 tv.setId(idv);
    	 tv.setTextColor(Color.parseColor("#081379"));
    	 tv.setText(Html.fromHtml(String.format(getString(stringint))));
    	 tv.setTextSize(ftsz);
    	 tv.setGravity(Gravity.CENTER);
    	 tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	 tv.setTypeface(Typeface.SERIF);
    	 return tv;
       }
    
	 /**
	  * Stretches the view to the container width minus 13 px and applies the base font size.
	  */
	 private void setlastpropportret(TextView tv, RelativeLayout sv, int row){
	  	 LayoutParams txLayoutbtn = tv.getLayoutParams();
		 txLayoutbtn.width = sv.getWidth()-13;
		 tv.setLayoutParams(txLayoutbtn);
		 tv.setTextSize(fontbuttons);
	   }
    
	 /**
	  * Centres the submit button under v1 in a half-width box: a container 800 wide gives a
	  * backdrop at x 200, width 400, and text at x 205, width 390. The backdrop starts 5 px below
	  * v1 and is the text's height plus 20 tall, and the text starts 10 px lower. The container is
	  * then resized to end 20 px below the backdrop.
	  */
	 private void setlastpropportret2(View v, TextView tv, TextView v1, RelativeLayout sv){
		 LayoutParams txLayoutbtn = tv.getLayoutParams();
		 txLayoutbtn.width = (sv.getWidth()/2) -10;
		 tv.setLayoutParams(txLayoutbtn);
		 ViewGroup.LayoutParams bkLayoutbtn = v.getLayoutParams();
		 bkLayoutbtn.height = tv.getHeight()+20 ;
		 bkLayoutbtn.width = sv.getWidth()/2;
		 v.setLayoutParams(bkLayoutbtn);
		 tv.setY(v1.getHeight()+15+v1.getY());
		 v.setY(v1.getHeight()+5+v1.getY());
	     tv.setX(sv.getWidth()/4 + 5);
	     v.setX(sv.getWidth()/4);
  	     ViewGroup.LayoutParams svl = sv.getLayoutParams();
		 svl.height = (int) (v.getY() + v.getHeight() + 20);
		 sv.setLayoutParams(svl);
	   }
	 
	 /**
	  * Opens the log-in screen and closes this one.
	  */
	 public void goLogIn(){
		 	Intent intent = new Intent(this, LogIn.class);
			startActivity(intent);
			finish();
	   }
	 
	 /**
	  * Checks the form in order and reports only the first failure: both names need at least three
	  * characters, the date needs " - ", the time needs ':', and free-text mode needs a matched
	  * city. For example, a first name of "Al" shows only first_name_error.
	  */
	 public void goSubmitForm(){
		final EditText fntxt = (EditText) findViewById(R.id.editText1);
		final EditText lntxt = (EditText) findViewById(R.id.editText2);
		TextView dtpick = (TextView) findViewById(R.id.datePick);
		TextView tmpick = (TextView) findViewById(R.id.timePick);
		final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
		String[] gmtArray = getResources().getStringArray(R.array.account_gmt_array);
		Boolean validat = true;
		final DialogFragment newFragment = new ErrorDialog();
    	if (fntxt.getText().toString().length()<3){
    		((ErrorDialog) newFragment).setmesaj(getString(R.string.first_name_error));
    		newFragment.show(getFragmentManager(), "errorform");
    		validat =false;
    	}
    	if (lntxt.getText().toString().length()<3 && validat){
    		((ErrorDialog) newFragment).setmesaj(getString(R.string.last_name_error));
    		newFragment.show(getFragmentManager(), "errorform");
    		validat =false;
    	}
    	if (dtpick.getText().toString().indexOf(" - ") == -1 && validat){
    		((ErrorDialog) newFragment).setmesaj(getString(R.string.date_error));
    		newFragment.show(getFragmentManager(), "errorform");
    		validat =false;
    	}
    	if (tmpick.getText().toString().indexOf(":") == -1 && validat){
    		((ErrorDialog) newFragment).setmesaj(getString(R.string.time_error));
    		newFragment.show(getFragmentManager(), "errorform");
    		validat =false;
    	}
    	if (allcitiesselect && validat){
    		if (selectedcityid_act == "0" && validat){
	    		((ErrorDialog) newFragment).setmesaj(getString(R.string.city_error));
	    		newFragment.show(getFragmentManager(), "errorform");
	    		validat =false;
    		}
    	}
    	if (validat){
    		String selcityid;
    		// The submitted city id follows the current mode: the typed match or the spinner
    		// choice.
    		if (allcitiesselect){selcityid = selectedcityid_act;}else selcityid=selectedcityid;
    		JSONObject JSONobj;
    		String stringUrl = "";
			// If the stored details are not valid JSON, the exception is dropped and stringUrl
			// stays empty.
			try {
				JSONobj = new JSONObject(msg_account_details);
				String sexno;
				// sexno is "1" when the stored usr_id is "0", and "0" otherwise.
				if (JSONobj.getString("usr_id").equals("0")) sexno = "1"; else sexno = "0";
				stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("addNewPart##"+fntxt.getText().toString()+"##"+lntxt.getText().toString()+"##"+JSONobj.getString("usr_id")+"##"+dtpick.getText().toString()+"##"+tmpick.getText().toString()+"##"+sexno+"##"+selectedcountryid+"##"+selectedstateid+"##"+selcityid+"##"+gmtArray[gmt_spin.getSelectedItemPosition()]);
			} catch (JSONException e) {}   
			addNewUserCalled = false;
			if (app.getNetworkActivity()==1) {
				// The task starts before setCtx and setAct run, but its onPostExecute cannot run
				// until this UI-thread call returns.
				AsyncTask<String, Integer, String> newuser = new DownloadWebpageText().execute(stringUrl);
				((DownloadWebpageText) newuser).setCtx(this);
				((DownloadWebpageText) newuser).setAct(this.activity);
			}else{
	    	    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
		        newFragment.show(getFragmentManager(), "errorform");
			}
    	}
	 }
    
}
