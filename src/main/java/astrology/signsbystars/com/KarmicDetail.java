/*
 * Shows a karmic compatibility reading for one partner, whose id comes from shared preferences,
 * and sells the reading through Google Play billing when the server reports it as not bought.
 * onCreate sets up billing, the banner ad, the background, the partner's name and picture, then
 * either shows a cached HTML reading or fetches one with the inner AsyncTask. The download result
 * decides whether the reading is shown and cached or a pay button is offered; the separate
 * inventory query can also build that button. Buying runs launch, purchase callback, consume
 * callback, then a second server request whose success restarts the activity. The fields cumparat
 * and cumparatChecked hold the server's answer and are read by all these callbacks.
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
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astrology.signsbystars.com.bill.IabHelper;
import astrology.signsbystars.com.bill.IabHelper.IabAsyncInProgressException;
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

public class KarmicDetail extends Activity {
	
	private MyApp app;
	/**
	 * Text size for the pay button label, 22 on large or xlarge screens and 18 otherwise; set in
	 * onCreate before any button can be built.
	 */
	public float fontbuttons ;
	// The layout listener is never removed (its observer, taken before attaching, is dead by then),
	// so it stops after 20 passes, as in Account.
	private int afterLoadTogled = 0;
	private String msg_account_details;
	private String urlimg;
	private AdView adView;
	private ImageView imgbg;
	private String stringUrl;
	/**
	 * HTML of the reading, cached in preferences under a key built from the partner id and, for
	 * languages other than English, a language suffix.
	 */
	private String CompHoroscope;
	/**
	 * Partner id parsed from the "msg_CompPartId" preference; it names the cache keys and the
	 * picture file, goes into server requests and is the purchase request code.
	 */
	private int CompPartId;
	private String CompListJson;
	/**
	 * Prefix of the cached picture name; partner 7 gives astro_comphoroscope7.png.
	 */
	private String filename = "astro_comphoroscope"; /* +CompPartId +.png */
	private String GoogleLangTrans;
	/**
	 * True once the reading is shown as bought, either from the server's "DA" answer or from a
	 * cached text of 500 or more characters.
	 */
	private boolean cumparat;
	/**
	 * True once the bought state is known; with cumparat it lets the inventory callback build the
	 * pay button only for a reading known to be unbought.
	 */
	private boolean cumparatChecked;
	/**
	 * Bounds of the pay button taken on ACTION_DOWN, so a later ACTION_MOVE can tell when the
	 * finger has left it.
	 */
	private Rect rect;
	private UiLifecycleHelper uiHelper;
	
	private IabHelper mHelper;
	/**
	 * One slot per product compatibility_1 to compatibility_10, filled from the inventory query.
	 */
	private Purchase[] astrologyPurchase;
	private boolean astrologyPurchaseFinishConnect;
	private boolean astrologyPurchaseerror;
	/**
	 * 999 means no unowned product was found; otherwise the first number from 1 to 10 whose
	 * product is not owned, used as the suffix of the product to buy.
	 */
	private int astrologyPurchaseNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karmic_detail);
		
		getActionBar().setDisplayHomeAsUpEnabled(true); 
	
		uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
	    
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Country of the SIM, upper-cased; an empty value falls back to US, and the only later use
		// is the Romanian language check.
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase(Locale.US);
		if(countryCode.equals("")){countryCode = "US";}
	    
	  //GooglePlay Stuff
	    astrologyPurchase = new Purchase[10];
	    astrologyPurchaseerror = false;
	    astrologyPurchaseFinishConnect = false;
	    astrologyPurchaseNo = 999;
	    
	    String base64EncodedPublicKey = getString(R.string.b64f1)+getString(R.string.b64f2);
	    
	    mHelper = new IabHelper(this, base64EncodedPublicKey);
	    
	    // Setup runs asynchronously; a failed setup only sets the error flag and the inventory
	    // query is still started, so the flag must be checked before showing the pay button.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) 
	        {
	            if (!result.isSuccess()) 
	            {
	                astrologyPurchaseerror = true;
	            }
	            // mHelper is set to null in onDestroy, so a setup result arriving after the
	            // activity is gone stops here.
	            if (mHelper == null) return;
	            try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {
					
				}
	        }
	    });
	    
		adView = new AdView(this);
	    adView.setAdUnitId(getString(R.string.addid));
	    adView.setAdSize(AdSize.SMART_BANNER);
	
	   	RelativeLayout layout = (RelativeLayout) findViewById(R.id.karmicrelative);
	   	
	   	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the banner to the bottom of the karmicrelative layout.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.karmicrelative);

			adView.setLayoutParams(layoutParams);

		layout.addView(adView);
	   	
	    // Ad colours come from string resources and travel to AdMob as network extras.
	    Bundle bundle = new Bundle();
		bundle.putString("color_bg", getString(R.string.addb1));
		bundle.putString("color_bg_top", getString(R.string.addb2));
		bundle.putString("color_border", getString(R.string.addb3));
		bundle.putString("color_link", getString(R.string.addt1));
		bundle.putString("color_text", getString(R.string.addt2));
		bundle.putString("color_url", getString(R.string.addt3));
		AdMobExtras extras = new AdMobExtras(bundle);

	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	        .addTestDevice(getString(R.string.phoneid))
	        .addTestDevice(getString(R.string.tabletid))
	        .addTestDevice(getString(R.string.tabletid2))
	        .addNetworkExtras(extras)
	        .build();

	    adView.loadAd(adRequest);
		  
		app = (MyApp)getApplication();
		
		String android_id = Secure.getString(this.getApplicationContext().getContentResolver(), Secure.ANDROID_ID); 
		
		// Switches to Romanian for Romanian SIMs unless this device's ANDROID_ID equals the tablet
		// id held in resources.
		if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset)))
		{
			app.changeLang("ro");
		}
		
		imgbg = (ImageView) findViewById(R.id.backimage);

		if (isTablet(this.getApplicationContext())) {fontbuttons = 22;} else {fontbuttons = 18;}
		
		if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
		    app.loadBackground(false, imgbg);
		    imgbg.setScaleType(ScaleType.FIT_XY);
		}else {
		    app.loadBackground(true, imgbg);
		    imgbg.setScaleType(ScaleType.FIT_XY);
		}
		
		SharedPreferences prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		msg_account_details = prefs.getString("msg_account_details", "");
	    // A missing preference yields the empty default, which Integer.parseInt rejects with
	    // NumberFormatException.
	    CompPartId = Integer.parseInt(prefs.getString("msg_CompPartId","")); 
		GoogleLangTrans = prefs.getString("lang_google_trans", "");
		// Empty and "en" both become "en", so the branch below reads the unsuffixed key for
		// English and a suffixed one otherwise; partner 7 in "de" reads msg_karm_horoscope7_de.
		if(GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")){GoogleLangTrans="en";}
		
		if(!GoogleLangTrans.equals("") && !GoogleLangTrans.equals("en"))
		{
		    CompHoroscope = prefs.getString("msg_karm_horoscope"+CompPartId+"_"+GoogleLangTrans, "");
		}else
		{
			 CompHoroscope = prefs.getString("msg_karm_horoscope"+CompPartId, "");
		}
		CompListJson = prefs.getString("msg_CompListJson", "");
		
		//get first the name 
		try 
		{
			// The list holds a "number" count and entries keyed "0", "1" and so on; each entry
			// whose "id" matches the partner appends that partner's first and last name in bold
			// under the existing heading.
			JSONObject JSONobjComp = new JSONObject(CompListJson);
			int CompNumber = JSONobjComp.getInt("number");
			
			for (int i=0;i<CompNumber;i++)
			{
				JSONObject ASPobj = JSONobjComp.getJSONObject(String.valueOf(i));
				if(String.valueOf(CompPartId).equals(ASPobj.getString("id")))
				{
					TextView tv = (TextView)findViewById(R.id.textView1);
					tv.setText(Html.fromHtml("<b>"+tv.getText().toString()+"<br/>"+ASPobj.getString("prenume")+" "+ASPobj.getString("nume")+"</b>"));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
		urlimg=null;
		try 
		{
			// Picture URL carries the user name, password and partner id passed through
			// app.encryptHm; if the account JSON fails to parse, urlimg stays null.
			JSONObject JSONobj = new JSONObject(msg_account_details);
			urlimg = getString(R.string.app_domain) + getString(R.string.app_file) + "?p=" +
					app.encryptHm("getCompPic##" +JSONobj.getString("usr_user")+"##"+JSONobj.getString("usr_pass")+"##"+String.valueOf(CompPartId));
		} catch (JSONException e) {}
		
		ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
		ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
		// 86400000 ms is one day, so cached pictures live 31 days.
		Long MAXFILEAGE = 86400000L*31;
		if(app.isExternalStorageWritable())
		{
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
			path = path + "/signsbystars";
			File file = new File(path, filename+String.valueOf(CompPartId)+".png");
			if(file.exists())
			{
				// A picture older than 31 days is deleted and downloaded again; a newer one is
				// shown straight from disk, and without writable external storage the picture is
				// always downloaded.
				if(Long.valueOf(file.lastModified()) + MAXFILEAGE < System.currentTimeMillis())
				{
					file.delete();
					app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId), this.getContentResolver(), pb);
				}
				else
				{
					Uri uri = Uri.fromFile(file);
					imgtemp.setImageURI(uri);
				}
			}else
			{
				app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId), this.getContentResolver(), pb);
			}
		}else
		{
			app.setImageInThread(imgtemp, urlimg, 1, filename+String.valueOf(CompPartId), this.getContentResolver(), pb);
		}
		
		try 
		{
			JSONObject JSONobj = new JSONObject(msg_account_details);			
			// Text request carries the user id, partner id and language, so each language of a
			// reading is fetched separately.
			stringUrl = getString(R.string.app_domain) + getString(R.string.app_file) + "?p=" + app.encryptHm("getKarmText##"+JSONobj.getString("usr_id")+"##"+String.valueOf(CompPartId)+"##"+GoogleLangTrans);
		} catch (JSONException e) {}
		
		// Fewer than 500 characters, including an empty cache, counts as not cached; a download
		// starts only when app.getNetworkActivity() returns 1, otherwise a no-internet dialog is
		// shown.
		if(CompHoroscope.length()<500)
		{
			if(app.getNetworkActivity()==1)
			{
				CompHoroscope="";
				// setCtx runs right after execute, yet mainctx is read only in onPostExecute,
				// which runs later on this same UI thread, so the context is set in time.
				DownloadWebpageText newbirth = (DownloadWebpageText) new DownloadWebpageText().execute(stringUrl);
				newbirth.setCtx(this);
			}else
			{
				DialogFragment newFragment = new ErrorDialog();
				((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));			
				newFragment.show(getFragmentManager(), "errorform");
			}
		}else
		{
			TextView tv = (TextView) findViewById(R.id.textView2);
			tv.setText(Html.fromHtml(CompHoroscope));
			
			ProgressBar pb2 = (ProgressBar)findViewById(R.id.progressBar2);
			pb2.setAlpha(0);
			// Long cached text is taken as a bought reading, so neither callback will build the
			// pay button.
			cumparat=true;
			cumparatChecked=true;
		}	
		
		// After each layout pass the picture is forced to 220dp square and the text is placed
		// under it; when the pay label 99751 exists, the label sits 25dp below the picture, the
		// text 50dp below with 250dp height and the purchase prompt, and the button background
		// 20dp below, sized to the label height plus 10dp.
		ViewTreeObserver vt = imgtemp.getViewTreeObserver();
	    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	    	@SuppressLint("NewApi")
	        public void onGlobalLayout() {
	        	if (afterLoadTogled++ >= 20) return;
	    		ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
				imgtemp.getLayoutParams().width = app.diptopixels(220);
				imgtemp.getLayoutParams().height = app.diptopixels(220);
				
				TextView txtbtn1 = (TextView) findViewById(99751);
				if(txtbtn1!=null)
				{
					txtbtn1.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(25));

					TextView tv = (TextView) findViewById(R.id.textView2);
					tv.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(50));
					tv.setHeight(app.diptopixels(250));					
					tv.setText(Html.fromHtml("<p style='text-align:center'><b><br />"+getString(R.string.comp_link_text2)+"</b></p><br /><br /><br />"));
				}else
				{
					TextView tv = (TextView) findViewById(R.id.textView2);
					tv.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(10));
				}				
				
				View bkbtn1 = findViewById(99701);
				if(bkbtn1!=null)
				{
					bkbtn1.setY(imgtemp.getHeight()+imgtemp.getTop()+app.diptopixels(20));
					bkbtn1.getLayoutParams().height = txtbtn1.getHeight()+app.diptopixels(10);
				}
	    
	    	    if (vt.isAlive()) {
	    	        //noinspection deprecation
	    	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    	            vt.removeOnGlobalLayoutListener(this);
	    	        else
	    	            vt.removeGlobalOnLayoutListener(this);
	    	    }
	    	}
	    };
	    vt.addOnGlobalLayoutListener(layoutListener);
	}
	
	@Override
	public void onPause() {
	  super.onPause();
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
	    // Destroy the AdView.
	    adView.destroy();
	    uiHelper.onDestroy();
	    // Disposing and then clearing mHelper is what makes every billing listener return early
	    // after destruction.
	    if (mHelper != null) 
        {
            try {
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {}
        }
        mHelper = null;
	  }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		//Remove the translate option if the language is ro   	    
		String deflang = java.util.Locale.getDefault().getLanguage();
	    // Translation is not offered when the device language is Romanian.
	    if(deflang.equals("ro"))
	    {
	    	menu.removeItem(R.id.action_translate);
	    }
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.karmic_detail, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
        	case R.id.action_translate:
        		translatethis();
        			break;
        	case R.id.action_share:
        		sharethis();
        			break;
        	// Any other item, including the home/up arrow, closes the activity.
        	default:
        		kill_activity();
        			break;
        }
        return true;
    }
	
	private int getScreenOrientation()
	{
	    return getResources().getConfiguration().orientation;
	}
	
	/**
	 * A screen whose layout size is large or xlarge counts as a tablet.
	 */
	public boolean isTablet(Context context) {
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}

	public void go_zoom(View view)
	{
		String file_picture_zoom = filename+String.valueOf(CompPartId)+".png";
		SharedPreferences prefs = this.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		// ZoomPicture reads the file name from this preference; commit writes it synchronously, so
		// it is stored before the next activity starts.
		prefs.edit().putString("file_picture_zoom",file_picture_zoom).commit();
		Intent intent = new Intent(KarmicDetail.this, ZoomPicture.class);
		startActivity(intent);
	}
	
	/**
	 * Makes the whole reading text tappable for unbought readings: a tap opens the purchase web
	 * page with encrypted credentials, then closes this activity; if the account JSON fails, the
	 * tap only closes it.
	 */
	public void notpayed()
	{
		TextView tv1 = (TextView) findViewById(R.id.textView2);	
		tv1.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					JSONObject JSONobj = new JSONObject(msg_account_details);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/compatibility_horoscope-en-13-alg" + app.encryptHm(JSONobj.getString("usr_user")+"|||"+JSONobj.getString("usr_pass")) + ".htm")));
				} catch (JSONException e) {}
				kill_activity();
			}
		});
	}
	
	public void kill_activity()
	{
		finish();
	}
	
	public void translatethis()
    {
    	String[] country_array = getResources().getStringArray(R.array.trans_countries_array);
		String[] country_code_array = getResources().getStringArray(R.array.trans_countries_codes_array);
		
		DialogFragment newFragment = new TranslateList();
		((TranslateList) newFragment).setList(country_array,this,"KarmicDetail",country_code_array);
		newFragment.show(getFragmentManager(), "TranslateList");
    }
	
	public void sharethis()
    {	
		String[] sharenames;
		
    	// A bought reading can go to email or copy, plus Facebook when app.checkFB() allows; an
    	// unbought one can only go to Facebook.
    	if(cumparat)
		{
    		if(app.checkFB())
    		{
    			sharenames = new String[] {getString(R.string.action_share_fb),getString(R.string.action_share_email),getString(R.string.action_share_copy)};
    		}else
    		{
    			sharenames = new String[] {getString(R.string.action_share_email),getString(R.string.action_share_copy)};
    		}
		}else
		{
			sharenames = new String[] {getString(R.string.action_share_fb)};			
		}
		
		DialogFragment newFragment = new ShareList();
		((ShareList) newFragment).setList(sharenames,this,"KarmicDetail", getString(R.string.title_activity_karmic_detail),Html.fromHtml(CompHoroscope).toString());
		newFragment.show(getFragmentManager(), "ShareList");
    }
	
	public void shareFB()
    {
		TextView tv = (TextView) findViewById(R.id.textView1);
		// For an unbought reading the field is cleared, so the description is empty and later
		// shares also see an empty text.
		if(!cumparat){CompHoroscope="";}
		
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
		.setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
		.setPicture(urlimg)
		.setCaption(Html.fromHtml(tv.getText().toString()).toString())
		.setDescription(Html.fromHtml(CompHoroscope).toString().substring(0, Math.min(1000, Html.fromHtml(CompHoroscope).toString().length()))) 
		.build();

		uiHelper.trackPendingDialogCall(shareDialog.present());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to the Facebook helper and then to the billing helper; when billing
        // does not claim the result, the superclass is called a second time.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {}

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {}
        });
        
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any exception from the Facebook helper while saving state is ignored.
        try {uiHelper.onSaveInstanceState(outState);} catch (Exception e) {}        
    }
	
    /**
     * Background of the pay button: starts 1x1 px and faded to alpha 0.3; the real size comes from
     * showGooglePayButton and the layout listener.
     */
    private View setbtnviewprop(View view, int viewId)
  	{
  		view.setBackgroundResource(R.layout.rounded_rectangle);
  		view.setId(viewId);
  		view.setX(5);
  		view.setAlpha((float) 0.3);
  		view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));		
  	
  		return view;
  	}   
      
    /**
     * Label of the pay button, dark blue serif text at fontbuttons size, centred.
     */
    private TextView settxtviewprop(TextView tv, int viewId, int stringId)
  	{
      	tv.setX(10);
      	tv.setId(viewId);
      	tv.setTextColor(Color.parseColor("#081379"));
      	tv.setText(getString(stringId));
      	tv.setTextSize(fontbuttons);
      	tv.setGravity(Gravity.CENTER);
      	tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      	tv.setTypeface(Typeface.SERIF);
      	
      	return tv;
  	}	
	
	private void showGooglePayButton()
	{	
		// Built only after a successful inventory query found an unowned product and no billing
		// error occurred; the download result and the inventory callback both call this, so
		// whichever finishes second gets past the guard.
		if(astrologyPurchaseFinishConnect && !astrologyPurchaseerror)
		{
			//Create a View to use as a button
			RelativeLayout sv = (RelativeLayout)findViewById(R.id.scrolllistmain1);
			
			View backbtn1 = new View(getApplicationContext());
			backbtn1 = setbtnviewprop(backbtn1, 99701);
			sv.addView(backbtn1);
			View bkbtn1 = findViewById(99701);
			bkbtn1.setX(20);
			// Width is the parent width less 40 px with x at 20, leaving 20 px on each side; the
			// 60 px height is replaced by the layout listener.
			bkbtn1.getLayoutParams().width = sv.getWidth()-40; 
			bkbtn1.getLayoutParams().height = 60;
			bkbtn1.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View view) 
                {
                	onBuyHoroscope();
                }
            });
			
			// Gives press feedback by raising alpha to 1.0 while pressed and dropping it back on
			// release or when the finger leaves; returning false lets the click listener still
			// fire.
			bkbtn1.setOnTouchListener(new View.OnTouchListener() {
		        @SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) 
		        {	
		        	if (event.getAction() == MotionEvent.ACTION_DOWN)
		            {
		        		bkbtn1.setAlpha((float)1.0);
		        		rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		        	}
		        	if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains((int)event.getX(), (int)event.getY()))
		            {
		        		bkbtn1.setAlpha((float)0.3);
		        	}
		        	if (event.getAction() == MotionEvent.ACTION_UP) 
		            {
		        		bkbtn1.setAlpha((float)0.3);
		            }
		            return false;  
		        }  
		    });
			
			TextView textbtn1 = new TextView(getApplicationContext());
	        textbtn1 = settxtviewprop(textbtn1, 99751, R.string.button_pay_google);
	        sv.addView(textbtn1);
	        TextView txtbtn1 = (TextView)findViewById(99751);
	        // Label spans the full parent width so its centred text lines up over the background
	        // view.
	        txtbtn1.getLayoutParams().width = sv.getWidth();
	        txtbtn1.setGravity(Gravity.CENTER);
		}
	}
   
    /**
     * Serves both the reading request and the purchase confirmation; the "name" field of the JSON
     * reply picks which branch handles it.
     */
    private class DownloadWebpageText extends AsyncTask<String, Integer, String> 
	{
      public Context mainctx;
      
      @Override
      protected String doInBackground(String... urls) {
      // params comes from the execute() call: params[0] is the url.
           String s="Error404";
        try 
        {
              s = app.downloadUrl(urls[0]);                       
        } catch (IOException e) {
        }
          return s;
      }	      
      // onPostExecute displays the results of the AsyncTask.
      	@Override
      	protected void onPostExecute(String result) 
      	{
      		DialogFragment newFragment = new ErrorDialog();
      		// The sentinel literal means the download failed, so the no-internet dialog is shown.
      		if (result == "Error404") 
      		{
      			((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet)); 
      			newFragment.show(getFragmentManager(), "errorform");
      		}else 
      		{
      			try 
      			{
      				JSONObject JSONobj = new JSONObject(result);
      				if(JSONobj.getString("name").equals("getKarmText"))
      				{
      					// "DA" marks a bought reading: four aspect sections are built, each a bold
      					// title followed by pairs of bold subtitle and description taken by index
      					// from two parallel arrays, ending with the underlined overall result; a
      					// section with 3 subtitles adds 3 pairs.
      					if(JSONobj.getString("cumparat").equals("DA"))
      					{
      						CompHoroscope="<p style='text-align:justify'>";
    						
      						CompHoroscope=CompHoroscope+"<b>"+JSONobj.getString("aspects_1_title")+"</b><br /><br />";
      						JSONArray P1arr_title = JSONobj.getJSONArray("aspects_1_desc_title");
      						JSONArray P1arr_desc = JSONobj.getJSONArray("aspects_1_desc");
      						for (int j=0;j<P1arr_title.length();j++)
      						{
      							CompHoroscope=CompHoroscope+"<b>"+P1arr_title.getString(j)+"</b><br />"+P1arr_desc.getString(j)+"<br /><br />";
      						}	
      						
      						CompHoroscope=CompHoroscope+"<b>"+JSONobj.getString("aspects_2_title")+"</b><br /><br />";
      						JSONArray P2arr_title = JSONobj.getJSONArray("aspects_2_desc_title");
      						JSONArray P2arr_desc = JSONobj.getJSONArray("aspects_2_desc");
      						for (int j=0;j<P2arr_title.length();j++)
      						{
      							CompHoroscope=CompHoroscope+"<b>"+P2arr_title.getString(j)+"</b><br />"+P2arr_desc.getString(j)+"<br /><br />";
      						}
      						
      						CompHoroscope=CompHoroscope+"<b>"+JSONobj.getString("aspects_3_title")+"</b><br /><br />";
      						JSONArray P3arr_title = JSONobj.getJSONArray("aspects_3_desc_title");
      						JSONArray P3arr_desc = JSONobj.getJSONArray("aspects_3_desc");
      						for (int j=0;j<P3arr_title.length();j++)
      						{
      							CompHoroscope=CompHoroscope+"<b>"+P3arr_title.getString(j)+"</b><br />"+P3arr_desc.getString(j)+"<br /><br />";
      						}
      						
      						CompHoroscope=CompHoroscope+"<b>"+JSONobj.getString("aspects_4_title")+"</b><br /><br />";
      						JSONArray P4arr_title = JSONobj.getJSONArray("aspects_4_desc_title");
      						JSONArray P4arr_desc = JSONobj.getJSONArray("aspects_4_desc");
      						for (int j=0;j<P4arr_title.length();j++)
      						{
      							CompHoroscope=CompHoroscope+"<b>"+P4arr_title.getString(j)+"</b><br />"+P4arr_desc.getString(j)+"<br /><br />";
      						}
      						
      						CompHoroscope=CompHoroscope+"<b><u>"+JSONobj.getString("aspects_result")+"</u></b><br /><br />";
      						
      						CompHoroscope=CompHoroscope+"</p><br /><br /><br />";
      						cumparat=true;
      						cumparatChecked=true;
      					}else
      					{    						
      						// Unbought reading: centred prompt, then the pay button attempt and
      						// the tap-to-web handler.
      						CompHoroscope="<p style='text-align:center'><b>"+getString(R.string.comp_link_text)+"</b></p><br /><br /><br />";						
      						((TextView)findViewById(R.id.textView2)).setGravity(Gravity.CENTER);
      						cumparat=false;
      						cumparatChecked=true;
      						showGooglePayButton();
      						notpayed();
      					}				
      					
      					TextView tv = (TextView) findViewById(R.id.textView2);
      					tv.setText(Html.fromHtml(CompHoroscope));
      					
      					ProgressBar pb2 = (ProgressBar)findViewById(R.id.progressBar2);
      					pb2.setAlpha(0);
      					
      					// Both the bought reading and the unbought prompt are cached under the
      					// same key scheme that onCreate reads.
      					SharedPreferences prefs = mainctx.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
      					if(!GoogleLangTrans.equals("") && !GoogleLangTrans.equals("en"))
      					{
      				    	prefs.edit().putString("msg_karm_horoscope"+CompPartId+"_"+GoogleLangTrans, CompHoroscope).commit();
      					}else
      					{
      					    prefs.edit().putString("msg_karm_horoscope"+CompPartId, CompHoroscope).commit();
      					}
      				}
      				if(JSONobj.getString("name").equals("buyCompAnd"))
					{
			    		// "OK" means the server recorded the purchase; finishing and restarting
			    		// with the same intent runs onCreate again to load the reading.
			    		if(JSONobj.getString("error").equals("OK"))
						{
			    			finish();
					        startActivity(getIntent());
						}else
						{
							((ErrorDialog) newFragment).setmesaj(getString(R.string.error_buy)); 
							newFragment.show(getFragmentManager(), "errorform");
						}
					}
      				
      			} catch (JSONException e) {}
      		}
      	}
      
      public void setCtx(Context ctx)
      {
    	  mainctx=ctx;
      }
	}
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) 
            {
            	astrologyPurchaseerror = true;
            }
            else
            {
            	// Looks up compatibility_1 to compatibility_10 in order; at the first unowned one
            	// its number is kept and i is set to 999 to end the loop. Owning products 1 and 2
            	// but not 3 gives astrologyPurchaseNo 3; owning all ten leaves 999 and no button.
            	for(int i=1;i<11;i++)
            	{
            		astrologyPurchase[i-1] = inventory.getPurchase("compatibility_"+String.valueOf(i));
            		if(astrologyPurchase[i-1]==null && astrologyPurchaseNo == 999)
            		{
            			astrologyPurchaseNo = i;
            			i=999;
            		}
            	}           	
            	
            	// Only a found product number enables the pay button.
            	if(astrologyPurchaseNo < 11)
            	{
            		astrologyPurchaseFinishConnect = true;
            	}
            	
            	// Builds the button here when the download already reported an unbought reading
            	// before the inventory arrived.
            	if(cumparatChecked && !cumparat)
            	{
            		showGooglePayButton();
            	}            	
            }
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {        
            if (mHelper == null) return;

            // A failed or cancelled purchase brings the hidden pay button back.
            if (result.isFailure()) 
            {
            	setWaitScreen(false);
                return;
            }      
            if (!verifyDeveloperPayload(purchase)) 
            {
            	setWaitScreen(false);
                return;
            }
            
            // Only the product launched by onBuyHoroscope is consumed; with Google Play billing,
            // consuming lets that product be bought again.
            if(purchase.getSku().equals("compatibility_"+String.valueOf(astrologyPurchaseNo)))
            {
            	try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabAsyncInProgressException e)    {}
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
           
            if (mHelper == null) return;

            // After a successful consume the server is told of the purchase, with product code
            // "AND-C" plus the product number; its reply reaches the buyCompAnd branch of
            // onPostExecute.
            if (result.isSuccess()) 
            {
            	try {
            		JSONObject JSONobj = new JSONObject(msg_account_details);	
            		
            		stringUrl = getString(R.string.app_domain) + getString(R.string.app_file) + "?p=" + 
            			app.encryptHm("buyCompAnd##"+JSONobj.getString("usr_id")+"##"+String.valueOf(CompPartId)+"##"+"AND-C"+String.valueOf(astrologyPurchaseNo));
            		
            	} catch (JSONException e) {}
            	new DownloadWebpageText().execute(stringUrl);
            }
            // The pay button is shown again whether or not the consume succeeded.
            setWaitScreen(false);
        }
    };
    
    boolean verifyDeveloperPayload(Purchase purchase) {

        // Every purchase passes this check, as it always returns true.
        return true;
    }
    
    public void onBuyHoroscope() 
    {
    	setWaitScreen(true);
    	// Payload is the user id, a dash and the partner id, such as "42-7"; if the account JSON
    	// fails it starts with "null". The partner id is also the request code.
    	String payload = null;
		try {
			payload = (new JSONObject(msg_account_details)).getString("usr_id");
		} catch (JSONException e) {}
		payload = payload+"-"+String.valueOf(CompPartId);
        try {
			mHelper.launchPurchaseFlow(this, "compatibility_"+String.valueOf(astrologyPurchaseNo), CompPartId,
			        mPurchaseFinishedListener, payload);
		} catch (IabAsyncInProgressException e) {}
    }
    
    void setWaitScreen(boolean set) 
    {
        // Hides both pay button views while a purchase is in progress and shows them again
        // afterwards; they are found by their fixed ids 99751 and 99701.
        findViewById(99751).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(99701).setVisibility(set ? View.GONE : View.VISIBLE);
    }
}
