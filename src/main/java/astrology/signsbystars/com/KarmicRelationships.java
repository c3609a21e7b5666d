/*
 * Shows the signed-in user's saved partners, each with a match percentage, and lets them open a
 * compatibility detail or add a partner. onCreate sets the language, the font size and the row
 * layout, builds a request URL from the account JSON stored in SharedPreferences, and starts
 * DownloadWebpageText. Its onPostExecute parses the reply and adds a name line, a date line, a
 * tappable background and a label for each partner to scrolllistmain1, then adds one "add partner"
 * button below them. Taps go to gocomphoroscope or goaddpart, which choose the next activity.
 * onResume restarts the whole screen once after the msg_newPart flag is set to YES.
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
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class KarmicRelationships extends Activity {
	
	/**
	 * Application object that supplies language switching, background loading, the hash used in
	 * the URL, network state and the actual download.
	 */
	private MyApp app;
	
	/**
	 * Written to SharedPreferences by gocomphoroscope as "compdetail" just before the detail
	 * screen opens.
	 */
	private String msg_requestedPage = "comp";
	/**
	 * Label text size in sp, 22 on tablets and 18 otherwise; settxtviewprop reads it.
	 */
	public float fontbuttons;
	private ImageView imgbg;
	/**
	 * True on tablets and in landscape; selects the one-row layout (date right of name) over the
	 * stacked one (date under name).
	 */
	public boolean bigwidth;
	/**
	 * Rebuilt in onPostExecute as six fields per partner, each ending in ';':
	 * id;prenume;nume;data;matchpercent;platit;
	 */
	private String CompatPart;
	/**
	 * Number of partner rows built; it places and numbers the add-partner button, so it stays 0
	 * when the list is empty.
	 */
	private int nopart;
	/**
	 * Stored account JSON; an empty string means no account, which sends both navigation methods
	 * to Account instead.
	 */
	private String msg_account_details;
	/**
	 * Raw server reply, handed to the detail screen through SharedPreferences.
	 */
	private String CompListJson;
	/**
	 * Set to false only when the reply reports zero partners; it chooses the anchor and top margin
	 * of the add-partner button.
	 */
	private boolean havepart = true;
	
	/*
	 * onCreate, executed each time the activity is created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karmic_relationships);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// get country from the phone
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The ISO code is upper-cased so it can be compared with "RO"; an empty code falls back to
		// "US".
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase(Locale.US);

		if(countryCode.equals("")){
			countryCode="US";
		}
		
		app = (MyApp) getApplication();
		
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// Romanian is forced only for a SIM from RO and only when the device's ANDROID_ID differs
		// from the tabletid_forcountryset string.
		if (countryCode.equals("RO") && (!android_id.equals(getString(R.string.tabletid_forcountryset))))
			app.changeLang("ro");
		
		imgbg = (ImageView)findViewById(R.id.backimage);
		
		if (isTablet(this.getApplicationContext())) 
        	fontbuttons = 22;
        else 
        	fontbuttons = 18;
		
		// Tablets and landscape phones both get the wide row layout.
		if (isTablet(this.getApplicationContext()) || getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
	    	bigwidth = true;
	    else
	    	bigwidth = false;
		
		// The boolean passed to loadBackground is true in portrait and false in landscape.
		if (getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
			app.loadBackground(false, imgbg);
	    else
	    	app.loadBackground(true, imgbg);
		
		imgbg.setScaleType(ScaleType.FIT_XY);
		
		SharedPreferences appInfo = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		// Defaults to "" when no account was ever saved; new JSONObject then throws and stringUrl
		// stays null.
		msg_account_details = appInfo.getString("msg_account_details", ""); 
		
		String stringUrl = null;
		JSONObject JSONobj;
		try {
			JSONobj = new JSONObject(msg_account_details);
			
			// The hashed payload is "getPartners##<usr_user>##<usr_pass>##<usr_id>", and the
			// result is sent as the p query parameter.
			String l_pass = app.encryptHm("getPartners" + "##" + JSONobj.getString("usr_user") + "##" + JSONobj.getString("usr_pass") + "##" + JSONobj.getString("usr_id"));
			stringUrl = getString(R.string.app_domain) + getString(R.string.app_file) + "?p=" + l_pass;
		} catch (JSONException e) {
		}
		
		// check for internet
		if (app.getNetworkActivity() == 1){
			// Only a network value of 1 starts the download; any other value shows the no-internet
			// ErrorDialog instead.
			AsyncTask<String, Integer, String> newbirth = 
					new DownloadWebpageText().execute(stringUrl);
			((DownloadWebpageText) newbirth).setContext(this.getApplicationContext());
		}
		else{
			DialogFragment newFragment = new ErrorDialog();
	    	((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
	    	// ErrorDialog adds itself with commitAllowingStateLoss, so this also works during
	    	// creation.
	    	newFragment.show(this.getFragmentManager(), "errorform");
		}
		
	}
	
	/**
	 * A stored "YES" under msg_newPart makes the activity finish and relaunch with its own intent,
	 * so onCreate downloads the list again. The flag is reset to "NO" on every resume, so the
	 * reload happens once per flag.
	 */
	public void onResume()
	{
		SharedPreferences appInfo = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		String msg_newPart = appInfo.getString("msg_newPart", "");
		
		if (msg_newPart.equals("YES"))
		{
			finish();
            startActivity(getIntent());
		}
		
		appInfo.edit().putString("msg_newPart", "NO").commit();
		
		super.onResume();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.karmic_relationships, menu);
		return true;
	}
	
	/**
	 * Every menu item, including the home-up arrow enabled in onCreate, just closes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		
		finish();
		return true;
	}
	
	/**
	 * Fetches the partner list off the main thread and builds the list views on it; setContext
	 * must be called before onPostExecute runs.
	 */
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		
		/**
		 * Context for every view created in onPostExecute. onCreate sets it right after execute,
		 * and onPostExecute can only run after onCreate returns.
		 */
		public Context maincontext;
		
		protected String doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the url.
			String rastr = "Error404";
			// rastr keeps the "Error404" literal only when downloadUrl throws an IOException.
			try {
				rastr = app.downloadUrl(urls[0]);
			} catch (IOException e) {
			}
			
			return rastr;
		}
		
		// onPostExecute displays the results of the AsyncTask.
		protected void onPostExecute(String result) {
			// The identity check matches only the same "Error404" literal returned by
			// doInBackground, so a reply from the server is never taken as this error.
			if (result == "Error404"){
				DialogFragment newFragment = new ErrorDialog();
		    	((ErrorDialog) newFragment).setmesaj(getString(R.string.fara_internet));
		    	newFragment.show(getFragmentManager(), "errorform");
			}
			else
			{
				try {
					// The reply is kept whole before parsing so gocomphoroscope can pass it on,
					// even if the parse below fails.
					CompListJson = result;
					JSONObject JSONobj = new JSONObject(result);
					
					ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
					// The spinner is hidden with alpha 0 and only after the reply parses as JSON.
					pb.setAlpha(0.0f);
					
					CompatPart = "";
					
					// Partners sit under the keys "0", "1", ... up to number minus 1; a missing
					// key throws JSONException and ends the loop, skipping the zero-partner
					// branch.
					for (int i=0 ; i < JSONobj.getInt("number") ; i++){
						havepart = true;
						JSONObject ASPobj = JSONobj.getJSONObject(String.valueOf(i));
						
						CompatPart = CompatPart + ASPobj.getString("id") + ";" + ASPobj.getString("prenume") + ";" + ASPobj.getString("nume") + ";" + ASPobj.getString("data") + ";" + ASPobj.getString("matchpercent") + ";" + ASPobj.getString("platit") + ";";
						
						RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
						
						if (bigwidth){
							TextView numepart = new TextView(maincontext);
							numepart.setId(98000+i);
							numepart.setText(ASPobj.getString("prenume") + " " + ASPobj.getString("nume"));
							numepart.setTextColor(Color.parseColor("#00349B"));
							numepart.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
							numepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					        // Wide layout: each name sits below the previous name, and the first
					        // sits below textView1.
					        if (i > 0)
					        	p.addRule(RelativeLayout.BELOW, 98000+i-1);
					        else
					        	p.addRule(RelativeLayout.BELOW, R.id.textView1);
							numepart.setLayoutParams(p);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numepart.getLayoutParams();
				            lp.setMargins(7, 20, 0, 15);
				            numepart.setLayoutParams(lp);
					        sv.addView(numepart);
					        
					        TextView datapart = new TextView(maincontext);
					        datapart.setId(98100 + i);
					        datapart.setText("(" + ASPobj.getString("data") + ") - " + ASPobj.getString("matchpercent") + "%");
					        datapart.setTextColor(Color.parseColor("#00349B"));
					        datapart.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
					        datapart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					        datapart.setAlpha(0.8f);
					        RelativeLayout.LayoutParams pd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					        // The date line stays on the same row, to the right of the name and
					        // bottom-aligned with it.
					        pd.addRule(RelativeLayout.RIGHT_OF, 98000+i);
					        pd.addRule(RelativeLayout.ALIGN_BOTTOM, 98000+i);
					        datapart.setLayoutParams(pd);
					        RelativeLayout.LayoutParams lpd = (RelativeLayout.LayoutParams) datapart.getLayoutParams();
				            lpd.setMargins(10, 20, 0, 0);
				            datapart.setLayoutParams(lpd);
					        sv.addView(datapart);
					        
					        
					        /* View btn section */
					        View viewcomp = new View(maincontext);
					        // The tap area's id carries the partner id; for partner id 42 it is
					        // 198242, and the click handler subtracts 198200 to get 42 back.
					        viewcomp = setbtnviewprop(viewcomp , 198200 + Integer.parseInt(ASPobj.getString("id")));
					        
					        RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					        pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
					        pdvc.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
					        pdvc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					        viewcomp.setLayoutParams(pdvc);
					        RelativeLayout.LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
				            lpvc.setMargins(-5, -5, 5, -5);
				            viewcomp.setLayoutParams(lpvc);
					        sv.addView(viewcomp);
					        
					        // Looks up the view just added, so vwcomp and viewcomp are the same
					        // object here.
					        View vwcomp = findViewById(198200+Integer.parseInt(ASPobj.getString("id")));
					        vwcomp.setOnClickListener(new View.OnClickListener() 
					        {
					            public void onClick(View arg0) {
					                
					            	gocomphoroscope(arg0.getId() - 198200);
					            }
					        });
					        
					        // Pressing brightens the area to alpha 1.0, and release or cancel dims
					        // it back to 0.3; returning false lets the click listener still fire.
					        vwcomp.setOnTouchListener(new View.OnTouchListener() {
					            
					            @SuppressLint("ClickableViewAccessibility")
					            public boolean onTouch(View v, MotionEvent event) {
					            	if(event.getAction() == MotionEvent.ACTION_DOWN)
					            		vwcomp.setAlpha(1.0f);
					                if(event.getAction() == MotionEvent.ACTION_UP)
					                	vwcomp.setAlpha(0.3f);
					                if(event.getAction() == MotionEvent.ACTION_CANCEL)
					                	vwcomp.setAlpha(0.3f);
					                return false;
					            }
					        });
				            
				            TextView textbtn1 = new TextView(maincontext);
						    // The label is created after the tap area, so the tap area's rules are
						    // only then pointed at the label's id.
						    textbtn1 = settxtviewprop(textbtn1, 98300 + i , R.string.view_comp_detail );
						    
						    RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						    pdvctx.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
					        pdvctx.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
					        pdvctx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						    textbtn1.setLayoutParams(pdvctx);
						    // pdvc is still the tap area's params object, so its -5 margins stay.
						    // ALIGN_BOTTOM is replaced by the label's bottom, while ALIGN_TOP to
						    // the name stays, so the area spans from the name's top to the label's
						    // bottom, starting at the label's left edge.
						    pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300 + i);
						    pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+i);
				            vwcomp.setLayoutParams(pdvc);
					        RelativeLayout.LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
					        lpvctx.setMargins(0, 0, 30, -10);
					        textbtn1.setLayoutParams(lpvctx);
							
					        sv.addView(textbtn1);
						}
						else
						{
							TextView numepart = new TextView(maincontext);
							numepart.setId(98000+i);
							numepart.setText(ASPobj.getString("prenume") + " " + ASPobj.getString("nume"));
							numepart.setTextColor(Color.parseColor("#00349B"));
							numepart.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
							numepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// Narrow layout: each name sits below the previous partner's date
							// line, because the date now takes its own line.
							if (i > 0)
								p.addRule(RelativeLayout.BELOW, 98100+i-1);
							else
								p.addRule(RelativeLayout.BELOW, R.id.textView1);
							numepart.setLayoutParams(p);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numepart.getLayoutParams();
				            lp.setMargins(13, 20, 0, 0);
				            numepart.setLayoutParams(lp);
					        sv.addView(numepart);
					        
					        TextView datapart = new TextView(maincontext);
					        datapart.setId(98100 + i);
					        datapart.setText("(" + ASPobj.getString("data") + ") - " + ASPobj.getString("matchpercent") + "%");
					        datapart.setTextColor(Color.parseColor("#00349B"));
					        datapart.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
					        datapart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					        datapart.setAlpha(0.8f);
					        RelativeLayout.LayoutParams pd = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					        // The date line is left-aligned with the name and placed directly
					        // under it.
					        pd.addRule(RelativeLayout.ALIGN_LEFT, 98000+i);
					        pd.addRule(RelativeLayout.BELOW, 98000+i);
					        datapart.setLayoutParams(pd);
					        RelativeLayout.LayoutParams lpd = (RelativeLayout.LayoutParams) datapart.getLayoutParams();
				            lpd.setMargins(0, 0, 0, 0);
				            datapart.setLayoutParams(lpd);
					        sv.addView(datapart);
					        
					        
					        /* View btn section */
					        View viewcomp = new View(maincontext);
					        viewcomp = setbtnviewprop(viewcomp , 198200 + Integer.parseInt(ASPobj.getString("id")));
					        
					        RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					        pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
					        pdvc.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
					        pdvc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					        viewcomp.setLayoutParams(pdvc);
					        RelativeLayout.LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
				            lpvc.setMargins(0, 0, 10, 0);
				            viewcomp.setLayoutParams(lpvc);
					        sv.addView(viewcomp);
					        
					        View vwcomp = findViewById(198200+Integer.parseInt(ASPobj.getString("id")));
					        vwcomp.setOnClickListener(new View.OnClickListener() 
					        {
					            public void onClick(View arg0) {
					                
					            	gocomphoroscope(arg0.getId() - 198200);
					            }
					        });
					        
					        vwcomp.setOnTouchListener(new View.OnTouchListener() {
					            
					            @SuppressLint("ClickableViewAccessibility")
					            public boolean onTouch(View v, MotionEvent event) {
					            	if(event.getAction() == MotionEvent.ACTION_DOWN)
					            		vwcomp.setAlpha(1.0f);
					                if(event.getAction() == MotionEvent.ACTION_UP)
					                	vwcomp.setAlpha(0.3f);
					                if(event.getAction() == MotionEvent.ACTION_CANCEL)
					                	vwcomp.setAlpha(0.3f);
					                return false;
					            }
					        });
					        
					        TextView textbtn1 = new TextView(maincontext);
						    textbtn1 = settxtviewprop(textbtn1, 98300 + i , R.string.view_comp_detail );
						    
						    RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						    pdvctx.addRule(RelativeLayout.ALIGN_BOTTOM, 98100+i);
					        pdvctx.addRule(RelativeLayout.ALIGN_TOP, 98000+i);
					        pdvctx.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						    textbtn1.setLayoutParams(pdvctx);
						    // As in the wide branch, the tap area is re-anchored to the label's
						    // left and bottom after the label exists.
						    pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300 + i);
						    pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+i);
				            vwcomp.setLayoutParams(pdvc);
					        RelativeLayout.LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
					        lpvctx.setMargins(0, 0, 30, 0);
					        textbtn1.setLayoutParams(lpvctx);
					        sv.addView(textbtn1);
						}
						// Counts the rows built so far; after the loop it equals the number of
						// partners, e.g. 3 for three partners.
						nopart = i+1;
						
					}
					
					if (JSONobj.getInt("number") == 0)
					{
						havepart = false;
						// With no partners the add-partner flow opens straight away, and the
						// header text becomes the no-partners message.
						goaddpart();
						
						TextView tv1 = (TextView)findViewById(R.id.textView1);
						tv1.setText(Html.fromHtml(getString(R.string.comp_no_partners)));
					}
					
				} catch (JSONException e) {
				}
				
				// "add partner" button below the list
				RelativeLayout sv = (RelativeLayout) findViewById(R.id.scrolllistmain1);
				
				View viewcomp = new View(maincontext);
				// The add button's id follows the last row's numbering: with 3 partners it is
				// 98203 and its label is 98303.
				viewcomp = setbtnviewprop(viewcomp , 98200 + nopart);
				
				RelativeLayout.LayoutParams pdvc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pdvc.addRule(RelativeLayout.CENTER_HORIZONTAL, R.id.scrolllistmain1);
		        // With partners the button goes below the last date line (98102 for three
		        // partners); with none it goes below textView1.
		        if (havepart)
		        	pdvc.addRule(RelativeLayout.BELOW, 98100+nopart-1);
		        else
		        	pdvc.addRule(RelativeLayout.BELOW, R.id.textView1);
				
		        viewcomp.setLayoutParams(pdvc);
		        RelativeLayout.LayoutParams lpvc = (RelativeLayout.LayoutParams) viewcomp.getLayoutParams();
		        if (havepart)
		        	lpvc.setMargins(-10,-10,-25,-10);
		        else
		        	lpvc.setMargins(-10,-10,-25,-10);
		        viewcomp.setLayoutParams(lpvc);
				sv.addView(viewcomp);
				
				View vwcomp = findViewById(98200+nopart);
		        vwcomp.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View arg0) {
		                
		            	// The same choice as the automatic call for an empty list: Account if
		            	// there is no stored account, otherwise NewPartner.
		            	goaddpart();
		            }
		        });
		        
		        vwcomp.setOnTouchListener(new View.OnTouchListener() {
		            
		            @SuppressLint("ClickableViewAccessibility")
		            public boolean onTouch(View v, MotionEvent event) {
		            	if(event.getAction() == MotionEvent.ACTION_DOWN)
		            		vwcomp.setAlpha(1.0f);
		                if(event.getAction() == MotionEvent.ACTION_UP)
		                	vwcomp.setAlpha(0.3f);
		                if(event.getAction() == MotionEvent.ACTION_CANCEL)
		                	vwcomp.setAlpha(0.3f);
		                return false;
		            }
		        });
				
		        TextView textbtn1 = new TextView(maincontext);
			    textbtn1 = settxtviewprop(textbtn1, 98300 + nopart , R.string.add_part_detail );
			    
		        RelativeLayout.LayoutParams pdvctx = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        pdvctx.addRule(RelativeLayout.BELOW, 98100+nopart-1);
		        pdvctx.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        textbtn1.setLayoutParams(pdvctx);
			    // The button background is fitted to all four edges of its label once the label
			    // exists.
			    pdvc.addRule(RelativeLayout.ALIGN_BOTTOM, 98300+nopart);
		        pdvc.addRule(RelativeLayout.ALIGN_TOP, 98300+nopart);
		        pdvc.addRule(RelativeLayout.ALIGN_LEFT, 98300+nopart);
		        pdvc.addRule(RelativeLayout.ALIGN_RIGHT, 98300+nopart);
		        vwcomp.setLayoutParams(pdvc);
				RelativeLayout.LayoutParams lpvctx = (RelativeLayout.LayoutParams) textbtn1.getLayoutParams();
				// The empty-list case gets a larger top margin, 90 instead of 30, to clear the
				// no-partners text above it.
				if (havepart)
		        	lpvctx.setMargins(0, 30, 0, 60);
				else
					lpvctx.setMargins(0, 90, 0, 60);
		        
		        textbtn1.setLayoutParams(lpvctx);
		        sv.addView(textbtn1);
			}
			
		}
		
		/**
		 * Sets the context used for all views built in onPostExecute.
		 */
		public void setContext(Context actcont)
		{
			this.maincontext = actcont;
		}
	}
	
	private int getScreenOrientation()
	{
	    return getResources().getConfiguration().orientation;
	}
	
	
	/**
	 * The result sets both the label font size and, together with orientation, the wide row
	 * layout.
	 */
	public boolean isTablet(Context context) {
	    // Compares the screen size bits with XLARGE and with LARGE. Any smaller size counts as
	    // not a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	/**
	 * Turns a blank view into a dimmed rounded button area; alpha 0.3 is the same resting value
	 * the touch listeners return to.
	 */
	private  View setbtnviewprop(View v, int idv)
	{
		v.setBackgroundResource(R.layout.rounded_rectangle);
		v.setId(idv);
		v.setAlpha(0.3f);
		return v;
	}
	
	/**
	 * Sets up a label in place and returns the same TextView; callers replace these default layout
	 * params with their own anchored ones.
	 */
	private  TextView settxtviewprop(TextView tv, int idv, int stringint)
	{
		tv.setX(10);
			
		tv.setId(idv);
		tv.setTextColor(Color.parseColor("#081379"));
		tv.setText(getString(stringint));
		// The one-argument setTextSize takes sp, so labels are 22sp on tablets and 18sp elsewhere.
		tv.setTextSize(fontbuttons);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new RelativeLayout.LayoutParams (
		        LayoutParams.WRAP_CONTENT ,
		        LayoutParams.WRAP_CONTENT));
		tv.setTypeface(Typeface.SERIF);
		
		return tv;
	}
	
	/**
	 * Receives the partner id recovered from the tap area's id. It stores the page name, the
	 * partner id and the whole reply, committing each separately, before any activity starts, so
	 * the next screen can read them.
	 */
	public void gocomphoroscope(int compid)
	{
		Intent intent;
		
		msg_requestedPage = "compdetail";
		SharedPreferences appInfo = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		appInfo.edit().putString("msg_requestedPage", msg_requestedPage).commit();
		appInfo.edit().putString("msg_CompPartId", String.valueOf(compid)).commit();
		appInfo.edit().putString("msg_CompListJson", CompListJson).commit();
		
		// check if the account is created
		if (msg_account_details.equals(""))
		{
			intent = new Intent(this, Account.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, KarmicDetail.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Opens NewPartner, or Account when no account is stored; onPostExecute also calls it right
	 * away when the list is empty.
	 */
	public void goaddpart()
	{
		Intent intent;
		
		// check if the account is created
		if (msg_account_details.equals(""))
		{
			intent = new Intent(this, Account.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, NewPartner.class);
			startActivity(intent);
		}
		
	}
}
