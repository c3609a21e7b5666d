/*
 * Collects a new account's details and sends them to the server: names, email, birth date and
 * time, sex, country, state, city, GMT offset and the city's coordinates. Choosing a country
 * requests its states, choosing a state requests its cities, and choosing a city with date and
 * time set requests its GMT and coordinates. All of these go through DownloadWebpageText, whose
 * onPostExecute reads the reply's "name" field to decide which spinner or text to fill. The
 * Boolean flags, id arrays and selected ids are shared between the spinner listeners, the
 * free-text city field and that task, and the flags hold back requests until the list they index
 * has arrived. Buttons and the plus sign are built in code and sized by a global layout listener
 * once the container has been measured.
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
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener and onPostExecute run on the UI thread, so they can read and write these fields
 * in turn without locking; only doInBackground runs elsewhere, and it touches none of them.
 */
@SuppressLint("DefaultLocale")
public class Account extends Activity {
	
	// fields
	private CustomArrayAdapter<CharSequence> sexAdapter;
	/**
	 * The state and city adapters are rebuilt each time a list arrives from the server; the sex,
	 * country and GMT adapters are built once from resources.
	 */
	private CustomArrayAdapter<CharSequence> countryAdapter;
	private CustomArrayAdapter<CharSequence> gmtAdapter;
	private CustomArrayAdapter<CharSequence> cityAdapter;
	private CustomArrayAdapter<CharSequence> stateAdapter;
	/**
	 * Set to 22 on tablets and 13 otherwise; button labels use it directly or offset it, for
	 * example 13+2 = 15 for the first label and 13-3 = 10 for the second on a phone.
	 */
	public float fontbuttons;
	/**
	 * Bounds of the button being pressed, taken at ACTION_DOWN and read on ACTION_MOVE; both
	 * button touch listeners share it.
	 */
	private Rect rect;
	private MyApp app;
	/**
	 * Parallel to spin_state_id_arry: index i of the names matches index i of the ids, both filled
	 * from the "state-name" and "id" arrays of a state reply.
	 */
	public String[] spin_state_arry = null;		
	public String[] spin_state_id_arry = null;
	/**
	 * Names and ids for the city spinner, filled from a "cities" reply in the same parallel order.
	 */
	public String[] spin_cities_arry = null;
	public String[] spin_cities_id_arry = null;
	/**
	 * Names and ids that match the free-text city field, filled from an "allcities" reply.
	 */
	public String[] spin_cities_arry_act = null;		
	public String[] spin_cities_id_arry_act = null;
	/**
	 * Set false when a state request is sent and true when the reply is applied; the state
	 * listener and the plus sign do nothing while it is false.
	 */
	public Boolean state_received = false;
	/**
	 * Guards the city listener so it only indexes spin_cities_id_arry after a city list has been
	 * stored.
	 */
	public Boolean cities_received = false;
	/**
	 * True once a free-text match list has arrived; updateAdapter and getLatLong only scan
	 * spin_cities_arry_act when it is true.
	 */
	public Boolean cities_received_act = false;
	/**
	 * Set false when a getCityDet request is sent and true when its reply is applied.
	 */
	public Boolean cities_det_received = false;
	public Boolean addNewUserCalled = false;
	public AutoCompleteTextView aCT;
	public ArrayAdapter<String> aCA;
	/**
	 * Kept so goSubmitForm can hand this activity to the submit task, which gives it to the
	 * success dialog.
	 */
	Activity activity;
	PlusSign mPlusSign; 
	/**
	 * These ids are copied from the id arrays by position and go into the getCities, getCityDet,
	 * getAllCities and submit payloads.
	 */
	private String selectedcountryid;
	private String selectedstateid;
	private String selectedcityid;
	/**
	 * "0" means the free text matches no city in the list; goSubmitForm blocks submission on it in
	 * free-text mode.
	 */
	private String selectedcityid_act = "0";
	/**
	 * True while the free-text city field is shown instead of the city spinner; it decides which
	 * city id is submitted.
	 */
	private Boolean allcitiesselect = false;
	/**
	 * Counts the passes handled by the global layout listener; reset here and again in onCreate,
	 * and those passes stop once it reaches 20.
	 */
	public int afterLoadTogled = 0;
	/**
	 * Raw JSON of a successful newUser reply, saved to shared preferences.
	 */
	private String msg_account_details;
	private ImageView imgbg;
	// AccountSettings sends its updateUser prefix in place of addNewUser
	String submitCommand = "addNewUser##";
	// and has the stored state and city selected once their lists arrive
	String storedStateId, storedCityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SIM country code picks the default country and the language; an empty code, as with
		// no SIM, falls back to "US".
		super.onCreate(savedInstanceState);	
		activity = this;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase(Locale.US);
		if(countryCode.equals("")) { countryCode = "US"; }
    	afterLoadTogled = 0;
    	// Tablets in landscape get their own layout, in which first and last name share a row; the
    	// layout pass below repeats this test.
    	if(isTablet(getApplicationContext()) && (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
    		setContentView(R.layout.activity_account_tablet);
    	}else {
    		setContentView(R.layout.activity_account);
    	}
		getActionBar().setDisplayHomeAsUpEnabled(true);	
		app = ((MyApp) getApplication());
		String android_id = Secure.getString(getApplicationContext().getContentResolver(), Secure.ANDROID_ID);
		// Switches the app language to "ro" for an RO SIM unless this device's ANDROID_ID equals
		// the tabletid_forcountryset string.
		if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))) { app.changeLang("ro"); }				
		imgbg = (ImageView) findViewById(R.id.backimage);	
		if(isTablet(getApplicationContext())) {
			fontbuttons = 22F;
		}else{
			fontbuttons = 13F;
		}
        // The boolean tells loadBackground whether the screen is in portrait; both cases stretch
        // the image to fill the view.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
        	app.loadBackground(false, imgbg);
        	imgbg.setScaleType(ScaleType.FIT_XY);
         }else {
        	app.loadBackground(true, imgbg);
        	imgbg.setScaleType(ScaleType.FIT_XY);
         }
		// Container that the code-built buttons, labels and plus sign are added to.
		final RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
		final Spinner sex_spin = (Spinner) findViewById(R.id.sex);
		final Spinner country_spin = (Spinner) findViewById(R.id.country);
		final Spinner state_spin = (Spinner) findViewById(R.id.state);
		final Spinner city_spin = (Spinner) findViewById(R.id.city);
		final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
		final AutoCompleteTextView allcities_act = (AutoCompleteTextView) findViewById(R.id.allcities);
		String[] spin_sex_arry = getResources().getStringArray(R.array.account_sex_array);
		
		// sex spinner
		sexAdapter = new CustomArrayAdapter<CharSequence>(this,spin_sex_arry);
		sex_spin.setAdapter(sexAdapter);
		sex_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	// getChildAt(0) is the view showing the chosen item; it can be null before the
		    	// spinner's first layout, and styling is then skipped.
		    	if (arg0.getChildAt(0)!= null){
		    		((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
		    		((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
		    	}
			 }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});

		// country spinner
		String[] spin_country_arry = getResources().getStringArray(R.array.account_country_array);
		String[] spin_country_arry_code = getResources().getStringArray(R.array.account_country_array_codes);
		countryAdapter = new CustomArrayAdapter<CharSequence>(this,spin_country_arry);
		country_spin.setAdapter(countryAdapter);
		// Picks the country whose code entry contains the SIM code as a substring; a later match
		// overwrites an earlier one, and with no match the spinner stays on item 0.
		for(int ii=0; ii<spin_country_arry_code.length; ii++) {
			if(spin_country_arry_code[ii].indexOf(countryCode) >=0) {
				country_spin.setSelection(ii);
			}
		}
		// This also fires for the selection made by code above, so a state list is requested for
		// the default country as soon as the screen opens.
		country_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	if (arg0.getChildAt(0)!= null){
		    		((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
		    		((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
		    		// For an ArrayAdapter the row id equals the position, so arg3 indexes the id
		    		// array, which is in the same order as the country names.
		    		String[] countryIdArray= getResources().getStringArray(R.array.account_country_array_ids);
		    		// Each server call is the domain plus the file with one parameter p, holding
		    		// the encrypted command; the command's parts are joined with "##", here
		    		// "getStates##" followed by the country id.
		    		String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
							"?p="+app.encryptHm("getStates##"+countryIdArray[(int) arg3]);
		    		if(app.getNetworkActivity() ==1){
		    			// The flag drops first so that a state selection firing before the new
		    			// list is applied does not index the old id array.
		    			state_received = false;
		    			selectedcountryid = countryIdArray[(int) arg3];
		    			DownloadWebpageText task = new DownloadWebpageText();
						task.execute(new String[] {stringUrl});
		    			// The state spinner is dimmed and disabled, and its progress bar shown,
		    			// until onPostExecute applies the reply and reverses all three.
		    			ProgressBar ProgressState = (ProgressBar) findViewById(R.id.progress_state);
		    			state_spin.setAlpha(0.3F);
		    			state_spin.setEnabled(false);
		    			ProgressState.setAlpha(1F);
					}else {
						// error for users that have no network access
						DialogFragment newFragment = new ErrorDialog();
						((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
						newFragment.show(getFragmentManager(), "errorform");
					}
		    	}	    	
			 }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});

		// state spinner
		state_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	if (arg0.getChildAt(0)!= null){
		    		((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
		    		((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
		    		// A new state resets city entry to the spinner: the free-text field is hidden
		    		// and cleared and its match list marked stale before cities are requested.
		    		if(state_received){
		    			String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
								"?p="+app.encryptHm("getCities##"+selectedcountryid+"##"+spin_state_id_arry[(int) arg3]);
				    	TextView morecities = (TextView) findViewById(R.id.textView10);
				    	allcities_act.setVisibility(View.INVISIBLE);
				    	allcities_act.setText("");
				    	cities_received_act = false;
				    	city_spin.setVisibility(View.VISIBLE);
				    	morecities.setText(getString(R.string.account_city_more));
				        allcitiesselect = false;
		    			if(app.getNetworkActivity() ==1){
			    			cities_received = false;
			    			// The selected state id only changes when a request can be sent, so
			    			// with no network the earlier id stays in use.
			    			selectedstateid = spin_state_id_arry[(int) arg3];
			    			DownloadWebpageText task = new DownloadWebpageText();
							task.execute(new String[] {stringUrl});
			    			ProgressBar ProgressCity = (ProgressBar) findViewById(R.id.progress_city);
			    			city_spin.setAlpha(0.3F);
			    			city_spin.setEnabled(false);
			    			ProgressCity.setAlpha(1F);
						}else {
							// error for users that have no network access
							DialogFragment newFragment = new ErrorDialog();
							((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
							newFragment.show(getFragmentManager(), "errorform");
						}
		    		}	    			
		    	}	    	
			 }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});

		// city spinner
		city_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	if (arg0.getChildAt(0)!= null){
		    		((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
		    		((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
		    		// Needs both a stored city list and picker text in the expected form, with
		    		// three parts split on " - " and two split on ":".
		    		if(cities_received){
		    			selectedcityid = spin_cities_id_arry[(int) arg3];
			    		TextView dtpick = (TextView) findViewById(R.id.datePick);
			    		TextView tmpick = (TextView) findViewById(R.id.timePick);
			    		String[] dtpick_arr = dtpick.getText().toString().split(" - ");
			    		String[] tmpick_arr = tmpick.getText().toString().split(":");
			    		// With the date or time not yet picked no request is sent, though the city
			    		// id is still recorded for submission.
			    		if(dtpick_arr.length == 3 && tmpick_arr.length == 2) {
			    			// The third date part goes first, then the first and second, then hour
			    			// and minute; for date text "a - b - c" and time "h:m" the tail of the
			    			// payload is c##a##b##h##m.
			    			String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
									"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
			    			if(app.getNetworkActivity() ==1){
			    				cities_det_received = false;
				    			DownloadWebpageText task = new DownloadWebpageText();
								task.execute(new String[] {stringUrl});
			    			}else {
								// error for users that have no network access
								DialogFragment newFragment = new ErrorDialog();
								((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
								newFragment.show(getFragmentManager(), "errorform");
							}
			    		}
		    		}
		    	}
			 }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});

		// gmt spinner
		String[] spin_gmt_arry = getResources().getStringArray(R.array.account_gmt_array);
		// The GMT spinner is filled from resources and may later be set to the value a getCityDet
		// reply returns.
		gmtAdapter = new CustomArrayAdapter<CharSequence>(this,spin_gmt_arry);
		gmt_spin.setAdapter(gmtAdapter);
		gmt_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			    public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {	    		
		    	if (arg0.getChildAt(0)!= null){
		    		((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#00349B"));
		    		((TextView) arg0.getChildAt(0)).setTypeface(null,Typeface.BOLD);
		    	}
			 }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		// plus sign button
	      View Plusback = new View(getApplicationContext());
		  // A background square for the plus sign, given fixed id 88000 so the layout listener can
		  // look it up and place it behind the sign.
		  Plusback.setBackgroundResource(R.layout.rounded_rectangle_gradient);
		  Plusback.setId(88000);
		  sv.addView(Plusback);
		  final View PlusBackSign = findViewById(88000);	
	      mPlusSign = new PlusSign(getApplicationContext());
	      mPlusSign.setId(88001); 
	      // A tap switches between the city spinner and the free-text field, but only after a
	      // state list has arrived.
	      mPlusSign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(state_received){
				    	TextView morecities = (TextView) findViewById(R.id.textView10);
				    	// Each tap toggles between the city spinner and the free-text city field.
				    	if(city_spin.getVisibility() == View.VISIBLE) {
				    		allcities_act.setVisibility(View.VISIBLE);
					    	city_spin.setVisibility(View.INVISIBLE);
					    	morecities.setText(getString(R.string.account_city_more1));
					        allcitiesselect = true;
				    	}else {
				    		allcities_act.setVisibility(View.INVISIBLE);
					    	city_spin.setVisibility(View.VISIBLE);
					    	morecities.setText(getString(R.string.account_city_more));
					        allcitiesselect = false;
				    	}
					}
				}
			});
	      sv.addView(mPlusSign);
	      final PlusSign PlusSignVw = (PlusSign) findViewById(88001);	
		// button 1
		View backbtn1 = new View(getApplicationContext());
		// The button starts at 1x1 pixels with alpha 0.3; the layout pass gives it its real size
		// and position.
		backbtn1 = setbtnviewprop(backbtn1,80001);
		sv.addView(backbtn1);
		final View bkbtn1 = findViewById(80001);
		bkbtn1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				goLogIn();
			}
		});
		// Shows pressed feedback: full opacity on down, back to 0.3 on release or when the move
		// leaves the bounds taken at down. Returning false lets the click listener still run.
		bkbtn1.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bkbtn1.setAlpha(1F);
		    		rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		    	}		    	
		    	if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains((int) (event.getX()), (int) (event.getY()))) {
		    		bkbtn1.setAlpha(0.3F);
		    	}
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					bkbtn1.setAlpha(0.3F);
		    	}
				return false;
			}
		});
		//text 1
		TextView textbtn1 = new TextView(getApplicationContext());
		// A label is laid over each button background; this one uses a font 2 larger than the
		// buttons, with a grey shadow.
		textbtn1 = settxtviewprop(textbtn1,80002,R.string.have_account,fontbuttons+2F);	
		textbtn1.setShadowLayer(1.5f, 1f, 1f, Color.rgb(120, 120, 120));
		sv.addView(textbtn1);	
		final TextView txtbtn1 = (TextView) findViewById(80002);
		// text 2
		TextView textbtn2 = new TextView(getApplicationContext());
		// This label is placed under the first button by the layout pass.
		textbtn2 = settxtviewprop(textbtn2,80003,R.string.have_not_account,fontbuttons-3F);	
		sv.addView(textbtn2);
		final TextView txtbtn2 = (TextView) findViewById(80003);
		// button 3
		View backbtn3 = new View(getApplicationContext());
		// The submit button background, built and given touch feedback the same way as the first
		// button.
		backbtn3 = setbtnviewprop(backbtn3,80004);
		sv.addView(backbtn3);
		final View bkbtn3 = findViewById(80004);
		bkbtn3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				goSubmitForm();
			}
		});
		bkbtn3.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					bkbtn3.setAlpha(1F);
		    		rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		    	}		    	
		    	if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains((int) (event.getX()), (int) (event.getY()))) {
		    		bkbtn3.setAlpha(0.3F);
		    	}
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					bkbtn3.setAlpha(0.3F);
		    	}
				return false;
			}
		});
		//text 3
		TextView textbtn3 = new TextView(getApplicationContext());
		textbtn3 = settxtviewprop(textbtn3,80005,R.string.submit_form,fontbuttons);	
		sv.addView(textbtn3);
		final TextView txtbtn3 = (TextView) findViewById(80005);
        // Widths and heights read here are zero until layout, so sizes and positions are set from
        // a global layout listener.
        final ViewTreeObserver observer = PlusSignVw.getViewTreeObserver();  
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @SuppressLint("NewApi")
			@Override  
            public void onGlobalLayout() {
            // The body runs at most 20 times, and after its first pass the listener removes itself
            // whenever the observer is still alive.
            if(afterLoadTogled < 20) {
            // button 1
            setlastpropportret(bkbtn1,txtbtn1,bkbtn1,sv,0);
			// text 3
			TextView lasttext = (TextView) findViewById(R.id.textView16);
			// The submit button is centred under textView16 and the container's height grows to
			// fit it.
			setlastpropportret2(bkbtn3,txtbtn3,lasttext,sv);
			// text 2
			int middlescreen = sv.getWidth()/2;
			final EditText fname_text = (EditText) findViewById(R.id.editText1);
			final TextView fname_label = (TextView) findViewById(R.id.textView1);
			final EditText fname_text2 = (EditText) findViewById(R.id.editText2);
			final TextView fname_label2 = (TextView) findViewById(R.id.textView2);
			// The second label sits under the first button, aligned to its left and right edges,
			// with 30 px top padding.
			RelativeLayout.LayoutParams bkLayoutbtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bkLayoutbtn.addRule(RelativeLayout.BELOW, bkbtn1.getId());
			bkLayoutbtn.addRule(RelativeLayout.ALIGN_LEFT, bkbtn1.getId());
			bkLayoutbtn.addRule(RelativeLayout.ALIGN_RIGHT, bkbtn1.getId());
			txtbtn2.setLayoutParams(bkLayoutbtn);
			txtbtn2.setPadding(0, 30, 0, 0);
			RelativeLayout.LayoutParams fnameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fnameParams.addRule(RelativeLayout.BELOW, txtbtn2.getId());
			fnameParams.addRule(RelativeLayout.RIGHT_OF, R.id.textView1);
			// On a tablet in landscape the first-name field is limited to half the width less its
			// label and 45 px, so the last name fits beside it; with width 1200 and label 150 that
			// is 600-150-45 = 405.
			if(isTablet(getApplicationContext()) && (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {				
				fnameParams.width = middlescreen-fname_label.getWidth()-45; 
				fnameParams.setMargins(25, 5, 0, 0);
			} else {
				fnameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				fnameParams.setMargins(25, 5, 0, 0);
			}
			fname_text.setLayoutParams(fnameParams);
			// Only the tablet landscape layout puts the last-name label right of the first-name
			// field, with the last-name field stretching from that label to the right edge.
			if(isTablet(getApplicationContext()) && (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
				RelativeLayout.LayoutParams lnameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lnameParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.editText2);
				lnameParams.addRule(RelativeLayout.RIGHT_OF, R.id.editText1);
				lnameParams.setMargins(30, 0, 0, 3);
				fname_label2.setLayoutParams(lnameParams);
				RelativeLayout.LayoutParams lnameParamsval = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lnameParamsval.addRule(RelativeLayout.BELOW, txtbtn2.getId());
				lnameParamsval.addRule(RelativeLayout.RIGHT_OF, R.id.textView2);
				lnameParamsval.setMargins(90, 5, 0, 0);	
				lnameParamsval.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				fname_text2.setLayoutParams(lnameParamsval);
			}			
			// The plus sign is a square as tall as the city spinner, left of it with a 5 px gap;
			// its background is 6 px larger and 3 px further up and left. A spinner at x 300,
			// height 60 gives a sign at 235 sized 60 and a background at 232 sized 66.
			PlusSignVw.setX(city_spin.getX()-city_spin.getHeight()-5F);
			PlusSignVw.setY(city_spin.getY()-5F);
			PlusBackSign.setX(city_spin.getX()-city_spin.getHeight()-8F);
			PlusBackSign.setY(city_spin.getY()-8F);
		    PlusSignVw.setAlpha(0.25F);
		    PlusBackSign.setAlpha(0.5F);
     	    PlusSignVw.SetHeight(city_spin.getHeight());
     	    ViewGroup.LayoutParams plusparam = PlusSignVw.getLayoutParams();
    		plusparam.height = city_spin.getHeight();
    	    plusparam.width = city_spin.getHeight();
    	    PlusSignVw.setLayoutParams(plusparam);
    	    ViewGroup.LayoutParams plusparam1 = PlusBackSign.getLayoutParams();
    		plusparam1.height = city_spin.getHeight()+6;
    	    plusparam1.width = city_spin.getHeight()+6;
    	    PlusBackSign.setLayoutParams(plusparam1);
            afterLoadTogled++;
            // The listener is removed with removeOnGlobalLayoutListener from Jelly Bean on, and
            // with the older removeGlobalOnLayoutListener below that.
            if(observer.isAlive()) {
    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    	        	observer.removeOnGlobalLayoutListener(this);
    	        } else {
    	        	observer.removeGlobalOnLayoutListener(this);
	            }
            }
            }

            }  
        });
		// autocomplete listener
	    aCT = (AutoCompleteTextView) findViewById(R.id.allcities);
	    // aCT is the same view as allcities_act; each edit runs updateAdapter in query mode.
	    aCT.addTextChangedListener(textWacther);
	    aCT.setSingleLine();
	}
	// create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_account, menu);
		return true;
	}
	// options menu item set listener
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       // Any menu item, the action bar up arrow included, closes this screen.
       finish();
       return super.onOptionsItemSelected(item);
   }
	
	// check if the device has a large or xlarge screen
	public boolean isTablet(Context context) {
		// Large and xlarge screens both count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	// get screen layout : portrait or landscape
	private int getScreenOrientation(){
		return getResources().getConfiguration().orientation;
	}
	
	// show the date and time pickers
	public void showDatePickerDialog(View v) {
	    // Both pickers are shown through the fragment manager under their own tags.
	    DialogFragment newFragment = new DatePickerFragment();
	    newFragment.show(getFragmentManager(), "datePicker");
	}
	public void showTimePickerDialog(View v) {
	    DialogFragment newFragment = new TimePickerFragment();
	    newFragment.show(getFragmentManager(), "timePicker");
	}
	
	// request gmt, latitude and longitude for the selected city
	public void getLatLong(){
	    	String strwritten = aCT.getText().toString();
	    	if(allcitiesselect){
	    		int ii=0;
	    		if(cities_received_act){
	    		// Each exact match sends its own request; ii keeps the index in step so the id
	    		// array is read at the same position as the name.
	    		for (String ss : spin_cities_arry_act)
	    		{
	    			if(ss.equals(strwritten)){
	    				// The matched id stays in selectedcityid_act even when the date or time is
	    				// not set and no request goes out.
	    				selectedcityid_act = spin_cities_id_arry_act[ii];
	    				TextView dtpick = (TextView) findViewById(R.id.datePick);
	    				TextView tmpick = (TextView) findViewById(R.id.timePick);
	    				String[] dtpick_arr = dtpick.getText().toString().split(" - ");
	    				String[] tmpick_arr = tmpick.getText().toString().split(":");
	    				if(dtpick_arr.length == 3 && tmpick_arr.length == 2) {
	    					String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
	    							"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid_act+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
	    					if(app.getNetworkActivity() ==1){
	    						cities_det_received = false;
	    						DownloadWebpageText task = new DownloadWebpageText();
	    						task.execute(new String[] {stringUrl});
	    					}else {
	    						// error for users that have no network access
	    						DialogFragment newFragment = new ErrorDialog();
	    						((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
	    						newFragment.show(getFragmentManager(), "errorform");
	    					}
	    				}
	    			}
	    			ii++;
	    		}
	    	}
	      }else {
				// The spinner path needs the same date and time form as the city listener before
				// it sends a request.
				TextView dtpick = (TextView) findViewById(R.id.datePick);
				TextView tmpick = (TextView) findViewById(R.id.timePick);
				String[] dtpick_arr = dtpick.getText().toString().split(" - ");
				String[] tmpick_arr = tmpick.getText().toString().split(":");
				if(dtpick_arr.length == 3 && tmpick_arr.length == 2) {
					String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
							"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
					if(app.getNetworkActivity() ==1){
						cities_det_received = false;
						DownloadWebpageText task = new DownloadWebpageText();
						task.execute(new String[] {stringUrl});
					}else {
						// error for users that have no network access
						DialogFragment newFragment = new ErrorDialog();
						((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
						newFragment.show(getFragmentManager(), "errorform");
					}
				}
	        }
	}
	
	// set and update autocomplete value
	  final TextWatcher textWacther = new TextWatcher() {
		    @Override  
		    public void afterTextChanged(Editable s) {
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		    }
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,int count) {
		    	String[] mString = {""};
		    	updateAdapter(s,aCA,aCT,0,mString);
		    }
	  };	
    /**
     * Has two modes. With realupdate 1, used when an "allcities" reply arrives, it puts mString
     * into the dropdown. Otherwise it treats s as typed text, looking for an exact match in the
     * stored list or asking the server for matches.
     */
    private void updateAdapter(CharSequence s,ArrayAdapter<String> adapter,AutoCompleteTextView aCT,int realupdate,String[] mString) {
    	if(realupdate == 1) {
    		// The dropdown is shown both before and after the adapter is swapped.
    		aCT.showDropDown();
    		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.simple_list_small,mString);
    		adapter1.setNotifyOnChange(true);
    		aCT.setAdapter(adapter1);
    		aCT.showDropDown();
    	} else {
    		String strwritten = s.toString();
    		// Any change drops the city matched before, until the new text matches one.
    		selectedcityid_act = "0";
	    	// An exact match clears this so no new match list is requested for text that already
	    	// names a city.
	    	Boolean gosearch = true;
	    	if(cities_received_act){
	    		int ii=0;
	    		for (String ss : spin_cities_arry_act)
	    		{
	    			// A match updates the id even when the date or time is not set and getCityDet
	    			// cannot be sent.
	    			if(ss.equals(strwritten)){
	    				selectedcityid_act = spin_cities_id_arry_act[ii];
	    				gosearch = false;
	    				TextView dtpick = (TextView) findViewById(R.id.datePick);
	    				TextView tmpick = (TextView) findViewById(R.id.timePick);
	    				String[] dtpick_arr = dtpick.getText().toString().split(" - ");
	    				String[] tmpick_arr = tmpick.getText().toString().split(":");
	    				if(dtpick_arr.length == 3 && tmpick_arr.length == 2) {
	    					String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
		    						"?p="+app.encryptHm("getCityDet##"+selectedcountryid+"##"+selectedstateid+"##"+selectedcityid_act+"##"+dtpick_arr[2]+"##"+dtpick_arr[0]+"##"+dtpick_arr[1]+"##"+tmpick_arr[0]+"##"+tmpick_arr[1]);
		    				if(app.getNetworkActivity() ==1){
		    					cities_det_received = false;
		    					DownloadWebpageText task = new DownloadWebpageText();
		    					task.execute(new String[] {stringUrl});
		    				}else {
		    					// error for users that have no network access
		    					DialogFragment newFragment = new ErrorDialog();
		    					((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
		    					newFragment.show(getFragmentManager(), "errorform");
		    				}
	    				}
	    			}
	    			ii++;
	    		}
	    	}
	    	// A search needs at least three characters: "Pa" sends nothing, while "Par" with no
	    	// exact match asks for matching cities.
	    	if(strwritten.length() > 2 && gosearch) {
		    	// The typed text goes into the payload as it is, after the country and state ids.
		    	String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
						"?p="+app.encryptHm("getAllCities##"+selectedcountryid+"##"+selectedstateid+"##"+s.toString());
				if(app.getNetworkActivity() ==1){
					DownloadWebpageText task = new DownloadWebpageText();
					task.execute(new String[] {stringUrl});
				}else {
					// error for users that have no network access
					DialogFragment newFragment = new ErrorDialog();
					((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
					newFragment.show(getFragmentManager(), "errorform");
				}
	    	}
    	}
    }
	
	// check if email is ok
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	private boolean checkEmail(String email) {
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches(); 
    }
	
	// changes some view values
	private View setbtnviewprop(View v,int idv) {
		v.setBackgroundResource(R.layout.rounded_rectangle);
		v.setId(idv);
		v.setX(5F);
		v.setAlpha(0.3F);
	    v.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		return v;		
	}
	/**
	 * The string resource goes through String.format with no arguments and then Html.fromHtml, so
	 * it can carry HTML markup, and "%%" in it becomes "%".
	 */
	private TextView settxtviewprop(TextView tv,int idv,int stringint,float ftsz) {
		tv.setX(10F);
		tv.setId(idv);	
	    tv.setTextColor(Color.parseColor("#081379"));
	    tv.setText(Html.fromHtml(String.format(getString(stringint))));
	    tv.setTextSize(ftsz);
	    tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    tv.setTypeface(Typeface.SERIF);
		return tv;
	}
	/**
	 * Stretches the label and its background across the container less 13 px, with the background
	 * 5 px taller than the label. Rows are spaced by v1's height plus 10 from y = 20, so row 1
	 * with v1 50 tall sits at 80.
	 */
	private void setlastpropportret(View v,TextView tv,View v1,RelativeLayout sv,int row) {
		ViewGroup.LayoutParams txLayoutbtn = tv.getLayoutParams();
		txLayoutbtn.width = sv.getWidth() - 13;
		tv.setLayoutParams(txLayoutbtn);
		ViewGroup.LayoutParams bkLayoutbtn = v.getLayoutParams();
		bkLayoutbtn.height = tv.getHeight() + 5;
		bkLayoutbtn.width = sv.getWidth() - 13;
		v.setLayoutParams(bkLayoutbtn);
		tv.setY((v1.getHeight() + 10)*row + 20);
		v.setY((v1.getHeight() + 10)*row + 20);
		tv.setX(10F);
		v.setX(5F);
	}
	/**
	 * Centres a half-width button under v1 and grows the container to its bottom plus 20. With
	 * width 800 the background is 400 wide at x 200 and the label 390 wide at x 205. The
	 * background starts 5 px below v1 and the label 15 px below it.
	 */
	private void setlastpropportret2(View v,TextView tv,TextView v1,RelativeLayout sv) {
		ViewGroup.LayoutParams txLayoutbtn = tv.getLayoutParams();
		txLayoutbtn.width = sv.getWidth()/2-10;
		tv.setLayoutParams(txLayoutbtn);
		ViewGroup.LayoutParams bkLayoutbtn = v.getLayoutParams();
		bkLayoutbtn.height = tv.getHeight() + 20;
		bkLayoutbtn.width = sv.getWidth()/2;
		v.setLayoutParams(bkLayoutbtn);
		tv.setY(v1.getHeight()+15+ v1.getY());
		v.setY(v1.getHeight()+5+ v1.getY());
		tv.setX(sv.getWidth()/4+5);
		v.setX(sv.getWidth()/4);
		ViewGroup.LayoutParams svl = sv.getLayoutParams();
		svl.height = (int) (v.getY()+v.getHeight()+20F);
		sv.setLayoutParams(svl);
	}
	
	// link with other activities
	public void goLogIn(){
		// Opens the log-in screen and finishes this one, so Back does not return here.
		Intent intent = new Intent(this, LogIn.class);
		startActivity(intent);
        this.finish();
	}
	public void goSubmitForm(){
		// Checks run in order and the first failure shows its message; validat makes each later
		// check skip. Names need at least three characters, the email must match the pattern, the
		// date must hold " - ", and the time must hold ":".
		Boolean validat=true;
		final EditText fntxt = (EditText) findViewById(R.id.editText1);
		final EditText lntxt = (EditText) findViewById(R.id.editText2);
		final EditText emtxt = (EditText) findViewById(R.id.editText3);
		final TextView dtpick = (TextView) findViewById(R.id.datePick);
		final TextView tmpick = (TextView) findViewById(R.id.timePick);
		final Spinner sex_spin = (Spinner) findViewById(R.id.sex);
		final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
		String[] gmtArray = getResources().getStringArray(R.array.account_gmt_array);
		// One dialog instance is reused for whichever check fails, and for the no-network message.
		ErrorDialog newFragment = new ErrorDialog();
		if(fntxt.getText().toString().length() < 3) {
			newFragment.setmesaj(getString(R.string.first_name_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		if(lntxt.getText().toString().length() < 3 && validat) {
			newFragment.setmesaj(getString(R.string.last_name_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		if(!checkEmail(emtxt.getText().toString()) && validat) {
			newFragment.setmesaj(getString(R.string.email_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		if(dtpick.getText().toString().indexOf(" - ")==-1 && validat) {
			newFragment.setmesaj(getString(R.string.date_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		if(tmpick.getText().toString().indexOf(":")==-1 && validat) {
			newFragment.setmesaj(getString(R.string.time_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		// In free-text mode the typed city must have matched a listed city.
		if(allcitiesselect && validat && selectedcityid_act=="0" && validat) {
			newFragment.setmesaj(getString(R.string.city_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat = false;
		}
		if(validat) {
			String selcityid="";
			if(allcitiesselect) { selcityid = selectedcityid_act; }else { selcityid = selectedcityid; }
			// Fields are joined with "##" after submitCommand; sex is sent as the spinner position
			// and GMT as the text of the chosen entry.
			String stringUrl = getString(R.string.app_domain)+getString(R.string.app_file)+
					"?p="+app.encryptHm(submitCommand+fntxt.getText().toString()+"##"+lntxt.getText().toString()+"##"+emtxt.getText().toString()+"##"+dtpick.getText().toString()+"##"+tmpick.getText().toString()+"##"+Integer.toString(sex_spin.getSelectedItemPosition())+"##"+selectedcountryid+"##"+selectedstateid+"##"+selcityid+"##"+gmtArray[gmt_spin.getSelectedItemPosition()]);
			addNewUserCalled = false;
			if(app.getNetworkActivity() ==1){
				DownloadWebpageText task = new DownloadWebpageText();
				// Only the submit task gets a context and an activity, because only the newUser
				// reply uses them.
				task.setCtx(this);
				task.setAct(activity);
				task.execute(new String[] {stringUrl});
			}else {
				// error for users that have no network access
				newFragment.setmesaj(getString(R.string.fara_internet));
				newFragment.show(getFragmentManager(), "errorform");
			}
		}
	}
	
	// download web page
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		public Context mainctx;
		public Activity activ;
		@Override
		protected String doInBackground(String... urls) {
        // An IOException from the download leaves this marker value as the result.
        String res = "Error404";
			try {
				res = app.downloadUrl(urls[0]);
        	} catch (IOException e) {
        }
        return res;
		}
       @Override
       protected void onPostExecute(String result) {
            if (result == "Error404") {
				// Any exception thrown while showing the message is caught and dropped.
				try {
			    	ErrorDialog newFragment = new ErrorDialog();
					newFragment.setmesaj(getString(R.string.fara_internet));
					newFragment.show(getFragmentManager(), "errorform");
		    	} catch (Exception e) {
				}
            }
            else {
       			final Spinner state_spin = (Spinner) findViewById(R.id.state);
       			final Spinner city_spin = (Spinner) findViewById(R.id.city);
       			final Spinner gmt_spin = (Spinner) findViewById(R.id.gmt);
				try {
					// A reply that is not valid JSON or lacks a key read here ends handling at
					// that point with no message, since the catch is empty.
					JSONObject JSONobj = new JSONObject(result);
					if(JSONobj.getString("name").equals("state")){
						state_received = true;
		    			// The loop runs over the names, so the reply's id array must be at least
		    			// as long as its name array.
		    			spin_state_arry = new String[JSONobj.getJSONArray("state-name").length()];		
		    			spin_state_id_arry = new String[JSONobj.getJSONArray("id").length()];
		    			for(int i=0; i<(JSONobj.getJSONArray("state-name").length());i++){
		    				spin_state_arry[i] = JSONobj.getJSONArray("state-name").getString(i);
		    				spin_state_id_arry[i] = JSONobj.getJSONArray("id").getString(i);
		    			}
		    			stateAdapter = new CustomArrayAdapter<CharSequence>(getApplicationContext(),spin_state_arry);
		    			state_spin.setAdapter(stateAdapter);
		    			// storedStateId preselects a state; indexOf gives -1 when it is null or
		    			// absent, and Math.max turns that into item 0.
		    			state_spin.setSelection(Math.max(0, Arrays.asList(spin_state_id_arry).indexOf(storedStateId)));
		    			ProgressBar ProgressState = (ProgressBar) findViewById(R.id.progress_state);
		    			state_spin.setAlpha(1F);
		    			state_spin.setEnabled(true);
		    			ProgressState.setAlpha(0F);	
					}
					if(JSONobj.getString("name").equals("cities")){
						cities_received = true;
		    			spin_cities_arry = new String[JSONobj.getJSONArray("city-name").length()];		
		    			spin_cities_id_arry = new String[JSONobj.getJSONArray("id").length()];
		    			for(int i=0; i<(JSONobj.getJSONArray("city-name").length());i++){
		    				spin_cities_arry[i] = JSONobj.getJSONArray("city-name").getString(i);
		    				spin_cities_id_arry[i] = JSONobj.getJSONArray("id").getString(i);
		    			}
		    			cityAdapter = new CustomArrayAdapter<CharSequence>(getApplicationContext(),spin_cities_arry);
		    			city_spin.setAdapter(cityAdapter);
		    			// The same rule with storedCityId chooses the first selected city.
		    			city_spin.setSelection(Math.max(0, Arrays.asList(spin_cities_id_arry).indexOf(storedCityId)));
		    			ProgressBar ProgressCity = (ProgressBar) findViewById(R.id.progress_city);
		    			city_spin.setAlpha(1F);
		    			city_spin.setEnabled(true);
		    			ProgressCity.setAlpha(0F);	
					}	    		
					if(JSONobj.getString("name").equals("allcities")){
						cities_received = true;
		    			spin_cities_arry_act = new String[JSONobj.getJSONArray("city-name").length()];		
		    			spin_cities_id_arry_act = new String[JSONobj.getJSONArray("id").length()];
		    			for(int i=0; i<(JSONobj.getJSONArray("city-name").length());i++){
		    				spin_cities_arry_act[i] = JSONobj.getJSONArray("city-name").getString(i);
		    				spin_cities_id_arry_act[i] = JSONobj.getJSONArray("id").getString(i);
		    			}
		    			// Shows the matches in the field's dropdown, then marks the list as
		    			// received so later typing can match a city exactly.
		    			updateAdapter("",aCA,aCT,1,spin_cities_arry_act);
		    			cities_received_act = true;
					}	    		
					// Sets the GMT spinner to the entry whose text equals the reply's gmt, leaving
					// it unchanged when none does, and shows latitude and longitude.
					if(JSONobj.getString("name").equals("getCityDet")){
						cities_det_received = true;
		    			String[] spin_gmt_arry = getResources().getStringArray(R.array.account_gmt_array);
		    			for(int ii=0; ii<spin_gmt_arry.length; ii++) {
		    				if(spin_gmt_arry[ii].equals(JSONobj.getString("gmt"))) {
		    					gmt_spin.setSelection(ii);
		    				}
		    			}	    			
		    			TextView lat_city = (TextView) findViewById(R.id.textView13);
		    			TextView long_city = (TextView) findViewById(R.id.textView15);
		    			lat_city.setText(JSONobj.getString("lat"));
		    			long_city.setText(JSONobj.getString("long"));
					}	  
					if(JSONobj.getString("name").equals("newUser")){
						msg_account_details = result;
						// "MailExist" shows the account-exists message; "OK" saves the whole reply
						// and shows the password from the reply.
						if(JSONobj.getString("error").equals("MailExist")) {
							ErrorDialog newFragment = new ErrorDialog();
							newFragment.setmesaj(getString(R.string.new_account_exists));
							newFragment.show(getFragmentManager(), "errorform");
						}
						if(JSONobj.getString("error").equals("OK")) {
							// mainctx and activ are only set by goSubmitForm, the one caller whose
							// request gets a newUser reply.
							SharedPreferences prefs = mainctx.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
							prefs.edit().putString("msg_account_details", msg_account_details).commit();
							ErrorDialog newFragment = new ErrorDialog();
							newFragment.setmesaj(getString(R.string.new_account_ok)+"\r\n\r\n"+JSONobj.getString("usr_pass"));
							// The success dialog is set to dismiss and gets the activity passed
							// from goSubmitForm.
							newFragment.setdismiss(true);
							newFragment.setAct(activ, true);	
							newFragment.show(getFragmentManager(), "errorform");
						}
					}
				} catch (JSONException e) {
				}
            }
       }
       public void setCtx(Context ctx)
       {
           mainctx = ctx;
       }
       public void setAct(Activity activity)
       {
           activ = activity;
       }
	}
	/**
	 * Uses simple_spinner_item for the closed spinner, and getDropDownView builds drop-down rows
	 * from getView too, then colours their text and pads them by 10.
	 */
	static class CustomArrayAdapter<T> extends ArrayAdapter<T> {
	    public CustomArrayAdapter(Context ctx, T[] objects) {
	        super(ctx, android.R.layout.simple_spinner_item, objects);
	    }
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView(position, convertView, parent);
	        TextView text = (TextView) view.findViewById(android.R.id.text1);
	        text.setTextColor(Color.parseColor("#00349B"));
	        text.setPadding(10, 10, 10, 10);
	        return view;
	    }
	}
}
