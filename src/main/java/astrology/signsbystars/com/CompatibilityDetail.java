/*
 * Shows the compatibility horoscope for one partner whose id was saved to shared preferences
 * earlier, together with that partner's name, a cached or downloaded picture and the horoscope
 * text. The text is read from preferences under a key built from the partner id and translation
 * language. If it is shorter than 500 characters, DownloadWebpageText fetches it, turns the JSON
 * reply into HTML and saves it back. When the server reports the text as not bought, a custom buy
 * button is added, but only once the billing inventory query has also finished. The
 * cumparat/cumparatChecked flags and astrologyPurchaseFinishConnect let whichever of the two async
 * results arrives last add it. A purchase runs launchPurchaseFlow, then the purchase listener,
 * then the consume listener, then a buyCompAnd request whose OK reply restarts the activity.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astrology.signsbystars.com.bill.IabHelper;
import astrology.signsbystars.com.bill.IabResult;
import astrology.signsbystars.com.bill.Inventory;
import astrology.signsbystars.com.bill.Purchase;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatibilityDetail extends Activity {
	private AdView adView;
	private MyApp app;
	/**
	 * msg_account_details holds the account JSON (usr_user, usr_pass, usr_id); stringUrl is
	 * reused, first for the getCompText request and later for the buyCompAnd request after a
	 * consumed purchase.
	 */
	private String stringUrl,msg_account_details,GoogleLangTrans,urlimg,CompListJson,CompHoroscope;
	private int CompPartId;
	/**
	 * Prefix of the cached picture name; partner 7 gives astro_comphoroscope7.png in the public
	 * Pictures/signsbystars folder.
	 */
	private String filename="astro_comphoroscope";
	private ImageView imgbg;
	private UiLifecycleHelper uiHelper;
	private IabHelper mHelper;
	/**
	 * One slot per in-app SKU compatibility_1 to compatibility_10, filled by the inventory query.
	 */
	private Purchase[] astrologyPurchase;
	/**
	 * cumparat means the full text is available; cumparatChecked means the server (or the cache)
	 * has answered, so cumparat can be trusted; astrologyPurchaseFinishConnect means the inventory
	 * found a free SKU.
	 */
	private boolean astrologyPurchaseerror,astrologyPurchaseFinishConnect,cumparat,cumparatChecked;
	/**
	 * Number of the first unowned SKU; 999 means none has been found yet, and it stays 999 if all
	 * ten are owned.
	 */
	private int astrologyPurchaseNo;
	/**
	 * Text size for the generated buy button, set in onCreate from the screen size class.
	 */
	public float fontbuttons;
	// The layout listener is never removed (its observer, taken before attaching, is dead by then),
	// so it stops after 20 passes, as in Account.
	private int afterLoadTogled = 0;
	/**
	 * Bounds of the buy button captured on touch down, used to dim it when the finger slides off.
	 */
	private Rect rect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: the layout and views must exist before the ad banner, pictures and
		// text fields are looked up below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatibility_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The Facebook helper gets the same lifecycle calls as the activity so share dialogs
        // opened by shareFB can be tracked across results.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
	    
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		// An empty SIM country (no SIM) falls back to US, so the RO check below only fires for a
		// Romanian SIM.
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase(Locale.US);
		if (countryCode.equals("")) countryCode = "US";
		
		// Reset billing state before setup starts; the inventory callback relies on
		// astrologyPurchaseNo starting at 999.
		astrologyPurchase = new Purchase[10];
		astrologyPurchaseerror = false;
		astrologyPurchaseFinishConnect = false;
		astrologyPurchaseNo = 999;
		
		// The billing public key is split across two string resources and joined here.
		String base64EncodedPublicKey = getString(R.string.b64f1) + getString(R.string.b64f2);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
			
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				// A failed setup only sets the error flag; the inventory query is still attempted,
				// and showGooglePayButton checks the flag so no button appears.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					astrologyPurchaseerror = true;
				} 
				if (mHelper != null) {
					try {
						// If another async billing call is running, the exception is ignored and
						// the inventory listener never runs, so the buy button is not added in
						// this instance.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
					
					}
				}
			}
		});

		adView = new AdView(this);
	    adView.setAdUnitId(getString(R.string.addid));
	    adView.setAdSize(AdSize.SMART_BANNER);
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.comprelative);
	    RelativeLayout.LayoutParams layoutParams =
	            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Anchors the banner to the bottom of the root layout.
	    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.comprelative);
	    adView.setLayoutParams(layoutParams);
	    layout.addView(adView);
	
	    Bundle bundle = new Bundle();
	    // Colour extras for the ad network, each taken from a string resource.
	    bundle.putString("color_bg", getString(R.string.addb1));
	    bundle.putString("color_bg_top", getString(R.string.addb2));
	    bundle.putString("color_border", getString(R.string.addb3));
	    bundle.putString("color_link", getString(R.string.addt1));
	    bundle.putString("color_text",getString(R.string.addt2));
	    bundle.putString("color_url",getString(R.string.addt3));
	    AdMobExtras extras = new AdMobExtras(bundle);
	    
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice(getString(R.string.phoneid))  
	        .addTestDevice(getString(R.string.tabletid))
	        .addTestDevice(getString(R.string.tabletid2))
	        .addNetworkExtras(extras)
	        .build();
	    
	    adView.loadAd(adRequest);
	    
        app = (MyApp) getApplication();
        
        /* start for country code set RO */
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
        // A Romanian SIM switches the app language to Romanian, except on the one device whose id
        // matches the tabletid_forcountryset resource.
        if (countryCode.equals("RO")&&(!android_id.equals(getString(R.string.tabletid_forcountryset)))) app.changeLang("ro");
        /* end for country code set RO */
        
        imgbg = (ImageView) findViewById(R.id.backimage);
        // Large and xlarge screens get 22 size text on the generated button, others 18.
        if (isTablet(getApplicationContext())) {
        	fontbuttons = 22; } else {
            fontbuttons = 18; 
            }
    	// Landscape passes false to loadBackground and portrait passes true; both stretch the
    	// image with FIT_XY.
    	if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
    		app.loadBackground(false,imgbg);
    		imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
    	} else {	 
    		app.loadBackground(true,imgbg);
    		imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
    	}
		
    	SharedPreferences prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		msg_account_details = prefs.getString("msg_account_details", "");
		// The chosen partner id arrives as a string preference and is parsed here; it keys the
		// cached text, picture file and every server request.
		CompPartId = Integer.parseInt(prefs.getString("msg_CompPartId", ""));
		
		GoogleLangTrans = prefs.getString("lang_google_trans", "");
 		// An empty language is normalised to en, so the check on the next line effectively tests
 		// for English only.
 		if (GoogleLangTrans.equals("")||GoogleLangTrans.equals("en")) GoogleLangTrans = "en";
		if (GoogleLangTrans.equals("")||GoogleLangTrans.equals("en")) {
			// English uses msg_comp_horoscope7 for partner 7; a translation such as de uses
			// msg_comp_horoscope7_de, the same keys written back in onPostExecute.
			CompHoroscope = prefs.getString("msg_comp_horoscope"+CompPartId, "");
		} else {
			CompHoroscope = prefs.getString("msg_comp_horoscope"+CompPartId+"_"+GoogleLangTrans, "");
		}
		
		CompListJson = prefs.getString("msg_CompListJson", "");
		
		try 
	    { JSONObject JSONobjComp = new JSONObject(CompListJson);
		// The list JSON holds a count under number and entries keyed 0 to number-1; the entry
		// whose id matches adds the partner's first and last name in bold under the existing title
		// text.
		for (int i=0; i< JSONobjComp.getInt("number"); i++){
		   JSONObject ASPobj = JSONobjComp.getJSONObject(String.valueOf(i));
		   if (String.valueOf(CompPartId).equals(ASPobj.getString("id"))) {
			   TextView tv = (TextView) findViewById(R.id.textView1);
			   tv.setText(Html.fromHtml("<b>"+tv.getText().toString()+"<br/>"+ASPobj.getString("prenume")+" "+ASPobj.getString("nume")+"</b>"));
		   }
		}
	  }catch (JSONException e){
		  e.printStackTrace();
	  }
		
		urlimg = null;
		try 
	    { JSONObject JSONobj = new JSONObject(msg_account_details);
	    	// The picture request carries the encrypted string getCompPic##user##pass##partnerId;
	    	// if the account JSON cannot be parsed, urlimg stays null.
	    	urlimg = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCompPic##"+JSONobj.getString("usr_user")+"##"+JSONobj.getString("usr_pass")+"##"+String.valueOf(CompPartId));
	  }catch (JSONException e){
	  } 
		ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		
		/* get picture from files */	
		Long MAXFILEAGE = 2678400000L;
		
	    // The cached picture is reused while younger than MAXFILEAGE milliseconds after its last
	    // modification; older files are deleted and downloaded again, and without writable
	    // external storage the picture is always downloaded.
	    if(app.isExternalStorageWritable()) { 
	    	String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
	    	path = path+"/signsbystars";
	        File file = new File(path, filename+String.valueOf(CompPartId)+".png"); 
	        if(file.exists()) { 
	        	if( (Long.valueOf(file.lastModified()) + MAXFILEAGE) < System.currentTimeMillis() ) {
	        		file.delete();
	        		app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId),getContentResolver(),pb);
	        	} else {
	        		Uri uri = Uri.fromFile(file);
	        		imgtemp.setImageURI(uri);
	        	}
	        } else {
	        	app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId),getContentResolver(),pb);
	        }
	    } else {
	    	app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId),getContentResolver(),pb);
	    }
	/* end get picture from files */
		
	    /* start get horoscope and set components */
    	try 
	    { JSONObject JSONobj = new JSONObject(msg_account_details);
	    	// The text request carries usr_id, partner id and language, encrypted, as the p
	    	// parameter.
	    	stringUrl =  getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getCompText##"+JSONobj.getString("usr_id")+"##"+String.valueOf(CompPartId)+"##"+GoogleLangTrans);
	  }catch (JSONException e){ }
    	    	
    	// Text under 500 characters, including the empty default, is treated as not cached and
    	// fetched again.
    	if (CompHoroscope.length()<500) {
    		if (app.getNetworkActivity()==1) {
    			// Clearing the text makes share actions see an empty text until the download
    			// finishes.
    			CompHoroscope = "";
    			DownloadWebpageText newbirth = (DownloadWebpageText) new DownloadWebpageText().execute(stringUrl);
	    		// setCtx runs right after execute, but onPostExecute is posted to this same main
	    		// thread, so mainctx is set before it is read.
	    		newbirth.setCtx(this);
    		} else {
    			DialogFragment newFragment = new ErrorDialog();
    			((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
    			newFragment.show(getFragmentManager(), "errorform");
    		}
    	} else {
    		// A cached text of 500 or more characters is shown directly and marks the horoscope as
    		// bought, so the inventory callback will not add a buy button.
    		TextView tv = (TextView) findViewById(R.id.textView2);
         	tv.setText(Html.fromHtml(CompHoroscope));
         	ProgressBar pb2 = (ProgressBar) findViewById(R.id.progressBar2);
         	pb2.setAlpha(0.0f);
    		cumparat = true;
            cumparatChecked = true;
    	}
    	/* end get horoscope and set components */
    	
    	final ViewTreeObserver observer= imgtemp.getViewTreeObserver();
	    // Once layout is done, the picture is sized to 220dp and the text and generated button are
	    // placed below it using the picture's measured top and height.
	    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	         @SuppressLint("NewApi")
	    	@Override
	         public void onGlobalLayout() {
	         	if (afterLoadTogled++ >= 20) return;
	        	 ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
			     imgtemp.getLayoutParams().width = app.diptopixels(220);
			     imgtemp.getLayoutParams().height = app.diptopixels(220);
			     
		    	 // The button text view only exists after showGooglePayButton ran; then the text
		    	 // is pushed 50dp below the picture, fixed to 250dp height and replaced by the
		    	 // comp_link_text2 notice.
		    	 TextView txtbtn1 = (TextView) findViewById(99751);
		    	if (txtbtn1!=null) {
		    		 	txtbtn1.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(25));
		    		 	
		    		 	TextView tv = (TextView) findViewById(R.id.textView2);
		    		 	tv.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(50));
			    	    tv.setHeight(app.diptopixels(250));
			    	    tv.setText(Html.fromHtml("<p style='text-align:center'><b><br />"+getString(R.string.comp_link_text2)+"</b></p><br /><br /><br />"));	
		    	} else {
		    		TextView tv = (TextView) findViewById(R.id.textView2);
		    	    tv.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(10));
		    	    }
				    
			     View bkbtn1 = findViewById(99701);
		    	 if (bkbtn1!=null) {
		    		 bkbtn1.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(20));
				     // The button background is made 10dp taller than its label so the label sits
				     // inside it.
				     bkbtn1.getLayoutParams().height = txtbtn1.getHeight()+app.diptopixels(10);
				        }
			     
	             if (observer.isAlive()) {
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	             observer.removeOnGlobalLayoutListener(this);
	           } else {
	             observer.removeGlobalOnLayoutListener(this);
	           }
	            }
	         }
	    });
    	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ads and the Facebook helper follow the activity lifecycle.
		adView.pause();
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
		// Disposing and nulling mHelper makes every billing listener below ignore callbacks that
		// arrive after destruction, since each checks mHelper != null first.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
		}
		mHelper = null;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With a Romanian default locale the translate action is removed from the menu.
		if (Locale.getDefault().getLanguage().equals("ro")) {
			menu.removeItem(R.id.action_translate);
		} 
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compatibility_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case R.id.action_share:
        	  sharethis();
              break;
          case R.id.action_translate:
        	  translatethis();
              break;
          // Any other item, including the action bar home arrow, closes the activity.
          default:
              finish();
              break;
      }
      return true;
    }
	
	/**
	 * Runs one encrypted request off the main thread and handles both reply kinds, getCompText and
	 * buyCompAnd, on the main thread.
	 */
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {

		/**
		 * Only read in the getCompText branch; the instance started after a purchase never sets it
		 * and only receives the buyCompAnd reply.
		 */
		public Context mainctx;
		
		@Override
		protected String doInBackground(String... urls) {
            // params comes from the execute() call: params[0] is the url.
            try {
                return app.downloadUrl(urls[0]);
            } catch (IOException e) {
                // Any IO failure is turned into the Error404 marker string that onPostExecute
                // checks for.
                return "Error404";
            }
        }
		
		@Override
		protected void onPostExecute(String result) {
			 
            DialogFragment newFragment = new ErrorDialog();
    		if (result == "Error404") {
    			((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
    			newFragment.show(getFragmentManager(), "errorform");
    		} else {
    			try 
    		    { JSONObject JSONobj = new JSONObject(result);
    		    	// The reply's name field selects the handler, so one task class serves both
    		    	// the text request and the purchase confirmation.
    		    	if (JSONobj.getString("name").equals("getCompText")) {
    		    		// DA marks the text as bought; the HTML is built from the title and body,
    		    		// two planet sections, then the aspects intro and details.
    		    		if (JSONobj.getString("cumparat").equals("DA")) {
    		    			CompHoroscope = "<p style='text-align:justify'>";
	    		    		CompHoroscope += "<b><u>"+JSONobj.getString("zodiicomp_title")+"</u></b><br /><br />";
	    		    		CompHoroscope += JSONobj.getString("zodiicomp")+"<br /><br /><br />";
	    		    		
	    		    		CompHoroscope += "<b><u>"+JSONobj.getString("planets_1-2_title")+"</u></b><br /><br />";
	    		    		JSONArray P1arr_title = JSONobj.getJSONArray("planets_1-2_desc_title");
	    		    		JSONArray P1arr_desc = JSONobj.getJSONArray("planets_1-2_desc");
	    		    		// Titles and descriptions are parallel arrays read with the same
	    		    		// index; a shorter description array throws JSONException, which is
	    		    		// swallowed, leaving the progress bar visible and nothing cached.
	    		    		for (int j = 0; j < P1arr_title.length(); j++) {
	    		    			CompHoroscope += "<b>"+P1arr_title.getString(j)+"</b><br />"+P1arr_desc.getString(j)+"<br /><br />"; 
	    		    		}
	    		    		
	    		    		CompHoroscope += "<b><u>"+JSONobj.getString("planets_2-1_title")+"</u></b><br /><br />";
	    		    		JSONArray P2arr_title = JSONobj.getJSONArray("planets_2-1_desc_title");
	    		    		JSONArray P2arr_desc = JSONobj.getJSONArray("planets_2-1_desc");
	    		    		for (int j = 0; j < P2arr_title.length(); j++) {
	    		    			CompHoroscope += "<b>"+P2arr_title.getString(j)+"</b><br />"+P2arr_desc.getString(j)+"<br /><br />"; 
	    		    		}
	    		    		
	    		    		CompHoroscope += "<b><u>"+JSONobj.getString("aspects_title")+"</u></b><br />";
	    		    		CompHoroscope += "<i>"+JSONobj.getString("aspects_desc")+"</i><br /><br />";
	    		    		JSONArray A2arr_desc = JSONobj.getJSONArray("aspects_det_desc");
	    		    		for (int j = 0; j < A2arr_desc.length(); j++) {
	    		    			CompHoroscope += A2arr_desc.getString(j)+"<br /><br />"; 
	    		    		}
	    		    		CompHoroscope += "</p><br /><br /><br />";
	    		    		
	    		    		cumparat = true;
	                        cumparatChecked = true;
    		    		} else {
    		    			// Not bought: a centred notice replaces the text; showGooglePayButton
    		    			// adds the button only if the inventory query already finished,
    		    			// otherwise the inventory listener adds it later.
    		    			CompHoroscope = "<p style='text-align:center'><b><br />"+getString(R.string.comp_link_text)+"</b></p>"+"<br /><br /><br />";
    		    			TextView tv = (TextView) findViewById(R.id.textView2);
    		    			tv.setGravity(Gravity.CENTER);
    		    			cumparat = false;
                            cumparatChecked = true;
                            showGooglePayButton();
    		    			// The notice itself becomes a link to the web payment page.
    		    			notpayed();
    		    		}
    		    		TextView tv = (TextView) findViewById(R.id.textView2);
    	    	        tv.setText(Html.fromHtml(CompHoroscope));
    	    			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar2);
    	    			pb.setAlpha(0.0f);
    		    		
    		    		// The result, full text or notice, is cached under the same per-partner
    		    		// and per-language key read in onCreate.
    		    		SharedPreferences prefs = mainctx.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
    		    		if (GoogleLangTrans.equals("")||GoogleLangTrans.equals("en")) prefs.edit().putString("msg_comp_horoscope"+CompPartId, CompHoroscope).commit();
    		    		else prefs.edit().putString("msg_comp_horoscope"+CompPartId+"_"+GoogleLangTrans, CompHoroscope).commit();
    	    	        
    		    	}
    		    	if (JSONobj.getString("name").equals("buyCompAnd")) {
    		    		// OK means the server recorded the purchase; finishing and restarting with
    		    		// the same intent makes a new instance load the bought text.
    		    		if (JSONobj.getString("error").equals("OK")) {
    		    			finish(); 
	    		    		startActivity(getIntent());
    		    		} else {
    		    			((ErrorDialog) newFragment).setmesaj(getString(R.string.error_buy));
    		    			newFragment.show(getFragmentManager(), "errorform");
    		    		}
    		    	}
    		  }catch (JSONException e){}
    			
		    }
        }
		
		public void setCtx(Context ctx)
		{
			mainctx = ctx;
		}
		
    }
	
	private int getScreenOrientation(){ 
	    return getResources().getConfiguration().orientation;
	}
	
	public boolean isTablet(Context context) {
	    // Large or xlarge screen size counts as a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	/**
	 * Saves the cached picture's file name for ZoomPicture to read, then opens it.
	 */
	public void go_zoom(View view)
	{
		String file_picture_zoom = filename+String.valueOf(CompPartId)+".png";
    	SharedPreferences prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
    	prefs.edit().putString("file_picture_zoom", file_picture_zoom).commit();
    			
        Intent intent = new Intent(this,ZoomPicture.class);
        startActivity(intent);
	}
	
	/**
	 * Clicking the notice opens the payment page in a browser, with the encrypted user|||pass in
	 * the page name, then closes this activity.
	 */
	public void notpayed() {
		TextView tv1 = (TextView) findViewById(R.id.textView2);
	    tv1.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick(View arg0) {
				
		        	   try 
		        	    { JSONObject JSONobj = new JSONObject(msg_account_details);
		            		 
		        	     startActivity(new Intent(Intent.ACTION_VIEW, 
						 Uri.parse(getString(R.string.link_to_pay)+app.encryptHm(JSONobj.getString("usr_user")+"|||"+JSONobj.getString("usr_pass"))+".htm")));
				 
				}catch (JSONException e){}
		        	   kill_activity();
		          }
		        });  
	}
	
    public void kill_activity() {
 	   finish();
    }
    
    public void  translatethis() {
 	   // The two arrays are parallel: display names and the language codes TranslateList uses for
 	   // the chosen entry.
 	   String[] country_array = getResources().getStringArray(R.array.trans_countries_array);
 	   String[] country_code_array = getResources().getStringArray(R.array.trans_countries_codes_array);
 	   TranslateList newFragment = new TranslateList();
   	   newFragment.setList(country_array,this,"CompatibilityDetail",country_code_array);
   	   newFragment.show(getFragmentManager(), "TranslateList");
    }

    public void sharethis() {
    	String[] sharenames;
    	// Bought text offers email and copy, plus Facebook when checkFB is true; unbought text
    	// offers only the Facebook option.
    	if (cumparat) {
    		if (app.checkFB()) {
    			sharenames = new String[]{getString(R.string.action_share_fb),getString(R.string.action_share_email),getString(R.string.action_share_copy)};
    		} else {
    			sharenames = new String[]{getString(R.string.action_share_email),getString(R.string.action_share_copy)};
    		}
    	} else{
    		sharenames = new String[]{getString(R.string.action_share_fb)};
 	    }
    	ShareList newFragment = new ShareList();
   	    // The HTML text is converted to plain text before being handed to the share list.
   	    newFragment.setList(sharenames,this,"CompatibilityDetail",getString(R.string.title_activity_compatibility_horoscope),Html.fromHtml(CompHoroscope).toString());
   	    newFragment.show(getFragmentManager(), "ShareList");
     }
        
    public void shareFB() {
    				TextView tv = (TextView) findViewById(R.id.textView1);
	    		    
					// Unbought text is cleared so the Facebook description stays empty.
					if (!cumparat) CompHoroscope = "";
	        	      FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	        	    		  .setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
	           	              .setPicture(urlimg)
	           	              .setCaption(Html.fromHtml(tv.getText().toString()).toString())
	    	                  .setDescription(Html.fromHtml(CompHoroscope).toString().substring(0,Math.min(1000,Html.fromHtml(CompHoroscope).toString().length())))
	    	                  .build();
	           	          // The pending dialog call is tracked so its result is routed through
	           	          // onActivityResult.
	           	          uiHelper.trackPendingDialogCall(shareDialog.present());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	          
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	           
	        }
	    });
	    // Results go to both helpers; super is called again only when the billing helper does not
	    // claim the request code.
	    if (!mHelper.handleActivityResult(requestCode,resultCode,data)) {
	    	super.onActivityResult(requestCode,resultCode,data);
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    try {
	        // Any exception from the Facebook helper while saving state is ignored so the activity
	        // state is still saved.
	        uiHelper.onSaveInstanceState(outState);
	    } catch(Exception e) {
	    	
	    }
	}
	
    /**
     * Creates the idle button background: 30% opacity and 1x1 placeholder params that the caller
     * and the layout listener resize.
     */
    private View setbtnviewprop(View v, int idv) {
    	v.setBackgroundResource(R.layout.rounded_rectangle);
    	v.setId(idv);
    	v.setX(5);
    	v.setAlpha(0.3f);
    					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
    			                1,
    			                1);
    					v.setLayoutParams(params);
    	return v;
    }
    
    /**
     * Styles the button label: fixed dark blue serif text at the fontbuttons size, wrap-content
     * params, centred.
     */
    private TextView settxtviewprop(TextView tv, int idv,int stringint) {
    	tv.setX(10);
    	tv.setId(idv);
    	tv.setTextColor(Color.parseColor("#081379"));
    	tv.setText(getString(stringint));
    	tv.setTextSize(fontbuttons);
    	tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    	ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); 
    	tv.setLayoutParams(para);
    	tv.setTypeface(Typeface.SERIF);
    	return tv;
    }
    
    private void showGooglePayButton() {
    	// Adds the button only when the inventory found a free SKU and billing had no error;
    	// because cumparatChecked is false until the server answers, only one of the two call
    	// sites can pass here per instance.
    	if ((astrologyPurchaseFinishConnect)&&(!astrologyPurchaseerror)) {
	    	 RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);		
	    	 
	    	 View backbtn1 = new View(getApplicationContext());
	    	 // The fixed ids 99701 and 99751 are how the layout listener and setWaitScreen find
	    	 // the background and label later.
	    	 backbtn1 = setbtnviewprop(backbtn1,99701);
	    	 sv.addView(backbtn1);
	    	 
	    	 final View bkbtn1 = findViewById(99701);
 		     bkbtn1.setX(20);
	    	 // Placed 20px from the left and 40px narrower than the container, giving 20px margins
	    	 // on both sides; the 60px height is later replaced by the layout listener.
	    	 bkbtn1.getLayoutParams().width = sv.getWidth()-40;
	    	 bkbtn1.getLayoutParams().height = 60;
    	     bkbtn1.setOnClickListener(new View.OnClickListener() {
		         @Override
		      		public void onClick(View arg0) {
		        	 onBuyHoroscope();
		         }
    	     }); 
    	     bkbtn1.setOnTouchListener(new View.OnTouchListener() {
    				@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
    					// Touch feedback only: full opacity while pressed, back to 30% when the
    					// finger leaves the original bounds or lifts; returning false lets the
    					// click listener still fire.
    					if(event.getAction() == MotionEvent.ACTION_DOWN) {
    						bkbtn1.setAlpha(1.0f);
    						rect=new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    				    }
    					if (event.getAction() == MotionEvent.ACTION_MOVE) {
    						      if (!rect.contains((int)event.getX(), (int)event.getY())) {
    						    	  bkbtn1.setAlpha(0.3f);
    						      }
    					 }
    					if(event.getAction() == MotionEvent.ACTION_UP) {
    						bkbtn1.setAlpha(0.3f);
    			        }
    			   		return false;
    				}
    				});
    	     	
    			TextView textbtn1 = new TextView(getApplicationContext());
    	     	textbtn1 = settxtviewprop(textbtn1,99751,R.string.button_pay_google);
    	     	sv.addView(textbtn1);
    	     	
    	     	TextView txtbtn1 = (TextView) findViewById(99751);
    		    // The label spans the whole container width so it is centred over the background.
    		    txtbtn1.getLayoutParams().width = sv.getWidth();
    		    txtbtn1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
    			
    	 }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
		if (mHelper != null) {
		if (!result.isFailure()) {
		  // Checks SKUs compatibility_1 to compatibility_10 and stops at the first unowned one by
		  // setting i to 999; if 1 and 2 are owned and 3 is not, astrologyPurchaseNo becomes 3.
		  for (int i = 1; i < 11; i++ ) {					            
	          astrologyPurchase[i-1] = inventory.getPurchase("compatibility_"+String.valueOf(i));
	          if ((astrologyPurchase[i-1] == null)&&(astrologyPurchaseNo == 999)) {
	        	  astrologyPurchaseNo = i;
	        	  i=999;
	          }
	      }
		  // With all ten owned astrologyPurchaseNo stays 999 and no button is offered.
		  if (astrologyPurchaseNo<11) astrologyPurchaseFinishConnect = true;
		  	
		  // If the server already said not bought, the button is added now; otherwise the server
		  // reply adds it later.
		  if (cumparatChecked) {
		  if (!cumparat) showGooglePayButton();			  
		  }
		  
		} else {
	    	astrologyPurchaseerror = true;
	      	}
		}
       }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
 	   public void onIabPurchaseFinished(IabResult result, Purchase purchase)  {
		if (mHelper != null) {
 		    // On failure the button is shown again, since onBuyHoroscope hid it.
 		    if (result.isFailure()) {
 		        setWaitScreen(false);
 		        return;
 		    }
 		    // verifyDeveloperPayload returns true for every purchase, so this check passes each
 		    // one.
 		    if (!verifyDeveloperPayload(purchase)) {
 		        setWaitScreen(false);
 		        return;
 		    }

 		    // Only a purchase of the offered SKU is consumed; consuming frees that SKU so it can
 		    // be bought again for another partner.
 		    if (purchase.getSku().equals("compatibility_"+String.valueOf(astrologyPurchaseNo))) {
 		        // bought the compatibility horoscope, consume it
 		    	try {
 		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
						
				}
 		     }
		}
 	     }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	   public void onConsumeFinished(Purchase purchase,IabResult result) {
		if (mHelper != null) {
	 	      if (result.isSuccess()) {
	 	    	  try 
	     		    { JSONObject JSONobj = new JSONObject(msg_account_details);
	     		    	// After consumption the server is told about the purchase with the tag
	     		    	// AND-C plus the SKU number, for example AND-C3; the reply comes back
	     		    	// through the buyCompAnd branch of onPostExecute.
	     		    	stringUrl =  getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("buyCompAnd##"+JSONobj.getString("usr_id")+"##"+String.valueOf(CompPartId)+"##"+"AND-C"+String.valueOf(astrologyPurchaseNo));
	     		  }catch (JSONException e){ }
	     		    	    		
	     		new DownloadWebpageText().execute(stringUrl);
	     		
	 	    	}
	 	    // The button is shown again whether or not consumption succeeded.
	 	    setWaitScreen(false);
	 	}
 	     }
    };
    
    boolean verifyDeveloperPayload(Purchase purchase) {
    	return true;
    }
    
    public void onBuyHoroscope() {
 	    // The button is hidden while the purchase flow runs; the purchase and consume listeners
 	    // show it again.
 	    setWaitScreen(true);
 	    String payload = null;
 	    try {  
			payload = new JSONObject(msg_account_details).getString("usr_id");
		} catch (JSONException e) {}
 	    // The payload is usr_id-partnerId, for example 42-7 for user 42 and partner 7.
 	    payload+="-"+String.valueOf(CompPartId);
 	    try {
 	    		// The partner id doubles as the request code that the billing helper matches in
 	    		// onActivityResult.
 	    		mHelper.launchPurchaseFlow(this, "compatibility_"+String.valueOf(astrologyPurchaseNo), CompPartId,   mPurchaseFinishedListener, payload);
 	    	} catch (IabHelper.IabAsyncInProgressException e) {}
    }
    
    /**
     * true hides both the background and the label; false shows them.
     */
    void setWaitScreen(boolean set) {
    	findViewById(99751).setVisibility(set ? View.GONE : View.VISIBLE);
    	findViewById(99701).setVisibility(!set ? View.VISIBLE : View.GONE);
    }
    
}
