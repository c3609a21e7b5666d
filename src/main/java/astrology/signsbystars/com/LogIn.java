/*
 * Builds a login screen with two extra button-and-label pairs created in code and placed once
 * layout sizes are known. One pair submits the user and password fields, the other asks the server
 * for a password by email. Both actions check their input locally, then build a GET URL from
 * string resources plus the app's encryptHm payload and run it on a DownloadWebpageText task. When
 * the task finishes, the response's JSON "name" and "error" fields choose an ErrorDialog message.
 * A successful login also stores the raw response in SharedPreferences.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogIn extends Activity {
	/**
	 * Shared by both touch listeners: set to the pressed button's bounds on ACTION_DOWN and read
	 * on ACTION_MOVE.
	 */
	private Rect rect;
	Activity activity;
	private MyApp app;
	public Boolean LogInUserCalled=false;
	public float fontbuttons;
	private ImageView imgbg;
	private String msg_account_details;
	/**
	 * Counts passes of the global layout listener so the placement code runs at most 10 times.
	 */
	private Integer no_update;
	/**
	 * Running vertical position in pixels, used by the layout listener to stack the views one
	 * below another.
	 */
	public int inaltimeY=0;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    no_update=0;
	    activity=this;
		// The SIM country code is upper-cased so it can be compared with "RO", and an empty code
		// falls back to "US".
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();  
		countryCode=countryCode.toUpperCase(Locale.US);
		if(countryCode.equals("")) countryCode="US";

		app = (MyApp)this.getApplication();
	    String android_id = Secure.getString(getApplicationContext().getContentResolver(),Secure.ANDROID_ID); 
	    // The language switches to "ro" only for a Romanian SIM on a device whose ANDROID_ID
	    // differs from the tabletid_forcountryset resource.
	    if(countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))) app.changeLang("ro");

	    imgbg=(ImageView) findViewById(R.id.backimage);
		// Large and xlarge screens get 22 for the button labels, others 18; setTextSize(float)
		// reads these as sp.
		if (isTablet(getApplicationContext())) fontbuttons=22f; else fontbuttons=18f;
		
		// loadBackground gets false in landscape and true in portrait; both cases stretch the
		// image with FIT_XY.
		if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
			app.loadBackground(false, imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		}
		else {
			app.loadBackground(true, imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		}

		

// buton 3 (80004)
    	final RelativeLayout sv=(RelativeLayout) findViewById(R.id.scrolllistmain1);
		// Each button starts as a 1x1 placeholder with a fixed id, so findViewById can find it
		// after it is added to sv; the layout listener sets its real size later.
		View backbtn3=new View(getApplicationContext());
		backbtn3=setbtnviewprop(backbtn3,80004);
		sv.addView(backbtn3);
		final View bkbtn3 = findViewById(80004);
		bkbtn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	goSubmitForm();
                }
            });	
		// highlight the button while it is pressed
		bkbtn3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bkbtn3.setAlpha(1.0f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if (!rect.contains((int) event.getX(), (int) event.getY()))
						bkbtn3.setAlpha(0.3f);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
					bkbtn3.setAlpha(0.3f);
				return false;
			}
		});    

		TextView textbtn3=new TextView(getApplicationContext());
// buton 3 text (80005)
		textbtn3=settxtviewprop(textbtn3,80005,R.string.login_form,fontbuttons);
		sv.addView(textbtn3);
	    final TextView txtbtn3 = (TextView) findViewById(80005);

		// Two 3-pixel grey separators, ids 60000 and 50000, added now and resized and placed by
		// the layout listener.
		View vf=new View(getApplicationContext());
		vf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3));
        vf.setBackgroundColor(Color.parseColor("#B3B3B3"));
		vf.setId(60000);
		sv.addView(vf);
		View vf1=new View(getApplicationContext());
		vf1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3));
        vf1.setBackgroundColor(Color.parseColor("#B3B3B3"));
		vf1.setId(50000);
		sv.addView(vf1);

		View backbtn4=new View(getApplicationContext());
// buton 4 (80006)
		backbtn4=setbtnviewprop(backbtn4,80006);
		sv.addView(backbtn4);
		final View bkbtn4 = findViewById(80006);
		bkbtn4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	goRememberForm();
                }
            });	
		bkbtn4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					bkbtn4.setAlpha(1.0f);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if (!rect.contains((int) event.getX(), (int) event.getY()))
						bkbtn4.setAlpha(0.3f);
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
					bkbtn4.setAlpha(0.3f);
				return false;
			}
		});    

		TextView textbtn4=new TextView(getApplicationContext());
