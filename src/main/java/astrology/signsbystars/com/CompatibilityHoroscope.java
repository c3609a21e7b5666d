/*
 * Shows the signed-in user's compatibility partners as a list built at run time, with a button
 * under it for adding a partner. onCreate picks text size and row layout from screen size and
 * orientation, loads the background, and reads the stored account JSON from shared preferences.
 * From that JSON it builds an encrypted request URL and starts DownloadWebpageText, or shows the
 * no-internet dialog. The task's onPostExecute parses the reply and adds views to the scroll
 * layout. Taps store request state in shared preferences before opening the next activity, and
 * onResume rebuilds the screen when another screen has set "msg_newPart" to "YES".
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dynamic views use fixed id ranges: 98000+i for names, 98100+i for date rows, 98300+i for button
 * labels, and 198200+partner id for detail buttons. The add-partner button gets 98200+nopart.
 * Layout rules refer to these ids, so changing one range means changing every rule that anchors to
 * it.
 */
public class CompatibilityHoroscope extends Activity{
	/**
	 * Starts as "comp" and becomes "compdetail" once a partner is tapped; that value is then
	 * written to shared preferences for the next screen.
	 */
	private String msg_requestedPage="comp";
	private String msg_account_details;
	/**
	 * Raw reply from the server, kept so gocomphoroscope can hand the whole list to the detail
	 * screen.
	 */
	private String CompListJson;
	/**
	 * Holds "id;prenume;nume;data;matchpercent;platit;" for each partner, appended in order, each
	 * field followed by a semicolon.
	 */
	private String CompatPart;
	private MyApp app;
	/**
	 * Ends as the number of partners shown: it is set to i+1 on each loop pass and keeps its
	 * default 0 when the list is empty. It offsets the add-partner ids, so three partners give the
	 * button id 98203 and the label id 98303.
	 */
	private int nopart;
	/**
	 * Decides whether the add-partner button sits under the last date row or under the header
	 * text.
	 */
	private boolean havepart=true;
	private ImageView imgbg;
	/**
	 * Size passed to TextView.setTextSize(float), so it is in sp: 22 on tablets, 18 otherwise.
	 */
	public float fontbuttons;
	public boolean bigwidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatibility_horoscope);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        
		// The SIM country is upper-cased with Locale.US, so the comparisons below do not depend on
		// the device locale. An empty ISO code falls back to "US".
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    String countryCode = tm.getSimCountryIso();
	    countryCode = countryCode.toUpperCase(Locale.US);
	    if(countryCode.equals(""))
	    {
	    	countryCode="US";
	    }
	    
		app = (MyApp) getApplication();

		//pentru lansarea romana
	    String android_id = Secure.getString(getApplicationContext().getContentResolver(),Secure.ANDROID_ID); 
	    // The language switches to "ro" only for a Romanian SIM on a device whose Android ID
	    // differs from the tabletid_forcountryset string resource.
	    if (countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset)))
	    	app.changeLang("ro");

		imgbg=(ImageView) findViewById(R.id.backimage);
    	if(isTablet(getApplicationContext()))
    		fontbuttons=22;
    	else 
    		fontbuttons=18;
    	// Tablets and landscape phones get the one-line-per-partner layout.
    	if(isTablet(getApplicationContext()) || getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
    		bigwidth=true;
    	else 
    		bigwidth=false;
    	// Landscape passes false and portrait passes true to loadBackground; both stretch the
    	// image with FIT_XY.
    	if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
    		app.loadBackground(false, imgbg);
    		imgbg.setScaleType(ScaleType.FIT_XY);
    	}
    	else {
    		app.loadBackground(true, imgbg);
    		imgbg.setScaleType(ScaleType.FIT_XY);
    	}
		
		// Account details are a JSON string stored under "msg_account_details", and the default is
		// "". gocomphoroscope and goaddpart treat "" as not signed in and send the user to
		// Account.
		SharedPreferences prefs = this.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
	    msg_account_details=prefs.getString("msg_account_details", "");
	    String stringUrl=null;
	    JSONObject JSONobj;
		try {
			JSONobj = new JSONObject(msg_account_details);
			// The query is usr_user, usr_pass and usr_id joined with "##" after the "getPartners"
			// command, passed through app.encryptHm and sent as the p parameter.
			stringUrl=getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getPartners"+"##"+JSONobj.getString("usr_user")+"##"+JSONobj.getString("usr_pass")+"##"+JSONobj.getString("usr_id"));
		} catch (JSONException e) {
		}
		// The download starts only when getNetworkActivity returns 1; any other value shows the
		// fara_internet message instead.
		if(app.getNetworkActivity()==1){
			DownloadWebpageText newbirth=(DownloadWebpageText) new DownloadWebpageText().execute(stringUrl);
			// setContext runs right after execute, on the UI thread. onPostExecute is also posted
			// to the UI thread and cannot run until onCreate returns, so maincontext is set before
			// any view is built with it.
			newbirth.setContext(getApplicationContext());
		}
		else{
			ErrorDialog newFragment = new ErrorDialog();
			newFragment.setmesaj(getString(R.string.fara_internet));
    		newFragment.show(getFragmentManager(), "errorform");
		}
	}
	
	@Override
	public void onResume() {
		// The flag is read before it is reset to "NO". When it is "YES", the activity finishes and
		// restarts from its own intent, so onCreate downloads and rebuilds the list. commit()
		// writes synchronously, so the restarted instance reads "NO" and does not restart again.
		SharedPreferences prefs = this.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
		String msg_newPart=prefs.getString("msg_newPart", "");
			if(msg_newPart.equals("YES"))
			{
				finish();
				startActivity(getIntent());
			}
			prefs.edit().putString("msg_newPart", "NO").commit();
		super.onResume();  
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.compatibility_horoscope, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Every menu item, including the home/up arrow enabled in onCreate, closes this
			// screen.
			finish();
	    return true;
	}
	
	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}
	
	public boolean isTablet(Context context) {
	    // Large and xlarge screens both count as tablets.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    // Both checks mask screenLayout with SCREENLAYOUT_SIZE_MASK and compare only the size
	    // bucket. Normal and small screens return false.
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	/**
	 * Every tappable background starts at alpha 0.3. The touch listeners raise it to 1 while
	 * pressed and set it back to 0.3 on release or cancel.
	 */
	private View setbtnviewprop(View v,int idv){
		v.setBackgroundResource(R.layout.rounded_rectangle);
		v.setId(idv);
		v.setAlpha((float) 0.3);
		return v;
	}
	
	/**
	 * Styles a button label: shifted 10 px right, serif, centered, sized by fontbuttons, with text
	 * from the given string resource.
	 */
	private TextView settxtviewprop(TextView tv,int idv,int stringint){
		tv.setX(10);
		tv.setId(idv);
		tv.setTextColor(Color.parseColor("#081379"));
		tv.setText(getString(stringint));
		tv.setTextSize(fontbuttons);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		tv.setTypeface(Typeface.SERIF);
		return tv;
	}
	
	/**
	 * compid is the partner id recovered from the tapped view's id. Each value goes into shared
	 * preferences with its own commit before startActivity, so the detail screen can read the
	 * page, the partner id and the full list JSON.
	 */
	public void gocomphoroscope(int compid) { 
		msg_requestedPage="compdetail";
		SharedPreferences prefs = CompatibilityHoroscope.this.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
    	prefs.edit().putString("msg_requestedPage", msg_requestedPage).commit();
		prefs.edit().putString("msg_CompPartId", String.valueOf(compid)).commit();
		prefs.edit().putString("msg_CompListJson", CompListJson).commit();
		if(msg_account_details.equals("")){
			Intent intent = new Intent(this, Account.class);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this, CompatibilityDetail.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Without stored account details the user goes to Account instead of NewPartner.
	 */
	public void goaddpart(){
		if(msg_account_details.equals("")){
			Intent intent = new Intent(this, Account.class);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this, NewPartner.class);
			startActivity(intent);
		}
	}
	
	// Uses AsyncTask to create a task away from the main UI thread. This task takes a 
    // URL string and downloads the contents as a string, which is
    // displayed in the UI by the AsyncTask's onPostExecute method.
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		
		public Context maincontext;
	    /**
	     * "Error404" is the sentinel the result keeps when downloadUrl throws IOException;
	     * otherwise the downloaded text is returned.
	     */
	    @Override
	    protected String doInBackground(String... urls) {
	          // urls comes from the execute() call: urls[0] is the url.
	          String s="Error404";
			try {
				s = app.downloadUrl(urls[0]);
			} catch (IOException e) {
			}
	         return s;
	    }
	    // onPostExecute displays the results of the AsyncTask.
	    @Override
	    protected void onPostExecute(String result) {
	    	// The sentinel leads to the no-internet dialog; any other text is parsed as the
	    	// partner list.
	    	if(result=="Error404"){
	    		ErrorDialog newFragment = new ErrorDialog();
	    		newFragment.setmesaj(getString(R.string.fara_internet));
	    		newFragment.show(getFragmentManager(), "errorform");
	    	}
	    	else{
	          	  // A JSONException stops the loop at the failing partner. The add-partner button
	          	  // below is still built, because it sits outside this try.
	          	  try {
				  	CompListJson=result;
	        	  JSONObject JSONobj = new JSONObject(result);
	        	  ProgressBar pb= (ProgressBar) findViewById(R.id.progressBar1);
	        	  // Hides the loading spinner by making it fully transparent rather than removing
	        	  // it.
	        	  pb.setAlpha(0);
	        	  CompatPart="";
	        	  // The reply holds a count under "number" and one object per partner, keyed "0",
	        	  // "1" and so on up to number-1.
	        	  for(int i=0;i<JSONobj.getInt("number");i++){
		        	  havepart=true;
	        		  JSONObject ASPobj = JSONobj.getJSONObject(String.valueOf(i));
	        	  	  
	        		  CompatPart+=ASPobj.getString("id")+";"+ASPobj.getString("prenume")+";"+ASPobj.getString("nume")+";"+ASPobj.getString("data")+";"+ASPobj.getString("matchpercent")+";"+ASPobj.getString("platit")+";";
	        		  
	        		  RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
	        		  if(bigwidth){////////////PENTRU TABLETE SI LANDSCAPE//////////////////////////////////////
	        			  
	        			  	TextView numepart = new TextView(maincontext);//pentru numele partenerului
	        			  	// In the wide layout each name is anchored below the previous name
	        			  	// (98000+i-1), and the first one below textView1. The date text then
	        			  	// sits to its right on the same line.
	        			  	numepart.setId(98000+i);
	        			  	numepart.setText(ASPobj.getString("prenume")+" "+ASPobj.getString("nume"));
	        			  	numepart.setTextColor(Color.parseColor("#00349B"));
	        			  	numepart.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	        				numepart.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        				LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				  if(i>0)
	        					  p.addRule(RelativeLayout.BELOW, 98000+i-1);
	        				  else
	        					  p.addRule(RelativeLayout.BELOW, R.id.textView1);
	        				  numepart.setLayoutParams(p);
	        				  LayoutParams lp = (RelativeLayout.LayoutParams) numepart.getLayoutParams();
	        				  lp.setMargins(7, 20, 0, 15);
	        				  numepart.setLayoutParams(lp);
	        				  sv.addView(numepart);
	        				  
	        			  	TextView datapart = new TextView(maincontext);//pentru data si compatibilitate
	        			  	datapart.setId(98100+i);
	        			  	datapart.setText("("+ASPobj.getString("data")+") - "+ASPobj.getString("matchpercent")+"%");
	        			  	datapart.setTextColor(Color.parseColor("#00349B"));
	        			  	datapart.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	        			  	datapart.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        			  	datapart.setAlpha((float)0.8);
	        				  RelativeLayout.LayoutParams pd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				  // Putting the date to the right of the name and aligning their
	        				  // bottoms keeps both texts on one baseline row.
	        				  pd.addRule(RelativeLayout.RIGHT_OF, 98000+i);
	        				  pd.addRule(RelativeLayout.ALIGN_BOTTOM, 98000+i);
	        				  datapart.setLayoutParams(pd);
	        				  LayoutParams lpd = (RelativeLayout.LayoutParams) datapart.getLayoutParams();
	        				  lpd.setMargins(10, 20, 0, 0);
	        				  datapart.setLayoutParams(lpd);
	        				  sv.addView(datapart);
	        				  
	        				View viewcomp = new View(maincontext);//pentru view-ul cu comparatia
	        				// The button's id embeds the partner id from the reply: partner id 57
	        				// gives 198257, and the click handler subtracts 198200 to get 57 back.
	        				viewcomp=setbtnviewprop(viewcomp,198200+Integer.parseInt(ASPobj.getString("id")));
	        				RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        				viewcomp.setLayoutParams(pdvc);
	        				LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
	        				// Negative margins let the translucent background reach a little past
	        				// the name and date rows it spans.
	        				lpvc.setMargins(-5, -5, 5, -5);
	        				viewcomp.setLayoutParams(lpvc);
	        				sv.addView(viewcomp);
	        			  	
	        			  	// Looks up the view just added by its computed id, so the listeners
	        			  	// attach to that same view.
	        			  	final View vwcomp = findViewById(198200+Integer.parseInt(ASPobj.getString("id")));
	        			  	vwcomp.setOnClickListener(new OnClickListener() { 
	        			        public void onClick(View v){ 
	        			        	gocomphoroscope(v.getId()-198200); 
        			          	} 
        			        }); 
	        			  	// The listener returns false, so the touch still reaches the view's
	        			  	// click handling and onClick fires after the alpha change.
	        			  	vwcomp.setOnTouchListener(new View.OnTouchListener() {
	        			  		@SuppressLint("ClickableViewAccessibility")
	        			  		public boolean onTouch(View v, MotionEvent event){
	        			  			if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        			  				vwcomp.setAlpha(1);
	        			  			}
	        			  			if(event.getAction()==MotionEvent.ACTION_UP) {
	        			  				vwcomp.setAlpha((float)0.3);
	        			  			}
	        			  			if(event.getAction()==MotionEvent.ACTION_CANCEL) {
	        			  				vwcomp.setAlpha((float)0.3);
	        			  			}
	        			      		return false;
	        			  		}
	        			  	});
	        			  	TextView textbtn1 = new TextView(maincontext);//pentru textul buttonului nou alaturat de button
	        			  	textbtn1 =  settxtviewprop(textbtn1,98300+i,R.string.view_comp_detail);
	        			  	RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        				textbtn1.setLayoutParams(pdvctx);
	        				// pdvc is the object already set on vwcomp. Adding ALIGN_LEFT and
	        				// ALIGN_BOTTOM for label 98300+i makes the background start at the
	        				// label's left edge and end at the parent's right. Setting it again
	        				// asks the layout to apply the new rules.
	        				pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+i);
	        				vwcomp.setLayoutParams(pdvc);
	        				LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
	        				lpvctx.setMargins(0, 0, 30, -10);
	        				textbtn1.setLayoutParams(lpvctx);
	        				sv.addView(textbtn1);
		        	  }
		        	  else{////////////PENTRU TELEFONULE MICI//////////////////////////////////////
		        		  TextView numepart = new TextView(maincontext);//pentru numele partenerului
	        			  	numepart.setId(98000+i);
	        			  	numepart.setText(ASPobj.getString("prenume")+" "+ASPobj.getString("nume"));
	        			  	numepart.setTextColor(Color.parseColor("#00349B"));
	        			  	numepart.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	        				numepart.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        				LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				  // On small phones each name goes below the previous date row
	        				  // (98100+i-1), because the date sits on its own line below the name.
	        				  if(i>0)
	        					  p.addRule(RelativeLayout.BELOW, 98100+i-1);
	        				  else
	        					  p.addRule(RelativeLayout.BELOW, R.id.textView1);
	        				  numepart.setLayoutParams(p);
	        				  LayoutParams lp = (RelativeLayout.LayoutParams) numepart.getLayoutParams();
	        				  lp.setMargins(13, 20, 0, 0);
	        				  numepart.setLayoutParams(lp);
	        				  sv.addView(numepart);
	        				  
	        			  	TextView datapart = new TextView(maincontext);//pentru data si compatibilitate
	        			  	datapart.setId(98100+i);
	        			  	datapart.setText("("+ASPobj.getString("data")+") - "+ASPobj.getString("matchpercent")+"%");
	        			  	datapart.setTextColor(Color.parseColor("#00349B"));
	        			  	datapart.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	        			  	datapart.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        			  	datapart.setAlpha((float)0.8);
	        				  RelativeLayout.LayoutParams pd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				  // The date starts under the name and lines up with its left edge,
	        				  // giving two stacked lines per partner.
	        				  pd.addRule(RelativeLayout.ALIGN_LEFT, 98000+i);
	        				  pd.addRule(RelativeLayout.BELOW, 98000+i);
	        				  datapart.setLayoutParams(pd);
	        				  LayoutParams lpd = (RelativeLayout.LayoutParams) datapart.getLayoutParams();
	        				  lpd.setMargins(0, 0, 0, 0);
	        				  datapart.setLayoutParams(lpd);
	        				  sv.addView(datapart);
	        				  
	        				View viewcomp = new View(maincontext);//pentru view-ul cu comparatia
	        				viewcomp=setbtnviewprop(viewcomp,198200+Integer.parseInt(ASPobj.getString("id")));
	        				RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        				pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        				viewcomp.setLayoutParams(pdvc);
	        				LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
	        				// The right margin of 10 keeps the background off the screen edge,
	        				// with no negative margins as in the wide layout.
	        				lpvc.setMargins(0, 0, 10, 0);
	        				viewcomp.setLayoutParams(lpvc);
	        				sv.addView(viewcomp);
	        			  	
	        			  	final View vwcomp = findViewById(198200+Integer.parseInt(ASPobj.getString("id")));
	        			  	vwcomp.setOnClickListener(new OnClickListener() { 
	        			        public void onClick(View v){ 
	        			        	gocomphoroscope(v.getId()-198200); 
        			          	} 
        			        }); 
	        			  	vwcomp.setOnTouchListener(new View.OnTouchListener() {
	        			  		@SuppressLint("ClickableViewAccessibility")
	        			  		public boolean onTouch(View v, MotionEvent event){
	        			  			if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        			  				vwcomp.setAlpha(1);
	        			  			}
	        			  			if(event.getAction()==MotionEvent.ACTION_UP) {
	        			  				vwcomp.setAlpha((float)0.3);
	        			  			}
	        			  			if(event.getAction()==MotionEvent.ACTION_CANCEL) {
	        			  				vwcomp.setAlpha((float)0.3);
	        			  			}
	        			      		return false;
	        			  		}
	        			  	});
	        			  	TextView textbtn1 = new TextView(maincontext);//pentru textul buttonului nou alaturat de button
	        			  	textbtn1 =  settxtviewprop(textbtn1,98300+i,R.string.view_comp_detail);
	        			  	RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
	        			  	pdvctx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        				textbtn1.setLayoutParams(pdvctx);
	        				pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300+i);
	        				pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+i);
	        				vwcomp.setLayoutParams(pdvc);
	        				LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
	        				// The right margin of 30 insets the label text inside its background.
	        				lpvctx.setMargins(0, 0, 30, 0);
	        				textbtn1.setLayoutParams(lpvctx);
	        				sv.addView(textbtn1);
		        	  }
		              
	        		  nopart=i+1;
	        	  }
	        	  // An empty list clears havepart and replaces the header with the
	        	  // comp_no_partners HTML text, so the add-partner button anchors to that header.
	        	  if(JSONobj.getInt("number")==0){
	        		  havepart=false;
        			  TextView tv1 = (TextView) findViewById(R.id.textView1);
        			  tv1.setText(Html.fromHtml(getString(R.string.comp_no_partners)));
	        	  }
	        	} catch (JSONException e) {}
	        	  
	        	  /////////////////////////NEW PARTNER BUTTON////////////////////////////////////
	        	  RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
			  		// The add-partner view is added in every case except the download error: after
			  		// a list, after an empty list, or after a parse failure.
			  		View viewcomp = new View(maincontext);//pentru view-ul cu add partner
			  		// With three partners, nopart is 3 and this view's id is 98203, one past the
			  		// partner range.
			  		viewcomp=setbtnviewprop(viewcomp,98200+nopart);
			  		RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  		pdvc.addRule(RelativeLayout.CENTER_HORIZONTAL,R.id.scrolllistmain1);
			  		// With partners the button sits below the last date row, 98100+nopart-1 (98102
			  		// for three partners); otherwise it sits below textView1.
			  		if(havepart)
			  			pdvc.addRule(RelativeLayout.BELOW, 98100+nopart-1);
			  		else
			  			pdvc.addRule(RelativeLayout.BELOW, R.id.textView1);
					viewcomp.setLayoutParams(pdvc);
					LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
					if(havepart)					
						lpvc.setMargins(-10, -10, -25, -10);
					else
						lpvc.setMargins(-10, -10, -25, -10);
					viewcomp.setLayoutParams(lpvc);
					sv.addView(viewcomp);
				  	// The view just added is looked up by its id so its tap can go to goaddpart.
				  	final View vwcomp = findViewById(98200+nopart);
				  	vwcomp.setOnClickListener(new OnClickListener() { 
				        public void onClick(View v){ 
				        	goaddpart(); 
				          } 
				        }); 
				  	vwcomp.setOnTouchListener(new View.OnTouchListener() {
				  		@SuppressLint("ClickableViewAccessibility")
						public boolean onTouch(View v, MotionEvent event){
				  			if(event.getAction()==MotionEvent.ACTION_DOWN) {
				  				vwcomp.setAlpha(1);
				  			}
				  			if(event.getAction()==MotionEvent.ACTION_UP) {
				  				vwcomp.setAlpha((float)0.3);
				  			}
				  			if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				  				vwcomp.setAlpha((float)0.3);
				  			}
				      		return false;
				  		}
				  	});
			  	TextView textbtn1 = new TextView(maincontext);//pentru textul buttonului nou alaturat
			  	textbtn1 =  settxtviewprop(textbtn1,98300+nopart,R.string.add_part_detail);
			  	RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			  	// The label is centered under the last date row. When there are no partners, its
			  	// larger top margin of 90 instead of 30 adds extra space below the header.
			  	pdvctx.addRule(RelativeLayout.BELOW, 98100+nopart-1);
			  	pdvctx.addRule(RelativeLayout.CENTER_HORIZONTAL);
			  	textbtn1.setLayoutParams(pdvctx);
				// The four ALIGN rules tie the background to the label's bounds on all sides, and
				// the negative margins set above push its edges a little past the label.
				pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+nopart);
				pdvc.addRule(RelativeLayout.ALIGN_TOP, 98300+nopart);
				pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300+nopart);
				pdvc.addRule(RelativeLayout.ALIGN_RIGHT, 98300+nopart);
				vwcomp.setLayoutParams(pdvc);
				LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
				if(havepart)
					lpvctx.setMargins(0, 30, 0, 60);
				else
					lpvctx.setMargins(0, 90, 0, 60);
				textbtn1.setLayoutParams(lpvctx);
				sv.addView(textbtn1);
	        }
		}
		
		/**
		 * Stores the context used to build views in onPostExecute; it must be set before the task
		 * finishes.
		 */
		public void setContext(Context actcont) { 
	        this.maincontext = actcont; 
	    }
	    
	}

}
