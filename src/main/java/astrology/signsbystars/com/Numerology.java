/*
 * Shows a numerology reading for the stored user, with a banner ad, an interstitial ad, and
 * translate and share menus. onCreate reads the account JSON and any cached reading from the
 * "astrology.signsbystars.com" preferences. If the cached HTML is too short and the network flag
 * is 1, DownloadWebpageText fetches the reading, turns the JSON reply into HTML, shows it and
 * caches it under a key for the current language. NumerologyHtml is shared state: onCreate or
 * onPostExecute fills it, and sharethis and shareFB read it. Each lifecycle callback is passed on
 * to uiHelper so that Facebook share dialogs can finish.
 */
package astrology.signsbystars.com;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class Numerology extends Activity  {

	/**
	 * Raw account JSON from preferences, or an empty string when none is saved; parsed in onCreate
	 * to build the request URL.
	 */
	private String msg_account_details;
	/**
	 * Reading as HTML: the cached text at start, rebuilt by onPostExecute, and the text that
	 * sharing uses.
	 */
	private String NumerologyHtml;
	/**
	 * Text size picked in onCreate: 22 on large or xlarge screens, 18 otherwise.
	 */
	public float fontbuttons;
	/**
	 * Request URL built in onCreate; left null when the account JSON cannot be parsed or lacks a
	 * field.
	 */
	private String stringUrl;

	private MyApp app;
	private ProgressBar pbt;
	private ImageView imgbg;
	private AdView adView;

	/**
	 * Full-screen ad loaded once in onCreate; displayInterstitial shows it only after it has
	 * loaded.
	 */
	private InterstitialAd interstitial;
	
	/**
	 * Facebook helper that gets each lifecycle call so that pending share dialogs can return their
	 * result.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Language code of the reading; an empty saved value becomes "en", and any other code selects
	 * a suffixed cache key.
	 */
	private String GoogleLangTrans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numerology);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The code is upper-cased with Locale.US so the comparison with "RO" does not depend on
        // the device locale; an empty code falls back to "US".
        String countryCode = tm.getSimCountryIso();
        countryCode = countryCode.toUpperCase(Locale.US);
        if (countryCode.equals("")) {
        	countryCode="US";
        }
        
	    adView = new AdView(this);
	    adView.setAdUnitId(getString(R.string.addid));
	    adView.setAdSize(AdSize.SMART_BANNER);
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.numrelative);
	    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Pins the banner to the bottom of the numrelative layout.
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.numrelative);
	    adView.setLayoutParams(params);
	    layout.addView(adView);
	    
	    // Colour extras sent to AdMob with both the banner request and the interstitial request.
	    Bundle extras = new Bundle();
	    extras.putString("color_bg", getString(R.string.addb1));
	    extras.putString("color_bg_top", getString(R.string.addb2));
	    extras.putString("color_border", getString(R.string.addb3));
	    extras.putString("color_link", getString(R.string.addt1));
	    extras.putString("color_text", getString(R.string.addt2));
	    extras.putString("color_url", getString(R.string.addt3));
	    AdMobExtras adMobExtras = new AdMobExtras(extras);
	    
	    
	    // Devices listed with addTestDevice get test ads instead of live ones.
	    AdRequest adRequest = new AdRequest.Builder()
	    
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
	    .addTestDevice(getString(R.string.phoneid))        // Test phone
	    .addTestDevice(getString(R.string.tabletid))        // My Tablet test
	    .addTestDevice(getString(R.string.tabletid2))        // My Tablet2 test
	    .addNetworkExtras(adMobExtras)
	    .build()
	    ;
	    adView.loadAd(adRequest);
	    
	    
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getString(R.string.inter_addid));
	    AdRequest adRequestInter = new AdRequest.Builder()
	    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
	    .addTestDevice(getString(R.string.phoneid))        // Test phone
	    .addTestDevice(getString(R.string.tabletid))        // My Tablet test
	    .addTestDevice(getString(R.string.tabletid2))        // My Tablet2 test
	    .addNetworkExtras(adMobExtras)
	    .build()
	    ;
	    interstitial.loadAd(adRequestInter);
	 

		app = (MyApp) getApplication();
		String android_id = Secure.getString(getApplicationContext().getContentResolver(),Secure.ANDROID_ID); 
		// A Romanian SIM switches the app language to Romanian, except on the one device whose
		// ANDROID_ID equals tabletid_forcountryset.
		if (countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))) {
			app.changeLang("ro");
		}
		imgbg = (ImageView)findViewById(R.id.backimage);
		if (isTablet(this.getApplicationContext())) {
			fontbuttons = 22;
		}else {
			fontbuttons = 18;
		}
		// loadBackground gets false in landscape and true otherwise.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			//LANDSCAPE
			app.loadBackground(false,imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
        } else {
        	app.loadBackground(true,imgbg);
        	imgbg.setScaleType(ScaleType.FIT_XY);
        }
		
		SharedPreferences settings = getSharedPreferences("astrology.signsbystars.com",MODE_PRIVATE); 
		msg_account_details= settings.getString("msg_account_details", ""); 
		GoogleLangTrans = settings.getString("lang_google_trans", "");
		// After this step an empty preference reads as "en", so the next check only needs to tell
		// "en" from other codes.
		if (GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")) {
			GoogleLangTrans = "en";
		}

		// English uses the plain key msg_numerology; any other code such as "ro" reads
		// msg_numerology_ro, the same keys onPostExecute writes.
		if (GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")) {
			NumerologyHtml= settings.getString("msg_numerology", ""); 
		}else {
			NumerologyHtml= settings.getString("msg_numerology_"+GoogleLangTrans, ""); 
		}
		pbt = (ProgressBar)findViewById(R.id.progressBar2);
		// The progress bar stays visible (alpha 1) until the text is shown.
		pbt.setAlpha(1);
		try {
			JSONObject JSONobj = new JSONObject(msg_account_details);
			// The payload joins "getNumText", day, month, year, name, fname and language with
			// "##", for example "getNumText##5##3##1990##A##B##en", and app.encryptHm turns it
			// into the p parameter.
			stringUrl=getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getNumText##"+JSONobj.getString("usr_day")+"##"+JSONobj.getString("usr_month")+"##"+JSONobj.getString("usr_year")+"##"+JSONobj.getString("usr_name")+"##"+JSONobj.getString("usr_fname")+"##"+GoogleLangTrans);
		}catch(JSONException ex) {
			
		}

		// A cached reading under 100 characters counts as missing; an empty cache (length 0)
		// therefore starts a download.
		if (NumerologyHtml.length()<100) {
			if (app.getNetworkActivity()==1) {
				NumerologyHtml="";
				// NumerologyHtml is cleared first because onPostExecute appends to it. setCtx after
				// execute is in time: onPostExecute runs on the main thread only after onCreate
				// returns.
				DownloadWebpageText newbirth = (DownloadWebpageText) new DownloadWebpageText().execute(stringUrl);
				newbirth.setCtx(this);
			}else {
			    // With no network (a flag other than 1), an error dialog is shown and the bar is
			    // never hidden.
			    DialogFragment newFragment = new ErrorDialog();
			    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
			    newFragment.show(getFragmentManager(), "errorform");
			}
		}else {
			// A cached reading is shown at once, with no request made.
			TextView tv = (TextView)findViewById(R.id.textView1);
	        tv.setText(Html.fromHtml(NumerologyHtml));
			pbt.setAlpha(0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		adView.pause();
		SharedPreferences settings = getSharedPreferences("astrology.signsbystars.com",MODE_PRIVATE);
		// When lang_google_trans_just_put is "yes", pausing shows no interstitial.
		if (!settings.getString("lang_google_trans_just_put", "").equals("yes")) {
			displayInterstitial();
		}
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
	      // If Ads are loaded, show Interstitial else show nothing.
	      if (interstitial.isLoaded()) {
	        interstitial.show();
	      }
    }
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
		// The translate item is removed when the default locale language is Romanian.
		if (Locale.getDefault().getLanguage().equals("ro")) {
			menu.removeItem(R.id.action_translate);
		}
            return true;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.numerology, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_translate:
			translatethis();
			break;
		case R.id.action_share:
			sharethis();
			break;			
		// Any other item, including the home-up arrow enabled in onCreate, shows the interstitial
		// if it has loaded and then closes the screen.
		default:
			displayInterstitial();
			finish();
		}
		return true;
	}

	/**
	 * Downloads on a background thread and renders on the main thread; setCtx must supply mainctx
	 * before onPostExecute, which uses it for the preferences.
	 */
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		public Context mainctx;
		@Override
		protected String doInBackground(String... urls) {
			// "Error404" is the value returned when downloadUrl throws IOException.
			String html="Error404";
			try {
				html = app.downloadUrl(urls[0]);
		    } catch (IOException e) {}
		  return html;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The error value brings up the no-internet dialog; any other reply is parsed as JSON.
			if (result==("Error404")) {
			    DialogFragment newFragment = new ErrorDialog();
			    ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
			    newFragment.show(getFragmentManager(), "errorform");
			}else {
				JSONObject JSONobj;
				try {
					// Builds five sections, each a bold title plus number followed by its
					// description; the steps section has no number. A missing key ends parsing
					// there and keeps the HTML built so far.
					JSONobj = new JSONObject(result);
					NumerologyHtml="<b>"+JSONobj.getString("destinynumbertitle")+JSONobj.getString("destinynumber")+"</b><br />";
					NumerologyHtml+=JSONobj.getString("destinynumberdesc")+"<br /><br />";
					NumerologyHtml+="<b>"+JSONobj.getString("personalitynumbertitle")+JSONobj.getString("personalitynumber")+"</b><br />";
					NumerologyHtml+=JSONobj.getString("personalitynumberdesc")+"<br /><br />";
					NumerologyHtml+="<b>"+JSONobj.getString("psychicnumbertitle")+JSONobj.getString("psychicnumber")+"</b><br />";
					NumerologyHtml+=JSONobj.getString("psychicnumberdesc")+"<br /><br />";
					NumerologyHtml+="<b>"+JSONobj.getString("namenumbertitle")+JSONobj.getString("namenumber")+"</b><br />";
					NumerologyHtml+=JSONobj.getString("namenumberdesc")+"<br /><br />";
					NumerologyHtml+="<b>"+JSONobj.getString("stepsnumbertitle")+"</b><br />";
					NumerologyHtml+=JSONobj.getString("stepsnumberdesc")+"<br /><br />";
			    }catch (JSONException ex) {}
				// The closing tags are added even if parsing failed. A reply that fails at the
				// first key leaves only these 22 characters, which is under 100, so the next
				// onCreate fetches again.
				NumerologyHtml=NumerologyHtml+"</p><br /><br /><br />";
				TextView tv = (TextView)findViewById(R.id.textView1);
		        tv.setText(Html.fromHtml(NumerologyHtml));
				pbt.setAlpha(0);
				SharedPreferences settings = mainctx.getSharedPreferences("astrology.signsbystars.com",MODE_PRIVATE);
				// Uses the same key rule as onCreate, so the next visit finds this cached text.
				if (GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")) {
					settings.edit().putString("msg_numerology", NumerologyHtml).commit(); 
				}else {
					settings.edit().putString("msg_numerology_"+GoogleLangTrans, NumerologyHtml).commit(); 
				}
			}
		}

		public void setCtx(Context ctx) {
			this.mainctx = ctx;
		}
	}

	private int getScreenOrientation(){
		return getResources().getConfiguration().orientation;
	}

	public boolean isTablet(Context context) {
	    // Both large and xlarge count as tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	public void translatethis() {
		// The two arrays are parallel: display names and their language codes, passed to
		// TranslateList together with the page name "Numerology".
		String [] country_array = getResources().getStringArray(R.array.trans_countries_array);
		String [] country_code_array = getResources().getStringArray(R.array.trans_countries_codes_array);
		
		DialogFragment newFragment = new TranslateList();;
	    ((TranslateList) newFragment).setList(country_array,this,"Numerology",country_code_array);
	    newFragment.show(getFragmentManager(), "TranslateList");
	}

	public void sharethis() {
		
		String [] sharenames;
		// The Facebook option is offered, first in the list, only when app.checkFB() returns true.
		if (app.checkFB()) {
			sharenames = new String[]{getString(R.string.action_share_fb), getString(R.string.action_share_email), getString(R.string.action_share_copy)};
		}else {
			sharenames = new String[]{getString(R.string.action_share_email), getString(R.string.action_share_copy)};
		}
		
		DialogFragment newFragment = new ShareList();;
	    ((ShareList) newFragment).setList(sharenames,this,"Numerology",getString(R.string.startbtn7),  Html.fromHtml(NumerologyHtml).toString());
	    newFragment.show(getFragmentManager(), "ShareList");
	}
	
	/**
	 * Shares through a Facebook dialog whose description holds at most the first 1000 plain-text
	 * characters; a 2500-character reading is cut to 1000. uiHelper tracks the dialog so its
	 * result arrives through onActivityResult.
	 */
	public void shareFB() {
		// Create Share Dialog
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
        .setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
        .setPicture(getString(R.string.fb_post_image_uri))
        .setCaption(getString(R.string.startbtn7))
        .setDescription(Html.fromHtml(NumerologyHtml).toString().substring(0, Math.min(1000, Html.fromHtml(NumerologyHtml).toString().length()))) 
        .build();

		// USE FacebookDialog
		uiHelper.trackPendingDialogCall(shareDialog.present()); 
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both callbacks are empty, so the share outcome is ignored.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            }
        });
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any exception from the helper while saving state is swallowed.
        try{
            uiHelper.onSaveInstanceState(outState);
        }catch (Exception ex) 

        {
        }
    }
	
}
