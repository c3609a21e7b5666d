/*
 * Shows the daily horoscope for a date the user picks, and lets them schedule a repeating
 * background check and share or translate the text. onCreate builds the screen, and the date
 * label's text watcher drives all loading. Each date change first looks for a cached JSON entry in
 * SharedPreferences, keyed by date and translation language. If there is none, DownloadWebpageText
 * fetches it, caches it and renders it. The rendered HTML is kept in DailyHoroscopeHtml, which
 * sharethis and shareFB later read, so sharing depends on a date having been loaded first. Banner
 * and interstitial ads and the Facebook UI helper are tied to the activity lifecycle.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astrology.signsbystars.com.daily.service.CheckService;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that renders one day's percentages and aspects text. Fields set in onCreate are shared
 * with the text watcher, the menu actions and the download task.
 */
public class DailyHoroscope extends Activity {
	 private SharedPreferences prefs;
	 private ImageView imgbg;
	 private com.google.android.gms.ads.AdView adView;
	 private InterstitialAd interstitial;
	 private MyApp app;
	 /**
	  * Date currently shown, as "M/D/Y", taken from the date label's text. It is used to build
	  * cache keys, the download request and the share text.
	  */
	 private String datestr;
	 /**
	  * Last rendered HTML. It starts with an italic duration paragraph that the share methods
	  * strip out by exact string match.
	  */
	 private String DailyHoroscopeHtml;
	 /**
	  * Progress indicator, shown and hidden through alpha (1 or 0) rather than visibility.
	  */
	 private ProgressBar pbt;
	 /**
	  * Raw account JSON from preferences. Its usr_user and usr_pass fields go into the download
	  * request.
	  */
	 private String msg_account_details;
	 /**
	  * Holds the string "true" or "false", not a boolean; the checkbox state is restored by
	  * comparing against "true".
	  */
	 public String msg_service_run;
	 private String msg_service_run_time;
	 /**
	  * Text size chosen in onCreate: 22 on large or xlarge screens, otherwise 18.
	  */
	 public float fontbuttons;
	 // The layout listener is never removed (its observer, taken before attaching, is dead by then),
	 // so it stops after 20 passes, as in Account.
	 private int afterLoadTogled = 0;
	 /**
	  * Facebook UI helper; every lifecycle callback below forwards to it so share dialog results
	  * can be delivered.
	  */
	 private UiLifecycleHelper uiHelper;
	 private String stringUrl;
	 /**
	  * Translation language code used as a cache-key suffix and request field. Empty or missing is
	  * normalised to "en", which means no suffix.
	  */
	 private String GoogleLangTrans;
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_daily_horoscope);

			getActionBar().setDisplayHomeAsUpEnabled(true);
	        
	        uiHelper = new UiLifecycleHelper(this, null);
	        uiHelper.onCreate(savedInstanceState);
	        
	        
	        	//TELEPHONE
		    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    	// SIM country ISO code, upper-cased with a fixed locale so the "RO" comparison
		    	// does not depend on the device locale; an empty code falls back to "US".
		    	String countryCode = tm.getSimCountryIso();
		    	countryCode = countryCode.toUpperCase(Locale.US);
		    	if(countryCode.equals("")){ countryCode = "US";}
	    	
	    	//AD MOB
	        adView = new com.google.android.gms.ads.AdView(this);
			// Smart banner pinned to the bottom of the root RelativeLayout. The extras bundle
			// passes colour settings from string resources to the ad network.
			adView.setAdUnitId(getString(R.string.addid));
			adView.setAdSize(AdSize.SMART_BANNER);
			RelativeLayout layoutv = (RelativeLayout)findViewById(R.id.dailyrelative);
			RelativeLayout.LayoutParams paramsv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.dailyrelative);
			adView.setLayoutParams(paramsv);
			layoutv.addView(adView);
			Bundle extras = new Bundle();
			extras.putString("color_bg", getString(R.string.addb1));
			extras.putString("color_bg_top", getString(R.string.addb2));
			extras.putString("color_border", getString(R.string.addb3));
			extras.putString("color_link", getString(R.string.addt1));
			extras.putString("color_text", getString(R.string.addt2));
			extras.putString("color_url", getString(R.string.addt3));
			AdMobExtras adextras = new AdMobExtras(extras);
			// Emulator and the device ids from resources are registered as test devices, so those
			// devices get test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.phoneid)).addTestDevice(getString(R.string.tabletid)).addTestDevice(getString(R.string.tabletid2)).addNetworkExtras(adextras).build();
			adView.loadAd(adRequest);
			

			
	            // Create the interstitial.
	            interstitial = new InterstitialAd(this);
	            // The interstitial is loaded here but only shown later by displayInterstitial,
	            // from onPause or the up/back menu path.
	            interstitial.setAdUnitId(getString(R.string.inter_addid));
	            // Create ad request.
	            AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.phoneid)).addTestDevice(getString(R.string.tabletid)).addTestDevice(getString(R.string.tabletid2)).addNetworkExtras(adextras).build();
	            // Begin loading your interstitial.
	            interstitial.loadAd(adRequestInter);
			
	        
	        
	        prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE); 
	        app = (MyApp)getApplication();
	        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID); 


	    	// Switches the app language to Romanian for Romanian SIMs, except on the one device
	    	// whose Android id matches the string resource.
	    	if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))){
	    		app.changeLang("ro");
	    	}
	        
	        
	        
	        
	        // Removes older cached daily entries before any lookup in the text watcher below.
	        app.deleteOldDaily(prefs);
	        
	        msg_service_run = prefs.getString("msg_service_run", "");
	        CheckBox cb = (CheckBox)findViewById(R.id.checkService);
	        if(msg_service_run.equals("true")){cb.setChecked(true);}else{cb.setChecked(false);}

	        imgbg = (ImageView)findViewById(R.id.backimage);
	        
	        if(isTablet(this.getApplicationContext())==true){fontbuttons=22;}else{fontbuttons=18;}
	        
	        
	        // Background image differs by orientation: true is passed for portrait, false for
	        // landscape, and both are stretched with FIT_XY.
	        if(getScreenOrientation()== Configuration.ORIENTATION_LANDSCAPE)
			{
				   app.loadBackground(false, imgbg);
				   imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			else
			{
				   app.loadBackground(true, imgbg);
				   imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
			}

		    msg_account_details = prefs.getString("msg_account_details", "");
	        msg_service_run_time = prefs.getString("msg_service_run_time", "");
		    GoogleLangTrans = prefs.getString("lang_google_trans", "");
		    if(GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")){GoogleLangTrans="en";}


	        TextView dailyhr = (TextView)findViewById(R.id.datePick);
	        TextView timehr = (TextView)findViewById(R.id.timePick);

	        // With no saved run time, a random time is shown instead. Minutes are
	        // round(random*3)*15, so 0, 15, 30 or 45, with 0 and 45 half as likely because
	        // rounding gives them half-width ranges; random 0.4 gives 1.2, then 1, then "15".
	        // Hours are round(random*4+9), so 9 to 13, and 9 is zero-padded to "09".
	        if(msg_service_run_time.equals("")){
	        	int minut = (int) (Math.round(Math.random() * 3)*15);
				 String Smin;
				 if(minut<10){Smin = "0"+minut;}else{Smin=""+minut;}
				 
			     int ora = (int) Math.round(Math.random() *4+9);
			      String Sora;
			      if(ora<10){Sora="0"+ora;}else{Sora=""+ora;};
	        	timehr.setText(Sora + ":" + Smin);
	        }else{
	        	timehr.setText(msg_service_run_time);
	        }
	        
	        pbt = (ProgressBar)findViewById(R.id.progressBar2);

	        pbt.setAlpha(0);
	        
	        
	        // Only onTextChanged does work: every change of the date label, whether from the
	        // setText below or from the date picker, looks up or downloads that date's horoscope.
	        dailyhr.addTextChangedListener(new TextWatcher(){

	            @Override
	            public void afterTextChanged(Editable arg0) {

	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start,
	                    int count, int after) {
	       
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start,
	                    int before, int count) {
	            
	     
	    	    	// The label shows "M - D - Y". It becomes "M/D/Y" for the request and "M-D-Y"
	    	    	// inside the cache key "msg_daily_M-D-Y", plus "_lang" when a translation
	    	    	// language is set.
	    	    	datestr = s.toString();
	    	    	datestr=datestr.replace(" - ", "/");
	    	    	
	    	    	
	    	    	   String DailyHoroscope;
	    	    	   
		    	    	  if(GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")){
	 	    	    	   DailyHoroscope = prefs.getString("msg_daily_" + datestr.replace("/", "-"),"");
		    	    	  }else{
		    	          DailyHoroscope = prefs.getString("msg_daily_" + datestr.replace("/", "-") + "_" + GoogleLangTrans,"");
		    	       }
		    	        
		    	        
		    	       // The indicator is shown for every lookup; the local-data branch and the
		    	       // download callback hide it again.
		    	       pbt.setAlpha(1);
	    	    	
	    	    	        		    	        
	  			  TextView tv = (TextView)findViewById(R.id.textView2);
	    	    	  // Old text is cleared at once so a previous date's horoscope is not left
	    	    	  // visible while a download runs.
	    	    	  tv.setText("");
	    	    	  
			    // Cached values shorter than 20 characters are treated as missing, so an empty
			    // string or a short error reply leads to a fresh download.
			    if(DailyHoroscope.length()<20){   	       
			    	
					try {	        
		    	    	JSONObject JSONobj = new JSONObject(msg_account_details);
					           	// The request passes one "p" query parameter: encryptHm applied to
					           	// "getDailyText##user##pass##M/D/Y##lang", with fields taken from
					           	// the account JSON.
					           	stringUrl = getString(R.string.app_domain) + getString(R.string.app_file) + "?p=" + app.encryptHm("getDailyText##" + JSONobj.getString("usr_user") + "##" + JSONobj.getString("usr_pass") + "##" +  datestr + "##" + GoogleLangTrans );
					} catch (JSONException e) {
					} 
				       
				             
					   if(app.getNetworkActivity()==1){
			  					//Int 1 means Connection;
			  					new DownloadWebpageText().execute(stringUrl);
			  			    }else{
			  			    	DialogFragment newFragment = new ErrorDialog();
					        	((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
					        	newFragment.show(getFragmentManager(), "errorform");
				        				        
			  			    }     
	        }else{  
	        	
	        	//DATA EXISTS LOCAL
	        	
				    try {
		    	    pbt.setAlpha(0);
				    // The cached JSON is rendered the same way as in
				    // DownloadWebpageText.onPostExecute; keep both in step when changing the
				    // markup or field names.
				    JSONObject JSONobj = new JSONObject(DailyHoroscope);       
					String  	LoveName = "Love";
					String		MoneyName= "Money";
					String		HealthName = "Health";
					String		CareerName = "Career";
			
					            	                		
										// Category labels stay the English defaults unless
										// pctdragoste_nume is non-empty; then all four labels come
										// from the JSON, even if the other three are empty.
										if(!JSONobj.optString("pctdragoste_nume").equals("")){
											LoveName = JSONobj.optString("pctdragoste_nume");
											MoneyName= JSONobj.optString("pctbani_nume");
											HealthName = JSONobj.optString("pctsanatate_nume");
											CareerName = JSONobj.optString("pctcariera_nume");
										}

					  
												  DailyHoroscopeHtml = "<p style='text-align:justify'><i>" + getString(R.string.daily_aspects_duration) + "</i></p>";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<p style='text-align:justify'>";
					 			    	          DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + LoveName + ": " + JSONobj.getString("pctdragoste") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + MoneyName + ": " + JSONobj.getString("pctbani") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + HealthName + ": " + JSONobj.getString("pctsanatate") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + CareerName + ": " + JSONobj.getString("pctcariera") + " %</b><br /><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + JSONobj.getString("aspects") + "<br /><br />";
					    
					} catch (JSONException e) {
					   
					} 
							   // The closing paragraph and trailing breaks are added after the
							   // try, so they are appended even when parsing throws.
							   DailyHoroscopeHtml = DailyHoroscopeHtml + "</p><br /><br /><br />";
							   tv.setText(Html.fromHtml(DailyHoroscopeHtml));				      
	        }
	            }
	            
	            
	            
	            
	        });
	        
	        
            Calendar cl = Calendar.getInstance();
	        // Month is zero-based in Calendar, hence +1. For example, month index 4 and day 9 show
	        // as "5 - 9 - " followed by the year, matching the " - " format the watcher expects.
	        dailyhr.setText((cl.get(Calendar.MONTH) + 1) + " - " + cl.get(Calendar.DAY_OF_MONTH) + " - " + cl.get(Calendar.YEAR)) ;
	  			    
	        RelativeLayout sv = (RelativeLayout)findViewById(R.id.scrolllistmain1);
	        View backbtn1 = new View(getApplicationContext());
	  	    // A 1x1 view with fixed id 99706 becomes the highlight behind the date label. It is
	  	    // found again by that id, and onGlobalLayout sizes it once real dimensions exist.
	  	    backbtn1 = setbtnviewprop(backbtn1, 99706);
	  	    sv.addView(backbtn1);
	        
		    final View bkbtn1 = findViewById(99706);  
		    
		    bkbtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	    	        showDatePickerDialog(bkbtn1);
		        }
		    });
		  
		    
		    // Touching either the highlight or its label raises the highlight's alpha to 1 on down
		    // and drops it to 0.3 on up or cancel. Returning false lets the click listener still
		    // receive the event.
		    bkbtn1.setOnTouchListener(new View.OnTouchListener() {
		    	@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) { 
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	bkbtn1.setAlpha(1.0f);
	                     }else if (event.getAction() == MotionEvent.ACTION_UP) {
		                	 bkbtn1.setAlpha(0.3f); 
	                     }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	 bkbtn1.setAlpha(0.3f); 
	                     }
					return false;
		        }
		    });
		    
		    
		    dailyhr.setOnTouchListener(new View.OnTouchListener() {
		    	@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) { 
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	bkbtn1.setAlpha(1.0f);
	                     }else if (event.getAction() == MotionEvent.ACTION_UP) {
		                	 bkbtn1.setAlpha(0.3f); 
	                     }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	 bkbtn1.setAlpha(0.3f); 
	                     }
					return false;
		        }
		    });
	        
	        
	        
	        
	        View backbtn2 = new View(getApplicationContext());
	  	    // Second highlight, id 99707, behind the time label; tapping it opens the time picker.
	  	    backbtn2 = setbtnviewprop(backbtn2, 99707);
	  	    sv.addView(backbtn2);
	        
		    final View bkbtn2 = findViewById(99707);  
		    
		    bkbtn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    	showTimePickerDialog(bkbtn2);
				  
		        }
		    });
		    
		    

		    bkbtn2.setOnTouchListener(new View.OnTouchListener() {
		    	@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) { 
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	bkbtn2.setAlpha(1.0f);
	                     }else if (event.getAction() == MotionEvent.ACTION_UP) {
		                	 bkbtn2.setAlpha(0.3f); 
	                     }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	 bkbtn2.setAlpha(0.3f); 
	                     }
					return false;
		        }
		    });
		    
		    timehr.setOnTouchListener(new View.OnTouchListener() {
		    	@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) { 
		                if (event.getAction() == MotionEvent.ACTION_DOWN) {
		                	bkbtn2.setAlpha(1.0f);
	                     }else if (event.getAction() == MotionEvent.ACTION_UP) {
		                	 bkbtn2.setAlpha(0.3f); 
	                     }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		                	 bkbtn2.setAlpha(0.3f); 
	                     }
					return false;
		        }
		    });
		    
		    
		    // Sizing must wait for layout because the labels' getHeight and getWidth return 0
		    // before the first pass.
		    final ViewTreeObserver observer= dailyhr.getViewTreeObserver();
		    observer.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener(){
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (afterLoadTogled++ >= 20) return;
				            setlastpropland(bkbtn1,dailyhr, bkbtn1, sv,0,true);
				            setlastpropland1(bkbtn2,timehr, bkbtn2, sv,0,true);
				            
							if(observer.isAlive()){
							// removeOnGlobalLayoutListener exists only from API 16; older versions
							// use the deprecated removeGlobalOnLayoutListener.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								observer.removeOnGlobalLayoutListener(this);
							}else{
								observer.removeGlobalOnLayoutListener(this);
							}
							}
							
					}
				}
		    );
		    
		    
	    }
	    
	    
	    
		  @Override
		  public void onPause(){
				super.onPause();
				adView.pause();
				
				if(!getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE).getString("lang_google_trans_just_put","").equals("yes")){
					displayInterstitial();
				}
				
		        uiHelper.onPause();
		  }
		  
		  
		  @Override
		  public void onResume(){
				super.onResume();
				adView.resume();
		        uiHelper.onResume();
		  }
		  
		  
		  @Override
		  public void onDestroy(){
				super.onDestroy();
				adView.destroy();
		        uiHelper.onDestroy();
		  }		  	
		  
		  // Invoke displayInterstitial() when you are ready to display an interstitial.
		  public void displayInterstitial() {
		    if (interstitial.isLoaded()) {
		    	interstitial.show();
		    }
		  } 
	    
	    
	    

		@Override
		    public boolean onPrepareOptionsMenu (Menu menu)
		    {
		        if(Locale.getDefault().getLanguage().equals("ro")){
		        	menu.removeItem(R.id.action_translate);
		        }
		        return true;
		    }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.daily_horoscope, menu);
	        return true;
	    }
	    
	    
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action bar item clicks here.
	        int id = item.getItemId();

	        // Any item other than share or translate, including the action bar up button, closes
	        // the screen. It shows the interstitial first and starts MainActivity only if
	        // MainActivity.MainActivityActive is false, so an existing instance is not stacked
	        // again.
	        switch(id)
	        {
	        case R.id.action_share:
	        	sharethis();
	            break;
	        case R.id.action_translate:
	            translatethis();
	            break;
	        default:
	        	 displayInterstitial();

	   
			    if(MainActivity.MainActivityActive==false){
			    Intent intent = new Intent(DailyHoroscope.this, MainActivity.class);
	            startActivity(intent);
			    }
	            finish();
	            break;
	        }
	        
	        return true;
	    }
	    
		/**
		 * Prepares a highlight view: rounded background, given id, x offset 5, dim alpha 0.3 and a
		 * 1x1 placeholder size that setlastpropland replaces.
		 */
		private View setbtnviewprop(View v, int idv)
	    {
	    		v.setBackgroundResource(R.layout.rounded_rectangle);
	    		v.setId(idv);
	    		v.setX(5);
	    		v.setAlpha(0.3f);
	    		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1,1);
	    		v.setLayoutParams(lp);
	    	
	    		return v;
	    }
	    
	    
	    /**
	     * Makes highlight v the label's width and 20 px taller, aligned on all four edges to tv.
	     * It then moves v 9 px above the label's y and brings the label to the front so the text
	     * draws over the highlight. The layout params are cast to RelativeLayout.LayoutParams,
	     * which holds only after v has been added to the RelativeLayout.
	     */
	    private void setlastpropland(View v, TextView tv, View v1, RelativeLayout sv,int row,boolean sx)
	    {
	        RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	  	    RelativeLayout.LayoutParams pdvc = (RelativeLayout.LayoutParams)v.getLayoutParams();
	  	    
	  	    int left = 20;
	  	    int top = 0;
	  	    int right = 30;
	  	    int bottom = (-19);
	  	    // Margins for the date highlight: 20 left, 30 right and -19 bottom, letting it extend
	  	    // below the label.
	  	    pdvc.setMargins(left, top, right, bottom);
	  	    
	  	    
	  	    pdvc.height=tv.getHeight()+20;
	  	    pdvc.width=tv.getWidth();
	  	    
	  	    

		    		
	  	  pdvc.addRule(RelativeLayout.ALIGN_LEFT, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_TOP, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_RIGHT, tv.getId());
	      
	  	    
	  	   
	      v.setLayoutParams(pdvc);  
		    		
	 	  
	 	    v.setY(tv.getY()-9);
	        
	        tv.bringToFront();
	    }
	    
	    /**
	     * Same sizing as setlastpropland for the time highlight, with -30 side margins so it
	     * reaches past both edges of the time label.
	     */
	    private void setlastpropland1(View v, TextView tv, View v1, RelativeLayout sv,int row,boolean sx)
	    {
	        RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	  	    RelativeLayout.LayoutParams pdvc = (RelativeLayout.LayoutParams)v.getLayoutParams();
	  	    
	  	    int left = -30;
	  	    int top = 0;
	  	    int right = -30;
	  	    int bottom = (-19);
	  	    pdvc.setMargins(left, top, right, bottom);
	  	    
	  	    
	  	    pdvc.height=tv.getHeight()+20;
	  	    pdvc.width=tv.getWidth();
	  	    
	  	    

		    		
	  	  pdvc.addRule(RelativeLayout.ALIGN_LEFT, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_TOP, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
	      pdvc.addRule(RelativeLayout.ALIGN_RIGHT, tv.getId());
	      
	  	    
	  	   
	      v.setLayoutParams(pdvc);  
		    		
	 	  
	 	    v.setY(tv.getY()-9);
	        
	        tv.bringToFront();
	    }
	    
	    
	    
	    private int getScreenOrientation()
	    {
			return getResources().getConfiguration().orientation;    
		}
	    
	    
	    /**
	     * Tablet test on the screen size bucket: large or xlarge counts as a tablet, while small
	     * and normal do not.
	     */
	    public boolean isTablet(Context context) {
	        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	        return (xlarge || large);
	    }
	    
	    
	    
	    

		  /*CLICK ON TEXTVIEW DATE FUNCTIONS*/
		  public void showDatePickerDialog(View v) {
			    DialogFragment newFragment = new DatePickerFragmentAll();
			    TextView dpp = (TextView)findViewById(R.id.datePick);
			    ((DatePickerFragmentAll) newFragment).setDS(dpp);
			    newFragment.show(getFragmentManager(), "datePicker");
			}
		  
		  /*CLICK ON TEXTVIEW TIME FUNCTIONS*/
		  public void showTimePickerDialog(View v) {
			    DialogFragment newFragment = new TimePickerFragmentDH();
			    newFragment.show(getFragmentManager(), "timePicker");
			}
		  
		  
			/**
			 * Saves the time label's current text as "msg_service_run_time"; onCreate shows this
			 * saved value instead of a random time.
			 */
			public void setTimeRun(){
				TextView timehr = (TextView)findViewById(R.id.timePick);
				prefs.edit().putString("msg_service_run_time", timehr.getText().toString()).commit();
			}
		  
			  
	        /**
	         * Enabling stores "true" and schedules CheckService every 15 minutes, starting 10
	         * seconds from now, with an RTC_WAKEUP alarm that wakes the device. Disabling stores
	         * "false" and cancels it.
	         */
	        public void activateservice(View view) {
	            CheckBox cb = (CheckBox)findViewById(R.id.checkService);
	            if(cb.isChecked()){
	            	prefs.edit().putString("msg_service_run", "true").commit();
	            	      
		          //ACTIVATE THE SERVICE
				  Calendar calendar = Calendar.getInstance();
				  // The same request code 0 and intent make this match any earlier PendingIntent,
				  // so cancel removes the previous alarm before rescheduling and repeated checks
				  // do not stack alarms.
				  PendingIntent pi = PendingIntent.getService(getBaseContext(), 0,
					new Intent(getBaseContext(), CheckService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
				  AlarmManager am = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
				  am.cancel(pi);	
				  am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis()+10000,AlarmManager.INTERVAL_FIFTEEN_MINUTES,pi);
	            
	            
	            }else{
	            prefs.edit().putString("msg_service_run", "false").commit();
	            //DEACTIVATE SERVICE;
				PendingIntent pi = PendingIntent.getService(getBaseContext(), 0,
							new Intent(getBaseContext(), CheckService.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
							am.cancel(pi);
	            }
	        }

		  
	     	/*TRANSLATE FUNCTION*/
	   	 public void translatethis(){
	   		 	// The two arrays are read in parallel, so display name i pairs with language code
	   		 	// i; both resources must keep the same order and length.
	   		 	String[] country_array = getResources().getStringArray(R.array.trans_countries_array);
	   		 	String[] country_code_array = getResources().getStringArray(R.array.trans_countries_codes_array);
	 			DialogFragment newFragment = new TranslateList();
	 			((TranslateList)newFragment).setList(country_array, DailyHoroscope.this, "DailyHoroscope", country_code_array); 
	 		    newFragment.show(getFragmentManager(), "TranslateList");   
	 	    }
		  
		  
	 	  public void sharethis(){
	 		    String[] sharenames;
	 		    // The Facebook option is offered first, and only when checkFB returns true; email
	 		    // and copy are always offered.
	 		    if(app.checkFB()){
	 		    	sharenames = new String[] {
	 						getString(R.string.action_share_fb),
	 						getString(R.string.action_share_email), 
	 						getString(R.string.action_share_copy)
	 		    	};
	 		    }else{
	 		    	sharenames = new String[] {
	 							getString(R.string.action_share_email), 
	 							getString(R.string.action_share_copy)
		 		    };
	 		    }
	 			
	 			DialogFragment newFragment = new ShareList();
	 			((ShareList)newFragment).setList(sharenames, this, "DailyHoroscope", getString(R.string.title_activity_daily_horoscope), getString(R.string.title_activity_daily_horoscope)+ datestr + ": " + Html.fromHtml(DailyHoroscopeHtml.replace("<p style='text-align:justify'><i>"+getString(R.string.daily_aspects_duration)+"</i></p>", "")).toString());
	 			
	 		    newFragment.show(getFragmentManager(), "ShareList");
	 		    
	 	    }
	 	  
	 	  
	 	public void shareFB(){
	 		            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	 							.setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
	 							.setPicture(getString(R.string.fb_post_image_uri))
	 							.setCaption(getString(R.string.startbtn2))
	 							.setDescription(getString(R.string.title_activity_daily_horoscope)+ datestr + ": " + Html.fromHtml(DailyHoroscopeHtml.replace("<p style='text-align:justify'><i>"+getString(R.string.daily_aspects_duration)+"</i></p>", "")).toString())
	 							.build();
	 	            // trackPendingDialogCall lets the helper match the dialog result that arrives
	 	            // in onActivityResult.
	 	            uiHelper.trackPendingDialogCall(shareDialog.present());
	 	        }
	 	
	 	 
	 	 @Override
	 	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 	        super.onActivityResult(requestCode, resultCode, data);

	 	        // Results go to the helper with empty callbacks, so share success and failure are
	 	        // both ignored here.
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
	 	   try
	 	   {
	 	     // Exceptions from the helper while saving state are swallowed so they do not break
	 	     // the activity's own state save.
	 	     uiHelper.onSaveInstanceState(outState);
	 	   }
	 	   catch(Exception e)
	 	   {
	 	   }
	 	}
	 	
	 	
	 	
		/**
		 * Downloads one date's horoscope off the UI thread, then caches and renders it on the UI
		 * thread. It uses datestr and GoogleLangTrans as they are when onPostExecute runs, not
		 * when the request was made.
		 */
		private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
	        @Override
	        protected String doInBackground(String... urls) {
	            // params comes from the execute() call: params[0] is the url.
	        	String Result="Error404";
	            try {
	            	Result = app.downloadUrl(urls[0]);
	            } catch (IOException e) {
	    
	            }
	            return Result;
	        }
	        
	        @Override
	        protected void onPostExecute(String result) {

	        	
        	   if (result == "Error404"){
	   			   DialogFragment newFragment = new ErrorDialog();
	 	           ((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
	 	           newFragment.show(getFragmentManager(), "errorform");
	            
	 	           
	        	}else{
	        		            
				
				try {

				    	    pbt.setAlpha(0);
					
					
			    	    if(GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")){
			        	   // The raw response is cached before parsing, under the same key the
			        	   // text watcher reads. If it is 20 or more characters, returning to this
			        	   // date later uses the cache.
			        	   prefs.edit().putString("msg_daily_" + datestr.replace("/", "-"), result).commit();
			    	    }else{
			        	   prefs.edit().putString("msg_daily_" + datestr.replace("/", "-") + "_" + GoogleLangTrans, result).commit();
			    	    }
			    	    
					    JSONObject JSONobj = new JSONObject(result);              
						

					  
					String  	LoveName = "Love";
					String		MoneyName= "Money";
					String		HealthName = "Health";
					String		CareerName = "Career";
			
					            	                		
										if(!JSONobj.optString("pctdragoste_nume").equals("")){
											LoveName = JSONobj.optString("pctdragoste_nume");
											MoneyName= JSONobj.optString("pctbani_nume");
											HealthName = JSONobj.optString("pctsanatate_nume");
											CareerName = JSONobj.optString("pctcariera_nume");
										}

					  
												  // Builds the same markup as the cached-data branch
												  // in the text watcher: italic duration note, four
												  // bold percentage lines, then the aspects text.
												  DailyHoroscopeHtml = "<p style='text-align:justify'><i>" + getString(R.string.daily_aspects_duration) + "</i></p>";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<p style='text-align:justify'>";
					 			    	          DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + LoveName + ": " + JSONobj.getString("pctdragoste") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + MoneyName + ": " + JSONobj.getString("pctbani") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + HealthName + ": " + JSONobj.getString("pctsanatate") + " %</b><br />";
											      DailyHoroscopeHtml = DailyHoroscopeHtml + "<b>" + CareerName + ": " + JSONobj.getString("pctcariera") + " %</b><br /><br />";
											      if(JSONobj.getString("aspects")!=null){
											      DailyHoroscopeHtml = DailyHoroscopeHtml + JSONobj.getString("aspects") + "<br /><br />";
											      }
					    
					    
					} catch (JSONException e) {
					   
					} 
							   // Closing markup is appended outside the try, after both successful
							   // and failed parsing, before the text is shown in textView2.
							   DailyHoroscopeHtml = DailyHoroscopeHtml + "</p><br /><br /><br />";
							   TextView tv = (TextView)findViewById(R.id.textView2);
							   tv.setText(Html.fromHtml(DailyHoroscopeHtml));
				

				}
	        }
	        
	    }
	 	
	 	
	    
}
