/*
 * Lets the user pick two birth dates and enter two names, sends them as one encoded request to the
 * app's server, and shows the returned compatibility text as formatted HTML. onCreate builds the
 * ads, fills the first date and name from the saved account JSON, and places transparent tap areas
 * over the two date texts that open date pickers. Text watchers on the dates drive setNumText,
 * which builds the request URL and starts DownloadWebpageText; its onPostExecute writes the result
 * into the Numerology field and the screen. The share and share-dialog actions later read
 * Numerology, so they depend on a finished download.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity; the application object cast to MyApp supplies backgrounds, language switching,
 * the network check, request encoding and the download itself.
 */
public class NumerologicalCompatibility extends Activity  {
	
	private AdView adView;
	private InterstitialAd interstitial;
	private MyApp app;
	/**
	 * Set in onCreate from isTablet: 22 on large or xlarge screens, otherwise 18.
	 */
	public float fontbuttons;
	// The layout listener is never removed (its observer, taken before attaching, is dead by then),
	// so it stops after 20 passes, as in Account.
	private int afterLoadTogled = 0;
	private ImageView imgbg;
	private ProgressBar pbt;
	private String GoogleLangTrans;
	/**
	 * HTML of the last compatibility result; reset to an empty string before each download and
	 * rebuilt in onPostExecute.
	 */
	private String Numerology;
	private UiLifecycleHelper uiHelper;
	private String stringUrl;
	/**
	 * Account JSON string read from preferences; an empty default makes the prefill in onCreate
	 * fail quietly.
	 */
	private String msg_account_details;
	/**
	 * Becomes true on the first change to the partner date; until then edits to the user's own
	 * date do not start a request.
	 */
	private Boolean dppdateSet=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numerological_compatibility);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        
        //ADS ZONE
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country, upper-cased with a fixed locale so the comparison with "RO" below does
        // not depend on the device language.
        String countryCode = tm.getSimCountryIso();
        countryCode=countryCode.toUpperCase(Locale.US);
        // With no SIM country the code falls back to "US".
        if(countryCode.equals(""))
        	countryCode="US";
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.addid));
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.numcomprelative);

        RelativeLayout.LayoutParams params = new    RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the bottom of the screen's root layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.numcomprelative);
        adView.setLayoutParams(params);
        layout.addView(adView);
        // Set custom ad colors and initiate an ad request.
        Bundle bundle = new Bundle();
        bundle.putString("color_bg", getString(R.string.addb1));
        bundle.putString("color_bg_top", getString(R.string.addb2));
        bundle.putString("color_border", getString(R.string.addb3));
        bundle.putString("color_link", getString(R.string.addt1));
        bundle.putString("color_text", getString(R.string.addt2));
        bundle.putString("color_url", getString(R.string.addt3));
        AdMobExtras extras = new AdMobExtras(bundle);
        // The emulator and the devices named in resources are registered as test devices, so they
        // are served test ads.
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice(getString(R.string.phoneid))
        .addTestDevice(getString(R.string.tabletid))
        .addTestDevice(getString(R.string.tabletid2))
        .addNetworkExtras(extras)
     	.build();
        adView.loadAd(adRequest);
        
        // The interstitial is only loaded here; displayInterstitial shows it later, and only once
        // loading has finished.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.inter_addid));
        AdRequest adRequestInter = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice(getString(R.string.phoneid))
        .addTestDevice(getString(R.string.tabletid))
        .addTestDevice(getString(R.string.tabletid2))
        .addNetworkExtras(extras)
     	.build();
     	interstitial.loadAd(adRequestInter);
     	//END ADS ZONE
        
		//Connect to the application class
		app = (MyApp) getApplication();
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A Romanian SIM switches the app to Romanian, except on the one device whose id is
		// configured in resources.
		if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset)) )
	    	app.changeLang("ro");
		
		//Show background
		imgbg = (ImageView) findViewById(R.id.backimage);
		if (isTablet(getApplicationContext()))
	    	fontbuttons=22f;
		else
			fontbuttons=18f;
		
		// Both branches stretch the image with FIT_XY; they differ only in the flag passed to
		// loadBackground, which is true in portrait.
		if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			app.loadBackground(false, imgbg);
			imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		else {
			app.loadBackground(true, imgbg);
			imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	    SharedPreferences spmm = this.getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		msg_account_details=spmm.getString("msg_account_details", "");
		GoogleLangTrans = spmm.getString("lang_google_trans","");
		// An empty language preference becomes "en"; any other stored code is kept and later sent
		// with the request.
		if(GoogleLangTrans.equals("") || GoogleLangTrans.equals("en"))
			GoogleLangTrans="en";
		pbt = (ProgressBar) findViewById(R.id.progressBar2);
		// The spinner is hidden by making it transparent rather than changing its visibility, and
		// is shown again the same way in setNumText.
		pbt.setAlpha(0f);
		
		final TextView dp = (TextView) findViewById(R.id.datePick);
		final TextView dpp = (TextView) findViewById(R.id.datePickPart);
		
		// Prefills the user's date as "month - day - year", the form setNumText splits, and the
		// name as first plus family name; if the JSON is empty or a key is missing, the exception
		// is swallowed and the fields keep their layout text.
		try {
			JSONObject JSONobj = new JSONObject(msg_account_details);
			dp.setText(JSONobj.getString("usr_month")+" - "+JSONobj.getString("usr_day")+" - "+JSONobj.getString("usr_year"));
			EditText etn1 = (EditText) findViewById(R.id.editText1);
			etn1.setText(JSONobj.getString("usr_name")+" "+JSONobj.getString("usr_fname"));
    	} catch (JSONException e) {}
		
		final RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
		
		
		// Tap areas are plain views with fixed ids, looked up again by id after being added; they
		// stay 1x1 until the layout listener sizes them over the date text.
		View backbtn1 = new View(getApplicationContext());
		backbtn1=setbtnviewprop(backbtn1,99706);
		sv.addView(backbtn1);
		final View bkbtn1 = findViewById(99706);
		bkbtn1.setOnClickListener(new View.OnClickListener() {
     	   public void onClick(View arg0) {
     		   showDatePickerDialog(bkbtn1);
     	   }
        });
		bkbtn1.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	// The handler returns false so the click listener still fires.
            	if(event.getAction()==MotionEvent.ACTION_DOWN) 
            		bkbtn1.setAlpha(1f);
            	if(event.getAction()==MotionEvent.ACTION_UP)
            		bkbtn1.setAlpha(0.3f);
            	if(event.getAction()==MotionEvent.ACTION_CANCEL)
            		bkbtn1.setAlpha(0.3f);
                return false;
            }
        });
		// Touches on the date text itself also light up the tap area, so both look pressed
		// together.
		dp.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_DOWN) 
            		bkbtn1.setAlpha(1f);
            	if(event.getAction()==MotionEvent.ACTION_UP)
            		bkbtn1.setAlpha(0.3f);
            	if(event.getAction()==MotionEvent.ACTION_CANCEL)
            		bkbtn1.setAlpha(0.3f);
                return false;
            }
        });
		
		
		// Same setup for the partner's date, opening the partner date picker.
		View backbtn2 = new View(getApplicationContext());
		backbtn2=setbtnviewprop(backbtn2,99707);
		sv.addView(backbtn2);
		final View bkbtn2 = findViewById(99707);
		bkbtn2.setOnClickListener(new View.OnClickListener() {
     	   public void onClick(View arg0) {
     		   showDatePickerDialogPart(bkbtn2);
     	   }
        });
		bkbtn2.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_DOWN) 
            		bkbtn2.setAlpha(1f);
            	if(event.getAction()==MotionEvent.ACTION_UP)
            		bkbtn2.setAlpha(0.3f);
            	if(event.getAction()==MotionEvent.ACTION_CANCEL)
            		bkbtn2.setAlpha(0.3f);
                return false;
            }
        });
		dpp.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_DOWN) 
            		bkbtn2.setAlpha(1f);
            	if(event.getAction()==MotionEvent.ACTION_UP)
            		bkbtn2.setAlpha(0.3f);
            	if(event.getAction()==MotionEvent.ACTION_CANCEL)
            		bkbtn2.setAlpha(0.3f);
                return false;
            }
        });
		
		// The tap areas can only be sized after the date texts have been laid out. The observer
		// taken here is no longer alive once the views are attached, so the listener stays and
		// sizes them in the first 20 passes only.
		final ViewTreeObserver observer= dp.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The post-increment lets passes 0 to 19 size the tap areas; the twenty-first pass
				// and all later ones return at once.
				if (afterLoadTogled++ >= 20) return;
				setlastpropland(bkbtn1,dp,bkbtn1,sv,0,true);
				setlastpropland(bkbtn2,dpp,bkbtn2,sv,0,true);
                if (observer.isAlive()) {
                	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                		observer.removeOnGlobalLayoutListener(this);
                	else 
                		observer.removeGlobalOnLayoutListener(this);
                }
            }
         });
		
		// Edits to the user's date refetch only once the partner date has been set.
		dp.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	        @SuppressLint("SimpleDateFormat")
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	if(dppdateSet)
	        		setNumText();
	        }
	    });
		
		dpp.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	        @SuppressLint("SimpleDateFormat")
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Any change to the partner date, including the first value written by its picker,
	        	// enables fetching and starts a request.
	        	dppdateSet=true;
	        	if(dppdateSet)
	        		setNumText();
	        }
	    });
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        adView.pause();
        SharedPreferences spi = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
	    String langGotTTo = spi.getString("lang_google_trans_just_put","");
        // The interstitial is shown on every pause unless the preference flag reads exactly "yes".
        if(!langGotTTo.equals("yes"))
        	displayInterstitial();
        uiHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        uiHelper.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
        uiHelper.onDestroy();
    }
    
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
          interstitial.show();
        }
      }
	
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	// The translate action is removed while the default locale is Romanian; returning true
    	// keeps the menu shown.
    	if(Locale.getDefault().getLanguage().equals("ro"))
			 menu.removeItem(R.id.action_translate);
		return true; 
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.numerological_compatibility, menu);
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_translate:
			translatethis();
			break;
		case R.id.action_share:
			sharethis();
			break;
		// Any other item, which includes the action bar's up button enabled in onCreate, shows the
		// interstitial if it is ready and closes the screen.
		default:
			displayInterstitial();
			finish();
			break;
		}
		return true;
	}
	
	private int getScreenOrientation(){
		return getResources().getConfiguration().orientation;
	}
	
	/**
	 * Compares only the screen size bits of the configuration; normal and small screens return
	 * false.
	 */
	public boolean isTablet(Context context) {
	   // Both large and xlarge screens count as tablets.
	   boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	   boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	   return (xlarge || large);
	}
	
	/**
	 * Both pickers use the same fragment class; setDS hands it the TextView it writes the chosen
	 * date into, and the tags keep the two dialogs apart.
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragmentAll();
		TextView dpp = (TextView) findViewById(R.id.datePick);
		((DatePickerFragmentAll) newFragment).setDS(dpp);
		newFragment.show(getFragmentManager(), "datePicker");
	}
	
	public void showDatePickerDialogPart(View v) {
		DialogFragment newFragment = new DatePickerFragmentAll();
		TextView dpp = (TextView) findViewById(R.id.datePickPart);
		((DatePickerFragmentAll) newFragment).setDS(dpp);
		newFragment.show(getFragmentManager(), "datePickPart");
	}
	
	/**
	 * Creates the resting look of a tap area: 30 percent opaque, 5 pixels from the left, 1x1 until
	 * sized.
	 */
	private View setbtnviewprop(View v,int idv) {
		v.setBackgroundResource(R.layout.rounded_rectangle);
		v.setId(idv);
		v.setX(5);
		v.setAlpha(0.3f);
		v.setLayoutParams(new ViewGroup.LayoutParams(1,1));
		return v;
	}
	
	@SuppressWarnings("deprecation")
	private void setlastpropland(View v,TextView tv,View v1,RelativeLayout sv,int row,boolean sx) {
		RelativeLayout.LayoutParams pdv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams pdvc= v.getLayoutParams();
		((RelativeLayout.LayoutParams) pdvc).setMargins(20, 0, 30, -19);
		pdvc.height = tv.getHeight()+20;
		pdvc.width = tv.getWidth();
		
		((RelativeLayout.LayoutParams) pdvc).addRule(RelativeLayout.ALIGN_LEFT, tv.getId());
		((RelativeLayout.LayoutParams) pdvc).addRule(RelativeLayout.ALIGN_TOP, tv.getId());
		((RelativeLayout.LayoutParams) pdvc).addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
		((RelativeLayout.LayoutParams) pdvc).addRule(RelativeLayout.ALIGN_RIGHT, tv.getId());
		
		v.setLayoutParams(pdvc); 
		v.setY(tv.getY()-9);
		// Brings the text above the tap area so it is drawn on top.
		tv.bringToFront();
	}
	
	private void setNumText() {
		TextView dp = (TextView) findViewById(R.id.datePick);
		TextView dpp = (TextView) findViewById(R.id.datePickPart);
		EditText etn1 = (EditText) findViewById(R.id.editText1);
		EditText etn2 = (EditText) findViewById(R.id.editText2);
		String dp_str = dp.getText().toString();
		String dpp_str = dpp.getText().toString();
		// Both date texts must be in the "month - day - year" form; "03 - 15 - 1990" splits into
		// {"03","15","1990"}.
		String[] dp_exploded = dp_str.split(" - ");
		String[] dpp_exploded = dpp_str.split(" - ");
		// Fields are joined with "##" in the order: the word getNumComp, day, month and year of
		// the user's date, the same for the partner's date, both names, and the language code;
		// with the example above the user's date becomes "15##03##1990". The whole string is
		// encoded by app.encryptHm and sent as the p parameter.
		stringUrl=getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getNumComp##"+dp_exploded[1]+"##"+dp_exploded[0]+"##"+dp_exploded[2]+"##"+dpp_exploded[1]+"##"+dpp_exploded[0]+"##"+dpp_exploded[2]+"##"+etn1.getText()+"##"+etn2.getText()+"##"+GoogleLangTrans);
		pbt.setAlpha(1f);
		TextView tv = (TextView) findViewById(R.id.textView2);
		// Clears the previous result while the new one loads, which also makes sharing refuse
		// until it arrives.
		tv.setText("");
		// The download starts only when getNetworkActivity reports 1; any other value hides the
		// spinner and shows the no-internet error.
		if(app.getNetworkActivity()==1) {
			Numerology="";
			AsyncTask<String, Integer, String> newbirth = new DownloadWebpageText().execute(stringUrl);
			newbirth.getStatus();
		} else {
			pbt.setAlpha(0f);
			DialogFragment newFragment = new ErrorDialog();
			((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
			newFragment.show(getFragmentManager(), "errorform");
		}
	}
	
	/**
	 * Passes parallel arrays of language names and codes, plus this activity and its name, to the
	 * language list dialog.
	 */
	public void translatethis() {
		String[] country_array = getResources().getStringArray(R.array.trans_countries_array);
		String[] country_code_array = getResources().getStringArray(R.array.trans_countries_codes_array);
	
		DialogFragment newFragment = new TranslateList();
		((TranslateList) newFragment).setList(country_array,NumerologicalCompatibility.this,"NumerologicalCompatibility",country_code_array);
		newFragment.show(getFragmentManager(), "TranslateList");
	}
	
	public void sharethis() {
		TextView tv = (TextView) findViewById(R.id.textView2);
		// Sharing needs a result on screen; otherwise an error asks the user to complete the form
		// first.
		if(tv.getText().equals("")) {
			DialogFragment newFragment = new ErrorDialog();
			((ErrorDialog) newFragment).setmesaj(getString(R.string.action_complete_first));
			newFragment.show(getFragmentManager(), "errorform");
		} else {
			String[] sharenames;
			// The first share choice is offered only when app.checkFB reports it available.
			if (app.checkFB()) {
				sharenames=new String[]{getString(R.string.action_share_fb),getString(R.string.action_share_email),getString(R.string.action_share_copy)};
			} else {
			 sharenames=new String[]{getString(R.string.action_share_email),getString(R.string.action_share_copy)};
			}
			DialogFragment newFragment = new ShareList();
			((ShareList) newFragment).setList(sharenames,NumerologicalCompatibility.this,"NumerologicalCompatibility",getString(R.string.startbtn8),Html.fromHtml(Numerology).toString());
			newFragment.show(getFragmentManager(), "ShareList");
		}
	}
	
	public void shareFB() {
		// Builds a share dialog with the store link, an image, the screen title and the result as
		// plain text.
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
        .setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
        .setPicture(getString(R.string.fb_post_image_uri))
        .setCaption(getString(R.string.startbtn8))
        .setDescription(Html.fromHtml(Numerology).toString().substring(0, Math.min(1000, Html.fromHtml(Numerology).toString().length())))
        .build();
        // Registering the pending call lets uiHelper match the result that comes back through
        // onActivityResult.
        uiHelper.trackPendingDialogCall(shareDialog.present());
        return;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The share dialog's result is handed to uiHelper; both the error and completion callbacks
	    // do nothing.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {}

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {}
	    });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Any exception from the helper while saving state is swallowed, so the activity still
	    // saves its own state.
	    try{
	    	uiHelper.onSaveInstanceState(outState);
	    } catch(Exception e){}
	}

    /**
     * Runs the download off the main thread and applies the result on it; a failed download
     * returns the marker "Error404" instead of page text.
     */
    private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
        	String s="Error404";
	         try {
	             s=app.downloadUrl(urls[0]);
	         } catch (IOException e) {}
         return s;
        }
        
        @Override
		protected void onPostExecute(String result) {
        	// The failure marker hides the spinner and shows the no-internet error, leaving the
        	// result area empty.
        	if(result=="Error404") {
        		pbt.setAlpha(0f);
        		DialogFragment newFragment = new ErrorDialog();
    			((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
    			newFragment.show(getFragmentManager(), "errorform");
    			
    		} else {
    			// Builds the result as HTML: title_1 and title_2 bold and underlined, title_3 bold
    			// italic, then desc. If a key is missing, building stops there and Numerology
    			// keeps what was added so far, or stays empty when title_1 is missing.
    			try {
    	    		JSONObject JSONobj = new JSONObject(result);
    				Numerology="<b><u>"+JSONobj.getString("title_1")+"</u></b>"; 
    				Numerology=Numerology+"<b><u>"+JSONobj.getString("title_2")+"</u></b><br />";
    				Numerology=Numerology+"<b><i>"+JSONobj.getString("title_3")+"</i></b><br /><br />";
    				
    				Numerology=Numerology + JSONobj.getString("desc");
    	    	} catch (JSONException e) {}
				// The closing tags and trailing breaks are added whether or not the JSON was read.
				Numerology=Numerology+"</p><br /><br /><br />";
				
				//put numerology text on screen
				TextView tv = (TextView) findViewById(R.id.textView2);
				tv.setText(Html.fromHtml(Numerology));
				pbt.setAlpha(0f);
			}
        }
    }
}