// buton 4 text (80007)
		textbtn4=settxtviewprop(textbtn4,80007,R.string.login_remember,fontbuttons);
		sv.addView(textbtn4);
		final TextView txtbtn4 = (TextView) findViewById(80007);

		// lay out the dynamic views once their sizes are known
    	final ViewTreeObserver observer= bkbtn3.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
    		@SuppressLint("NewApi")
    		@Override
    		public void onGlobalLayout() {
    			// The listener removes itself during its first pass whenever the observer is still
    			// alive; the counter caps the passes for the case where it cannot be removed.
    			if(no_update<10) {
					TextView lasttext = (TextView) findViewById(R.id.pass);
					no_update++;
					// Puts button 3 and its label below the password field, then removes the
					// listener with the call that matches the API level.
					setlastpropportret2(bkbtn3,txtbtn3, lasttext,sv);
					if(observer.isAlive()){
						   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							   observer.removeOnGlobalLayoutListener(this);
						   }else{
							   observer.removeGlobalOnLayoutListener(this);
						   }
					}

					View line_h = findViewById(60000);
					LayoutParams bkLayoutbtn = line_h.getLayoutParams();
					bkLayoutbtn.height = 12;
					bkLayoutbtn.width = sv.getWidth();
					line_h.setLayoutParams(bkLayoutbtn);
					// Example: if bkbtn3 has Y 400 and height 60, the first line goes at 490 and
					// the second at 508, 18 pixels lower, each 12 pixels high and faint at alpha
					// 0.2.
					inaltimeY= (int) (bkbtn3.getY() + bkbtn3.getHeight() + 30);
					line_h.setY(inaltimeY);
					line_h.setX(0);
					line_h.setAlpha(0.2f);
					View line_h1 = findViewById(50000);
					LayoutParams bkLayoutbtn1 = line_h1.getLayoutParams();
					bkLayoutbtn1.height = 12;
					bkLayoutbtn1.width = sv.getWidth();
					line_h1.setLayoutParams(bkLayoutbtn1);
					inaltimeY = (int) (bkbtn3.getY() + bkbtn3.getHeight() + 30 + 18);
					line_h1.setY(inaltimeY);
					line_h1.setX(0);
					line_h1.setAlpha(0.2f);

					TextView emailtext = (TextView) findViewById(R.id.textView3);
					EditText email = (EditText) findViewById(R.id.email);
					// Example continued: the email label goes at 548, and the email field goes 20
					// pixels below the label's bottom, stretched to sv's width.
					inaltimeY = inaltimeY + 40;
					emailtext.setY(inaltimeY);
					inaltimeY += emailtext.getHeight() + 20;
					email.setY(inaltimeY);
					LayoutParams LayoutEm = email.getLayoutParams();
					LayoutEm.width = sv.getWidth();
					email.setLayoutParams(LayoutEm);

					inaltimeY = inaltimeY + email.getHeight() + 20;
					// setlastpropportret3 also sets sv's height, but the assignment below runs
					// later and wins; the cast needs sv's parent to give it FrameLayout
					// parameters, or it throws ClassCastException.
					setlastpropportret3(bkbtn4, txtbtn4, email, sv);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sv.getLayoutParams();
					params.height = inaltimeY + 100;
					sv.setLayoutParams(params);
				}
			}
    		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_log_in, menu);
		return true;
	}
	
	   /**
	    * Every menu item, the home/up arrow included, just closes the activity.
	    */
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		   finish();
	        return true;
	    }

	private int getScreenOrientation()
	{
	    return getResources().getConfiguration().orientation;
	}

	/**
	 * True when the screenLayout size bucket is large or xlarge; normal and small screens count as
	 * phones.
	 */
	public boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * The rounded_rectangle background and alpha 0.3 give the resting look; the 1x1 size is
	 * replaced by setlastpropportret2 or setlastpropportret3.
	 */
	private View setbtnviewprop(View v,int idv) {
		v.setBackgroundResource(R.layout.rounded_rectangle);
		v.setId(idv);
		v.setX(5);
		v.setAlpha(0.3f);
		v.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		return v;
	}
	/**
	 * Labels get an id, the given string and size, dark blue serif text and WRAP_CONTENT, so their
	 * measured height later sets the button height.
	 */
	private TextView settxtviewprop(TextView tv,int idv,int stringint,float ftsz) {
		tv.setX(10);
		tv.setId(idv);
		tv.setTextColor(Color.parseColor("#081379"));
		tv.setText(getString(stringint));
		tv.setTextSize(ftsz);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTypeface(Typeface.SERIF);
		return tv;
	}

	/**
	 * Example with sv width 720: label width 350 at X 185, button width 360 at X 180; the button
	 * top is v1's bottom plus 5 and the label top plus 15, and the button is 20 taller than the
	 * label, so the label sits 10 pixels inside it.
	 */
	private void setlastpropportret2(View v,TextView tv,TextView v1,RelativeLayout sv) {
// centered half-width button below v1, for portrait
		LayoutParams txLayoutbtn=tv.getLayoutParams();
		txLayoutbtn.width=sv.getWidth()/2-10;
		tv.setLayoutParams(txLayoutbtn);
		LayoutParams bkLayoutbtn=v.getLayoutParams();
		bkLayoutbtn.height=tv.getHeight()+20;
		bkLayoutbtn.width=sv.getWidth()/2;
		v.setLayoutParams(bkLayoutbtn);
    	tv.setY(v1.getHeight()+15+v1.getY());
    	v.setY(v1.getHeight()+5+v1.getY());
    	tv.setX(sv.getWidth()/4+5);
    	v.setX(sv.getWidth()/4);
		LayoutParams svl=sv.getLayoutParams();

		// Grows sv to 20 pixels below the button.
		svl.height=(int) (v.getY()+v.getHeight()+20);
		sv.setLayoutParams(svl);

		
	}

	/**
	 * Example with sv width 720: button width 620 at X 50 and label width 610 at X 55, with the
	 * same vertical offsets below the email field as setlastpropportret2.
	 */
	private void setlastpropportret3(View v,TextView tv,EditText v1,RelativeLayout sv) {
// lastbutton for portrait
		LayoutParams txLayoutbtn=tv.getLayoutParams();
		txLayoutbtn.width=sv.getWidth()-100-10;
		tv.setLayoutParams(txLayoutbtn);
		LayoutParams bkLayoutbtn=v.getLayoutParams();
		bkLayoutbtn.height=tv.getHeight()+20;
		bkLayoutbtn.width=sv.getWidth()-100;
		v.setLayoutParams(bkLayoutbtn);
    	tv.setY(v1.getHeight()+15+v1.getY());
    	v.setY(v1.getHeight()+5+v1.getY());
    	tv.setX(55);
    	v.setX(50);
		LayoutParams svl=sv.getLayoutParams();

		svl.height=(int) (v.getY()+v.getHeight()+20);
		sv.setLayoutParams(svl);

		
	}

    /**
     * GET with 60-second connect and read timeouts; HttpURLConnection.getInputStream throws
     * IOException for error status codes, and the finally block closes the stream even if readIt
     * throws.
     */
    private String downloadUrl(String myurl)  throws IOException {
        InputStream is = null;
        
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            is = conn.getInputStream();

            String contentAsString = readIt(is);
            return contentAsString;
            
        } finally {
            if (is != null) {
                is.close(); 
            } 
        }
    }

    /**
     * Decodes the stream as UTF-8 one character at a time until read returns -1; an empty body
     * gives "".
     */
    public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");        
    	int data = reader.read();
    	String buff="";
    	while(data != -1) {
    		char theChar = (char) data;
    		buff+=theChar;
    	    data = reader.read();
    	}
    	reader.close();
    	return buff;
    }

  private boolean checkEmail(String email) {
          // matches() needs the whole string to fit the pattern, so spaces before or after the
          // address make it fail.
          return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
  }

  /**
   * Both fields need at least 3 characters; validat makes sure only the first failing check shows
   * a dialog.
   */
  public void goSubmitForm() {
	  	EditText usertxt = (EditText) findViewById(R.id.user);
	  	EditText passtxt = (EditText) findViewById(R.id.pass);
	  	boolean validat=true;

	  	ErrorDialog newFragment = new ErrorDialog();

		if(usertxt.getText().toString().length()<3 && validat) {
			newFragment.setmesaj(getString(R.string.login_email_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat=false;
		}
		if(passtxt.getText().toString().length()<3 && validat) {
			newFragment.setmesaj(getString(R.string.login_pass_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat=false;
		}
		
		if(validat) {
			  	String stringUrl=getString(R.string.app_domain)+getString(R.string.app_file)+"?p=";
	    		// The payload is "LogInUser##" + user + "##" + password, passed through encryptHm
	    		// and appended after "?p=".
	    		stringUrl+=app.encryptHm("LogInUser##"+usertxt.getText().toString()+"##"+passtxt.getText().toString());
	    		LogInUserCalled=false;
	    		if(app.getNetworkActivity()==1)
	    		{
	    			// setCtx and setAct run after execute, but their fields are only read in
	    			// onPostExecute, which the main thread runs after this click handler returns.
	    			AsyncTask<String, Integer, String> loginuser=new DownloadWebpageText().execute(stringUrl);
	    			((DownloadWebpageText) loginuser).setCtx(this);
	    			((DownloadWebpageText) loginuser).setAct(activity);
	    		}
	    		else
	    		{
					// When getNetworkActivity is anything but 1, no request is made and the
					// no-internet message is shown.
					newFragment.setmesaj(getString(R.string.fara_internet));
					newFragment.show(getFragmentManager(), "errorform");
	    			
	    		}
		}
		
	} 

  /**
   * Same flow as goSubmitForm, with a "getPassword##" + email payload, sent only when the email
   * passes EMAIL_ADDRESS_PATTERN.
   */
  public void goRememberForm() {

	  	EditText emailtxt = (EditText) findViewById(R.id.email);
	  	ErrorDialog newFragment = new ErrorDialog();
	  	boolean validat=true;

		if(!checkEmail(emailtxt.getText().toString()) && validat) {
			newFragment.setmesaj(getString(R.string.email_error));
			newFragment.show(getFragmentManager(), "errorform");
			validat=false;
		}
		
		if(validat) {
			  	String stringUrl=getString(R.string.app_domain)+getString(R.string.app_file)+"?p=";
	    		stringUrl+=app.encryptHm("getPassword##"+emailtxt.getText().toString());
	    		if(app.getNetworkActivity()==1)
	    		{
	    			AsyncTask<String, Integer, String> newuser=new DownloadWebpageText().execute(stringUrl);
	    			((DownloadWebpageText) newuser).setCtx(this);
	    			((DownloadWebpageText) newuser).setAct(activity);
	    		}
	    		else
	    		{
					newFragment.setmesaj(getString(R.string.fara_internet));
					newFragment.show(getFragmentManager(), "errorform");
	    			
	    		}
		}
		
	} 

	/**
	 * Runs one request off the main thread and turns the reply into a dialog on the main thread.
	 */
	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		 
	    public Context mainctx;
	    public Activity activ;
		@Override
	    protected String doInBackground(String... urls) {
	 
	        // Any IOException leaves this marker value, which onPostExecute treats as a failed
	        // connection.
	        String s = "Error404";
	        try {
	            s = downloadUrl(urls[0]);
	 
	        }catch (IOException e) {
	        }
	 
	        return s;
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {

	            ErrorDialog newFragment = new ErrorDialog();
	            if(result=="Error404") {
	                newFragment.setmesaj(getString(R.string.fara_internet));
					newFragment.show(getFragmentManager(), "errorform");
	            }
	            else {

	           		try {
	   		            // A reply that is not JSON, or has no "name" or "error" key, throws
	   		            // JSONException and is dropped without a dialog; "error" values not
	   		            // matched below also show nothing.
	   		            JSONObject JSONobj = new JSONObject(result);
	   		            // Example: {"name":"LogInUser","error":"OK"} stores the whole reply under
	   		            // "msg_account_details" and shows login_ok with setdismiss(true) and
	   		            // setAct(activ, true); "Failed" shows login_failed.
	   		            if(JSONobj.getString("name").equals("LogInUser")) {
	   		            	msg_account_details=result;
	   		            	if(JSONobj.getString("error").equals("Failed")) {
	   		    	            newFragment.setmesaj(getString(R.string.login_failed));
	   							newFragment.show(getFragmentManager(), "errorform");
	   		            	}
	   		            	if(JSONobj.getString("error").equals("OK")) {
	   							SharedPreferences prefs = mainctx.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
	   							// commit writes to disk at once, before the dialog is shown.
	   							prefs.edit().putString("msg_account_details", msg_account_details).commit();
	   			            	String mesaj = getString(R.string.login_ok);
	   							newFragment.setmesaj(mesaj);
	   							newFragment.setdismiss(true);
	   							newFragment.setAct(activ,true);
	   							newFragment.show(getFragmentManager(), "errorform");
	   		            	}
	   		            }
	   		            
	   		            // Password requests map "MailError", "EmailNotFound" and "OK" to their own
	   		            // messages.
	   		            if(JSONobj.getString("name").equals("getPassword")) {

	   		            	if(JSONobj.getString("error").equals("MailError")) {
	   			            	String mesaj = getString(R.string.login_remember_emailnotsent);
	   							newFragment.setmesaj(mesaj);
	   							newFragment.show(getFragmentManager(), "errorform");
	   		            	}
	   		            	if(JSONobj.getString("error").equals("EmailNotFound")) {
	   			            	String mesaj = getString(R.string.login_remember_emailnotfound);
	   							newFragment.setmesaj(mesaj);
	   							newFragment.show(getFragmentManager(), "errorform");
	   		            	}
	   		            	if(JSONobj.getString("error").equals("OK")) {
	   			            	String mesaj = getString(R.string.login_remember_emailsent);
	   							newFragment.setmesaj(mesaj);
	   							newFragment.show(getFragmentManager(), "errorform");
	   		            	}
	   		            }

	   	    	} catch (JSONException e) {
	   	    	}

	            }
			}

		public void setCtx(Context ctx) {
			mainctx=ctx;
		}
		public void setAct(Activity activity) {
			activ=activity;
		}
	}

}
