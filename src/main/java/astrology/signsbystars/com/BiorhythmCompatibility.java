/*
 * Shows a biorhythm compatibility screen for the user's birth date and a partner's birth date. The
 * user's date comes from an account JSON in shared preferences, and the partner's is picked in a
 * dialog. onCreate sets up a banner and an interstitial ad, the background, two translucent
 * overlay views that open date pickers over the date text views, and text watchers on those views.
 * Each watcher parses its "month - day - year" text into dpDate or dppDate. Once the partner date
 * exists, setBioText fills and colours four result lines, which the share actions then reuse as
 * text.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BiorhythmCompatibility extends Activity {

	private ImageView imgbg;
	public float fontbuttons;
	// The layout listener is never removed (its observer, taken before attaching, is dead by then),
	// so it stops after 20 passes, as in Account.
	private int afterLoadTogled = 0;
	/**
	 * Application object cast to MyApp; it supplies the language switch, the background loading
	 * and the Facebook availability check used below.
	 */
	private MyApp app;
	/**
	 * Raw JSON string from shared preferences; an empty or unparsable value makes the parse in
	 * onCreate throw, leaving the user's date text blank.
	 */
	private String msg_account_details;
    private  AdView adView;
    private UiLifecycleHelper uiHelper;
    private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biorhythm_compatibility);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
		
		// The SIM country ISO code is upper-cased so it can be compared with "RO" below; an empty
		// code falls back to "US".
		TelephonyManager tm =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        countryCode = countryCode.toUpperCase(Locale.US);
        if(countryCode.equals("")){
        	countryCode ="US";
        }
		
        //loadAD
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.addid));
        adView.setAdSize(AdSize.SMART_BANNER);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.biorelative);


              RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
              // For ALIGN_PARENT_BOTTOM, RelativeLayout treats any nonzero subject as true, so
              // passing this id pins the banner to the bottom of the layout.
              layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.biorelative);
              adView.setLayoutParams(layoutParams);
              layout.addView(adView);

              // These colour strings travel as AdMob network extras, and the same extras object is
              // attached to both the banner request and the interstitial request.
              Bundle bundle = new Bundle();
              bundle.putString("color_bg", getString(R.string.addb1));
              bundle.putString("color_bg_top", getString(R.string.addb2));
              bundle.putString("color_border", getString(R.string.addb3));
              bundle.putString("color_link", getString(R.string.addt1));
              bundle.putString("color_text", getString(R.string.addt2));
              bundle.putString("color_url", getString(R.string.addt3));

              AdMobExtras extras = new AdMobExtras(bundle);

              // Devices listed through addTestDevice receive test ads instead of live ones: the
              // emulator plus three device ids read from resources.
              AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.phoneid)).addTestDevice(getString(R.string.tabletid)).addTestDevice(getString(R.string.tabletid2)).addNetworkExtras(extras).build();
              adView.loadAd(adRequest);

              // Create the interstitial.
              interstitial = new InterstitialAd(this);
              // The interstitial is only loaded here; displayInterstitial shows it later, from
              // onPause or when the screen is closed through the menu.
              interstitial.setAdUnitId(getString(R.string.inter_addid));
              AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(getString(R.string.phoneid)).addTestDevice(getString(R.string.tabletid)).addTestDevice(getString(R.string.tabletid2)).addNetworkExtras(extras).build();
              interstitial.loadAd(adRequestInter);
		
		app = (MyApp) getApplication();
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
		// The language switches to "ro" for a Romanian SIM unless ANDROID_ID matches the device id
		// kept in resources.
		if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))){
			app.changeLang("ro");
		}
		
				
		imgbg = (ImageView) findViewById(R.id.backimage);
		// Large and xlarge screens get 22 for fontbuttons, and all other screens get 18.
		if(isTablet(getApplicationContext())){
			fontbuttons = 22;
		}else{
			fontbuttons = 18;
		}	
		

		// The boolean passed to loadBackground is false in landscape and true in portrait, and
		// either image is stretched with FIT_XY.
		if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			//landscape
			app.loadBackground(false, imgbg);
			imgbg.setScaleType( ImageView.ScaleType.FIT_XY );
		}else{
			//Portrait
			app.loadBackground(true, imgbg);
			imgbg.setScaleType( ImageView.ScaleType.FIT_XY );
		}
		
		//Get prefs	
		SharedPreferences prefs =getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		msg_account_details= prefs.getString("msg_account_details", "");
		
		final TextView dp =   (TextView)findViewById(R.id.datePick);
		final TextView dpp =   (TextView)findViewById(R.id.datePickPart);
		try {			
			// The text is built as "month - day - year", which is exactly the " - " separator the
			// text watchers split on, for example "3 - 14 - 1990".
			JSONObject JSONobj = new JSONObject(msg_account_details);
			dp.setText(JSONobj.getString("usr_month")+" - "+JSONobj.getString("usr_day")+" - "+JSONobj.getString("usr_year"));
		} catch (JSONException e2) {
			 
		}
		
		
		final RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
		final View bkbtn1;
		//Button 1
		View backbtn1 = new View(getApplicationContext());
		backbtn1 = setbtnviewprop(backbtn1,99706);
		sv.addView(backbtn1);
		bkbtn1 = findViewById(99706);
		bkbtn1.setOnClickListener(new View.OnClickListener() {		  
			 @Override
			  public void onClick(View arg0) {
				 showDatePickerDialog(bkbtn1);
		 					  
			  }
		  });
		// Alpha goes to 1 while pressed and back to 0.3 on up or cancel; returning false leaves
		// the event unconsumed, so the click listener still runs.
		bkbtn1.setOnTouchListener(new View.OnTouchListener() {			
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	bkbtn1.setAlpha(1f); 	        	
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	bkbtn1.setAlpha(0.3f); 
		        }
		        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	bkbtn1.setAlpha(0.3f); 
		        }
		        return false;
		    } 
		});		
		// Touches on the user's date text light up overlay 1 as well. setlastpropland brings the
		// text view in front of its overlay.
		dp.setOnTouchListener(new View.OnTouchListener() {			
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	bkbtn1.setAlpha(1f); 	        	
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	bkbtn1.setAlpha(0.3f); 
		        }
		        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	bkbtn1.setAlpha(0.3f); 
		        }
		        return false;
		    } 
		});
		
		
		final View bkbtn2;
		//Button 2
		View backbtn2 = new View(getApplicationContext());
		backbtn2 = setbtnviewprop(backbtn2,99707);
		sv.addView(backbtn2);
		bkbtn2 = findViewById(99707);
		bkbtn2.setOnClickListener(new View.OnClickListener() {		  
			 @Override
			  public void onClick(View arg0) {
				 showDatePickerDialogPart(bkbtn2);
		 					  
			  }
		  });
		bkbtn2.setOnTouchListener(new View.OnTouchListener() {			
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	bkbtn2.setAlpha(1f); 	        	
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	bkbtn2.setAlpha(0.3f); 
		        }
		        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	bkbtn2.setAlpha(0.3f); 
		        }
		        return false;
		    } 
		});		
		dpp.setOnTouchListener(new View.OnTouchListener() {			
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	bkbtn2.setAlpha(1f); 	        	
		        }
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		        	bkbtn2.setAlpha(0.3f); 
		        }
		        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		        	bkbtn2.setAlpha(0.3f); 
		        }
		        return false;
		    } 
		});
		
		final ViewTreeObserver observer = dp.getViewTreeObserver();
		// Widths and heights are 0 until the first layout, so the overlays are sized here. The
		// observer taken here is no longer alive once attached, so the sizing runs in the first
		// 20 passes only.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if (afterLoadTogled++ >= 20) return;
						
						// Each overlay is sized and aligned to its date text view, overlay 1 to
						// the user's date and overlay 2 to the partner's date.
						setlastpropland(bkbtn1, dp,bkbtn1,sv,0,true);
						setlastpropland(bkbtn2, dpp,bkbtn2,sv,0,true);
												
						if (observer.isAlive()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					            observer.removeOnGlobalLayoutListener(this);
					            
					        } else {
					        	observer.removeGlobalOnLayoutListener(this);
					        }
						}
						
					}
		});
		
		
    	// Watches the user's date. Its text was set in onCreate before this watcher was attached,
    	// so that first value never reaches this method.
    	dp.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) { } 
	        public void beforeTextChanged(CharSequence s, int start, 
	        int count, int after) { } 
	        @SuppressLint("SimpleDateFormat")
			public void onTextChanged(CharSequence s, int start, 
	        int before, int count){
	        	
	            // "3 - 14 - 1990" splits into ["3","14","1990"] and gives set(1990, 2, 14),
	            // because Calendar months are zero-based. The time of day stays at the current
	            // time.
	            String[] dp_exploded = s.toString().split(" - ");
	            Calendar startd = Calendar.getInstance();
				startd.set(Integer.valueOf(dp_exploded[2]), Integer.valueOf(dp_exploded[0])-1, Integer.valueOf(dp_exploded[1]));
				dpDate = startd.getTime();
				 // Results are only computed once a partner date has been entered.
				 if(dppdateSet){
			        	setBioText(dpDate, dppDate);
			        }
	        }
    	});
	    	
    	dpp.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) { } 
	        public void beforeTextChanged(CharSequence s, int start, 
	        int count, int after) { } 
	        @SuppressLint("SimpleDateFormat")
			public void onTextChanged(CharSequence s, int start, 
	        int before, int count){
	        	// Marks the partner date as present before parsing, so the check below lets
	        	// setBioText run.
	        	dppdateSet = true;
	        	
	        	// While dpdateSet is false, the user's date is re-read from dp's text. This fills
	        	// dpDate even though dp's own watcher missed the value set in onCreate.
	        	if(!dpdateSet){
	        		String[] dp_exploded = dp.getText().toString().split(" - ");
		            Calendar startd = Calendar.getInstance();
					startd.set(Integer.valueOf(dp_exploded[2]), Integer.valueOf(dp_exploded[0])-1, Integer.valueOf(dp_exploded[1]));
					dpDate = startd.getTime();
	        	}
	        	String[] dpp_exploded = s.toString().split(" - ");
	            Calendar startd = Calendar.getInstance();
				startd.set(Integer.valueOf(dpp_exploded[2]), Integer.valueOf(dpp_exploded[0])-1, Integer.valueOf(dpp_exploded[1]));
				dppDate = startd.getTime();
				if(dppdateSet){
		        	setBioText(dpDate, dppDate);
		        }
	        }
    	});
		
		
		
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Pausing, including leaving the screen, shows the interstitial if it has finished
	    // loading.
	    displayInterstitial();
	    uiHelper.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	

    /**
     * Does nothing when the interstitial has not loaded yet, so it can be called from several
     * places.
     */
    public void displayInterstitial() {
      // If the interstitial is loaded, show it.
      if (interstitial.isLoaded()) {
        interstitial.show();
      }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.biorhythm_compatibility, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than share (e.g. Home/Up) closes the screen.
		int id = item.getItemId();
		
		// The share item opens the share chooser. Every other item shows the interstitial if ready
		// and then finishes the activity.
		switch (id) {
		case R.id.action_share:
			sharethis();
			break;
		default:
			displayInterstitial();
			finish();
			break;
		}

		
		return true;
	}
	
	private int getScreenOrientation()
	{

	    return getResources().getConfiguration().orientation;

	}	
	
	public boolean isTablet(Context context) {
	    // Large and xlarge screens both count as tablets.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	//Date
		public void showDatePickerDialog(View v) {
		    // The picker fragment gets its target text view through setDS. The chosen date lands
		    // in that view, which triggers the matching text watcher.
		    DialogFragment newFragment = new DatePickerFragmentAll();
		    TextView dpp =   (TextView)findViewById(R.id.datePick);
			((DatePickerFragmentAll) newFragment).setDS(dpp);
		    newFragment.show(getFragmentManager(), "datePicker");
		}
		
		public void showDatePickerDialogPart(View v) {
		    DialogFragment newFragment = new DatePickerFragmentAll();
		    TextView dpp =   (TextView)findViewById(R.id.datePickPart);
			((DatePickerFragmentAll) newFragment).setDS(dpp);
		    // Same as showDatePickerDialog, but it targets the partner date view and uses its own
		    // fragment tag.
		    newFragment.show(getFragmentManager(), "datePickPart");
		}
		
		//Set button property
				private View setbtnviewprop(View v,int idv){
					
					
					// Gives the overlay a rounded background, its fixed id, a small x offset and
					// 0.3 alpha. Its real size is set later in setlastpropland.
					v.setBackgroundResource(R.layout.rounded_rectangle);
					v.setId(idv);
					v.setX(5);
		            v.setAlpha(0.3f);
					// A 1x1 placeholder size: widths are unknown before layout, and the layout
					// listener resizes the view afterwards.
					v.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
					return v;
				}
		 
				//Set layout property
				private void setlastpropland(View v,TextView tv,View anchor,RelativeLayout sv,int row,boolean flag){
					android.widget.RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT
										);		
					
						// The cast works because adding the view to the RelativeLayout sv
						// converted its plain ViewGroup.LayoutParams into
						// RelativeLayout.LayoutParams.
						pdvc =  (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
						pdvc.setMargins(20, 0,30, -19);
						// The overlay is 20 px taller than the text view and has the same width,
						// and its four edges are aligned to the text view by id.
						pdvc.height = tv.getHeight()+20;
						pdvc.width = tv.getWidth();
						pdvc.addRule(RelativeLayout.ALIGN_LEFT, tv.getId());
						pdvc.addRule(RelativeLayout.ALIGN_TOP, tv.getId());
						pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, tv.getId());
						pdvc.addRule(RelativeLayout.ALIGN_RIGHT, tv.getId());
						 
						v.setLayoutParams(pdvc);
						// Moves the overlay 9 px above the text view's top so the extra height
						// extends past both the upper and lower edges of the text.
						v.setY(tv.getY()-9);
					
				    // The text view is drawn in front so the date stays readable over the
				    // overlay's background.
				    tv.bringToFront();				
				}
			
				private void setBioText(Date meDate,Date partDate){
					TextView descText1 = (TextView)findViewById(R.id.textView2);
					TextView descText2 = (TextView)findViewById(R.id.textView3);
					TextView descText3 = (TextView)findViewById(R.id.textView4);
					TextView descText4 = (TextView)findViewById(R.id.textView5);
					
					int daydiff;
					
					//Get diff between dates
					daydiff = (int) Math.abs( Math.round((meDate.getTime() - partDate.getTime()) / 86400000D)); //1000*60*60*24
					
					// The gap in days is reduced modulo each cycle length: 23, 28, 33 and 38 days.
					double modDif23 = (daydiff % 23);
					double modDif28 = (daydiff % 28);
					double modDif33 = (daydiff % 33);
					double modDif38 = (daydiff % 38);
					
					
			        // Each value is 100 minus the rounded sine curve, shifted by a quarter period.
			        // A gap of 0 gives sin(-π/2) = -1, so the curve is 0 and the result is 100. A
			        // gap of 6 days gives 6/23 - 0.25 ≈ 0.0109, a sine of ≈ 0.068 and a curve of ≈
			        // 53.4, so the result is 53 and fizc = 47. Results stay in 0..100.
			        int fizc = (int) (100 - Math.round( ((1.0 + Math.sin(2 * Math.PI * (modDif23 / 23.0 - 0.25))) / 2) * 100) ); 
			        int emoc = (int) (100 - Math.round(((1.0 + Math.sin(2 * Math.PI * (modDif28 / 28.0 - 0.25))) / 2)* 100) ); 
			        int intc = (int) (100 - Math.round( ((1.0 + Math.sin(2 * Math.PI * (modDif33 / 33.0 - 0.25))) / 2) * 100) ); 
			        int intuc = (int) (100 - Math.round( ((1.0 + Math.sin(2 * Math.PI * (modDif38 / 38.0 - 0.25))) / 2) * 100) ); 
			        
					// c is the complement, used for the red channel, and cc is the score itself,
					// used for the green channel.
					double  c1 = 100-fizc;
					double  c2 = 100-emoc;
					double  c3 = 100-intc;
					double  c4 = 100-intuc;
					
					double  cc1 = fizc;
					double  cc2 = emoc;
					double  cc3 = intc;
					double  cc4 = intuc;
					
					
					descText1.setText(Html.fromHtml("<b>" + getString(R.string.bio_comp_p) + " "+String.valueOf(fizc)+ " %</b>"));
					// Red and green are each 5.1 times their value, capped at 255. A score of 100
					// gives (0, 255), green. A score of 47 gives red 270 capped to 255 and green
					// 240, close to yellow. A score of 0 gives (255, 0), red.
					descText1.setTextColor(pt(255,(int) Math.min(Math.round(5.1 * c1),255),(int) Math.min(Math.round(5.1 * cc1),255),0).getColor());
					
					descText2.setText(Html.fromHtml("<b>" + getString(R.string.bio_comp_e) + " "+String.valueOf(emoc)+ " %</b>"));
					descText2.setTextColor(pt(255,(int) Math.min(Math.round(5.1 * c2),255),(int) Math.min(Math.round(5.1 * cc2),255),0).getColor());
					
					descText3.setText(Html.fromHtml("<b>" + getString(R.string.bio_comp_i) + " "+String.valueOf(intc)+ " %</b>"));
					descText3.setTextColor(pt(255,(int) Math.min(Math.round(5.1 * c3),255),(int) Math.min(Math.round(5.1 * cc3),255),0).getColor());
					
					descText4.setText(Html.fromHtml("<b>" + getString(R.string.bio_comp_ii) + " "+String.valueOf(intuc)+ " %</b>"));
					descText4.setTextColor(pt(255,(int) Math.min(Math.round(5.1 * c4),255),(int) Math.min(Math.round(5.1 * cc4),255),0).getColor());
					
				}
				
				/**
				 * A Paint built only to turn ARGB components into a packed colour int through
				 * getColor.
				 */
				private Paint pt( int a, int r, int g, int b )
				{
					Paint p = new Paint();
					// values are 0-255
					p.setARGB( a, r, g, b );
					return p;
				}		
				
				public void sharethis(){
					String[] sharenames;
					TextView tv2 = (TextView)findViewById(R.id.textView2);
					TextView tv3 = (TextView)findViewById(R.id.textView3);
					TextView tv4 = (TextView)findViewById(R.id.textView4);
					TextView tv5 = (TextView)findViewById(R.id.textView5);
					DialogFragment newFragment;
					// While the first result line compares equal to an empty string, no result has
					// been computed, so an error dialog asks the user to finish first.
					if(tv2.getText().equals("")){
						newFragment = new ErrorDialog();
						((ErrorDialog)  newFragment).setmesaj(getString(R.string.action_complete_first));
					    newFragment.show(getFragmentManager(), "errorform");
					}else{
					
					// The Facebook entry is offered only when app.checkFB() is true, and then it
					// comes first. Email and copy are listed in every case.
					if(app.checkFB()){
						sharenames = new String[3];
						sharenames[0]=getString(R.string.action_share_fb);
						sharenames[1]=getString(R.string.action_share_email);
						sharenames[2]=getString(R.string.action_share_copy);
					}else{
						sharenames = new String[2];
						sharenames[0]=getString(R.string.action_share_email);
						sharenames[1]=getString(R.string.action_share_copy);
					}
					
					
					// The share text is the title with HTML removed, followed by the four result
					// lines, separated by ";" and CRLF.
					newFragment = new ShareList();				
					((ShareList) newFragment).setList(sharenames, BiorhythmCompatibility.this,"BiorhythmCompatibility",getString(R.string.startbtn6),
							Html.fromHtml(getString(R.string.startbtn6)).toString()
							+":\r\n "+
							tv2.getText().toString()+";\r\n "+
							tv3.getText().toString()+";\r\n "+
							tv4.getText().toString()+";\r\n "+
							tv5.getText().toString()
							);
				    newFragment.show(getFragmentManager(), "ShareList");
					}
				}
			
				
				public void shareFB(){
					
					TextView tv2 = (TextView)findViewById(R.id.textView2);
					TextView tv3 = (TextView)findViewById(R.id.textView3);
					TextView tv4 = (TextView)findViewById(R.id.textView4);
					TextView tv5 = (TextView)findViewById(R.id.textView5);
					
					// Builds a Facebook share dialog carrying the store link, an image from
					// resources, the title as caption, and the same text that sharethis composes.
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(BiorhythmCompatibility.this)
					    .setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
					    .setPicture(getString(R.string.fb_post_image_uri))
					    .setCaption(getString(R.string.startbtn6))
					    .setDescription(
					    		Html.fromHtml(getString(R.string.startbtn6)).toString()
					    		+":\r\n "+
					    		tv2.getText().toString()+";\r\n "+
					    		tv3.getText().toString()+";\r\n "+
					    		tv4.getText().toString()+";\r\n "+
					    		tv5.getText().toString()
					    	)
					    .build();
					
					// The pending call is registered with uiHelper so its result can be matched
					// when it arrives in onActivityResult.
					uiHelper.trackPendingDialogCall(shareDialog.present());
				}
				
				
				@Override
			    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
					super.onActivityResult(requestCode, resultCode, data);

				    // The result is passed to the Facebook helper, which resolves the tracked
				    // dialog call. The completion and error callbacks take no action.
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
				    // Exceptions from the Facebook helper are swallowed, so saving state never
				    // fails because of it; super has already saved the activity's own state.
				    try{
				    	uiHelper.onSaveInstanceState(outState);
				    }catch(Exception e){
				    	
				    }
				}
				
				/**
				 * Parsed dates for the user (dp) and the partner (dpp); setBioText reads both and
				 * runs only after dppDate has been assigned.
				 */
				private Date dpDate,dppDate;
				private Boolean	dpdateSet =false;
				/**
				 * Set to true by the partner date watcher on its first text change; it is never
				 * reset in this class.
				 */
				private Boolean	dppdateSet =false;
}
