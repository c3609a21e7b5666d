/*
 * Builds and runs the app's start screen: it picks the language and button text size, schedules a
 * repeating background check on first launch, then adds ten tappable areas in code (exit, account
 * and eight feature buttons), each made of a faded rounded background view and a text view on top.
 * Because views have no size until layout, one global layout listener sizes and places the
 * backgrounds, using portrait or landscape rules, from the measured text views. Every feature tap
 * records a page key in the shared preferences file and opens the feature screen, or the Account
 * screen when no account details are stored. onResume re-reads the account details so those checks
 * use the current value, and onStart may show a one-time cookies dialog.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astrology.signsbystars.com.daily.service.CheckService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Raw account JSON read from preferences. It is emptied when usr_id is "false". The go*
	 * methods check it to choose between Account and the feature screen.
	 */
	private String msg_account_details;
	/**
	 * Bounds of the last background pressed. All ten touch listeners share this one field, and
	 * each ACTION_DOWN overwrites it.
	 */
	private Rect rect;
	private MyApp app;
	/**
	 * Page key most recently chosen. Each go* method also writes it to preferences before it
	 * starts another screen.
	 */
	private String msg_requestedPage="main";
    /**
     * Text size given to every button label by settxtviewprop: 30 on large or extra-large screens,
     * otherwise 18.
     */
    public float fontbuttons;
    // The layout listener is never removed (its observer, taken before attaching, is dead by then),
    // so it stops after 20 passes, as in Account.
    private int afterLoadTogled = 0;
    
    /**
     * Set true in onStart and false in onDestroy. It is static, so it can be read without a
     * reference to this activity.
     */
    static boolean MainActivityActive=false;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The SIM country is upper-cased so it can be compared with "RO". An empty SIM country
		// falls back to "US".
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    String countryCode = tm.getSimCountryIso();
	    countryCode=countryCode.toUpperCase(Locale.US);
	    if(countryCode.equals("")){
	    	countryCode="US";
	    };
		app = (MyApp) getApplication();
		String android_id = Secure.getString(getApplicationContext().getContentResolver(),
	              Secure.ANDROID_ID); 
		// A Romanian SIM switches the app language to "ro", unless the device's ANDROID_ID equals
		// the tabletid_forcountryset string resource.
		if((countryCode.equals("RO")) && (!android_id.equals(getString(R.string.tabletid_forcountryset)))){
			app.changeLang("ro");
		};
		ImageView imgbg=(ImageView)findViewById(R.id.backimage);
		
		// fontbuttons must be set here, before any settxtviewprop call below, because
		// settxtviewprop reads it.
		if(isTablet(getApplicationContext())){ 
		    	fontbuttons=30;
		    	}else{
		    		fontbuttons=18;
		    	}

		// This file holds the account details, the service flags and the requested page.
		final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		msg_account_details=prefs.getString("msg_account_details", "");
		String msg_service_run=prefs.getString("msg_service_run", "");
		// msg_service_run is empty only before the first run has written it. The alarm is
		// therefore scheduled once, not on every launch.
		if(msg_service_run.equals("")){
			prefs.edit() .putString("msg_service_run", "true") .commit();
			// Math.random()*3 rounds to 0 to 3, so the minute is 0, 15, 30 or 45. For example, 0.6
			// gives 1.8, which rounds to 2, giving 30 and "30". The ends 0 and 45 get half the
			// chance of the middle values.
			int minut=(int) (Math.round(Math.random() * 3)*15);
			String Smin;
			if(minut<10){Smin="0"+minut;}else{Smin=""+minut;}
			// The hour is 9 to 13. For example, 0.2 gives 0.8, which rounds to 1, giving hour 10.
			// An hour of 9 is padded to "09", so the stored value looks like "09:30". This class
			// only stores that time; the alarm below is not set from it.
			int ora=(int) (Math.round(Math.random() * 4)+9);
			String Sora;
			if(ora<10){Sora="0"+ora;}else{Sora=""+ora;}
			prefs.edit() .putString("msg_service_run_time", Sora+":"+Smin) .commit();
			Calendar calendar = Calendar.getInstance();
			Intent intent = new Intent(getBaseContext(), CheckService.class);
			PendingIntent pintent = PendingIntent.getService(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
			// Cancelling the same PendingIntent (same service, request code 0) first clears any
			// alarm already set for it before the new repeating one is registered.
			alarm.cancel(pintent);
			// The first run is 10 seconds from now, then every 15 minutes.
			// RTC_WAKEUP wakes the device if it is asleep.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+10000, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pintent);
		}
		
		
		// An empty string is not valid JSON, and a missing usr_id key also throws. Both land in
		// the empty catch, which leaves the stored details as they were. Only a usr_id equal to
		// "false" clears them, both in memory and in the file.
		try {
		    JSONObject JSONobj = new JSONObject(msg_account_details);	          
		      if((JSONobj.getString("usr_id").equals("false"))){
		    	  msg_account_details="";
		    	  prefs.edit() .putString("msg_account_details", "") .commit();          
		      }
		} catch (JSONException e) {
		}
		// getActionBar is used without a null check, so this theme must provide an action bar for
		// hide() to work.
		final ActionBar ab=getActionBar();
		ab.hide();
		// Landscape passes false and portrait passes true to loadBackground. Both stretch the
		// image with FIT_XY.
		if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
			app.loadBackground(false,imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		}else{
			app.loadBackground(true,imgbg);
			imgbg.setScaleType(ScaleType.FIT_XY);
		};
		final RelativeLayout sv=(RelativeLayout)findViewById(R.id.mainrelative);
		//exit background btn
		View backbtn=new View(getApplicationContext());
		// Each button is built the same way. A view gets a fixed id from setbtnviewprop, is added
		// to sv, and is then fetched again by that id with findViewById. The final reference is
		// what the listeners and the layout pass capture.
		backbtn=setbtnviewprop(backbtn,99602);
		sv.addView(backbtn);
		final View   exitbk=findViewById(99602);
		exitbk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitastro();
			  }
			});
		// Touch feedback: the background goes fully opaque on press. It fades back to 0.3 on
		// release, or when a move leaves the bounds saved at press time.
		exitbk.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					exitbk.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						exitbk.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					exitbk.setAlpha((float) 0.3);
				}
				// Returning false lets the view's own touch handling continue, so the
				// OnClickListener above still fires on a tap.
				return false;
			}
		});
		//exit txt btn
		TextView exittext=new TextView(getApplicationContext());
		exittext=settxtviewprop(exittext,99601,R.string.exit);
		// Called after settxtviewprop, so 30 replaces fontbuttons for the exit and account labels
		// on every screen size.
		exittext.setTextSize(30);
		sv.addView(exittext);
		final TextView   exitxt=(TextView)findViewById(99601);
		//account background btn
		View accountbtn=new View(getApplicationContext());
		accountbtn=setbtnviewprop(accountbtn,99603);
		sv.addView(accountbtn);
		final View   accountbk=findViewById(99603);
		accountbk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gosettings();
			  }
			});
		accountbk.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					accountbk.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						accountbk.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					accountbk.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//account txt btn
		TextView accounttext=new TextView(getApplicationContext());
		accounttext=settxtviewprop(accounttext,99604,R.string.account);
		accounttext.setTextSize(30);
		sv.addView(accounttext);
		final TextView   accountxt=(TextView)findViewById(99604);
		//horoscope selection background btn1
		View backbtn1=new View(getApplicationContext());
		// The eight feature buttons repeat the exit button's pattern. Background ids are 99701 to
		// 99708, text ids are 99751 to 99758, and each click calls one go* method.
		backbtn1=setbtnviewprop(backbtn1,99701);
		sv.addView(backbtn1);
		final View bkbtn1=findViewById(99701);
		bkbtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gobirthhoroscope();
			  }
			});
		bkbtn1.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn1.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn1.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn1.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn1
		TextView textbtn1=new TextView(getApplicationContext());
		textbtn1=settxtviewprop(textbtn1,99751,R.string.startbtn1);
		sv.addView(textbtn1);
		final TextView   txtbtn1=(TextView)findViewById(99751);
		//horoscope selection background btn2
		View backbtn2=new View(getApplicationContext());
		backbtn2=setbtnviewprop(backbtn2,99702);
		sv.addView(backbtn2);
		final View bkbtn2=findViewById(99702);
		bkbtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				godailyhoroscope();
			  }
			});
		bkbtn2.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn2.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn2.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn2.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn2
		TextView textbtn2=new TextView(getApplicationContext());
		textbtn2=settxtviewprop(textbtn2,99752,R.string.startbtn2);
		sv.addView(textbtn2);
		final TextView   txtbtn2=(TextView)findViewById(99752);
		//horoscope selection background btn3
		View backbtn3=new View(getApplicationContext());
		backbtn3=setbtnviewprop(backbtn3,99703);
		sv.addView(backbtn3);
		final View bkbtn3=findViewById(99703);
		bkbtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gocompatibilityhoroscope();
			  }
			});
		bkbtn3.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn3.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn3.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn3.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn3
		TextView textbtn3=new TextView(getApplicationContext());
		textbtn3=settxtviewprop(textbtn3,99753,R.string.startbtn3);
		sv.addView(textbtn3);
		final TextView   txtbtn3=(TextView)findViewById(99753);
		//horoscope selection background btn4
		View backbtn4=new View(getApplicationContext());
		backbtn4=setbtnviewprop(backbtn4,99704);
		sv.addView(backbtn4);
		final View bkbtn4=findViewById(99704);
		bkbtn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gokarmic();
			  }
			});
		bkbtn4.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn4.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn4.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn4.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn4
		TextView textbtn4=new TextView(getApplicationContext());
		textbtn4=settxtviewprop(textbtn4,99754,R.string.startbtn4);
		sv.addView(textbtn4);
		final TextView   txtbtn4=(TextView)findViewById(99754);
		//horoscope selection background btn5
		View backbtn5=new View(getApplicationContext());
		backbtn5=setbtnviewprop(backbtn5,99705);
		sv.addView(backbtn5);
		final View bkbtn5=findViewById(99705);
		bkbtn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gobiorythm();
			  }
			});
		bkbtn5.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn5.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn5.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn5.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn5
		TextView textbtn5=new TextView(getApplicationContext());
		textbtn5=settxtviewprop(textbtn5,99755,R.string.startbtn5);
		sv.addView(textbtn5);
		final TextView   txtbtn5=(TextView)findViewById(99755);
		//horoscope selection background btn6
		View backbtn6=new View(getApplicationContext());
		backbtn6=setbtnviewprop(backbtn6,99706);
		sv.addView(backbtn6);
		final View bkbtn6=findViewById(99706);
		bkbtn6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gobiocomp();
			  }
			});
		bkbtn6.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn6.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn6.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn6.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn6
		TextView textbtn6=new TextView(getApplicationContext());
		textbtn6=settxtviewprop(textbtn6,99756,R.string.startbtn6);
		sv.addView(textbtn6);
		final TextView   txtbtn6=(TextView)findViewById(99756);
		//horoscope selection background btn7
		View backbtn7=new View(getApplicationContext());
		backbtn7=setbtnviewprop(backbtn7,99707);
		sv.addView(backbtn7);
		final View bkbtn7=findViewById(99707);
		bkbtn7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gonumerology();
			  }
			});
		bkbtn7.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn7.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn7.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn7.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn7
		TextView textbtn7=new TextView(getApplicationContext());
		textbtn7=settxtviewprop(textbtn7,99757,R.string.startbtn7);
		sv.addView(textbtn7);
		final TextView   txtbtn7=(TextView)findViewById(99757);
		//horoscope selection background btn8
		View backbtn8=new View(getApplicationContext());
		backbtn8=setbtnviewprop(backbtn8,99708);
		sv.addView(backbtn8);
		final View bkbtn8=findViewById(99708);
		bkbtn8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gonumcomp();
			  }
			});
		bkbtn8.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					bkbtn8.setAlpha(1);
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()); 
				}
				if (event.getAction()==MotionEvent.ACTION_MOVE)
				{
					if (!rect.contains((int)event.getX(), (int)event.getY())){
						bkbtn8.setAlpha((float) 0.3);
					}
				}
				if (event.getAction()==MotionEvent.ACTION_UP)
				{
					bkbtn8.setAlpha((float) 0.3);
				}
				return false;
			}
		});
		//horoscope selection background txt btn8
		TextView textbtn8=new TextView(getApplicationContext());
		textbtn8=settxtviewprop(textbtn8,99758,R.string.startbtn8);
		sv.addView(textbtn8);
		final TextView   txtbtn8=(TextView)findViewById(99758);

         // Views have no size until the first layout pass. So the buttons start at 1x1 and are
         // sized and placed here once the text views have measured, in the first 20 passes (the
         // observer taken here is no longer alive once attached, so the removal below never runs).
         final ViewTreeObserver observer = txtbtn1.getViewTreeObserver();
         observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi") @Override
				public void onGlobalLayout() {
					// Runs for the first 20 layout passes only. setLayoutParams only requests a
					// new layout, so sizes set in one pass show up in getHeight/getWidth in a
					// later pass, which triggers this listener again. On the first pass the
					// backgrounds still report 1x1, and later passes correct the positions.
					if (afterLoadTogled++ >= 20) return;
					//exit btn
					final LayoutParams exitbkLayout = exitbk.getLayoutParams();
					// The background is the text size plus 5 px in height and 10 px in width.
					exitbkLayout.height = exitxt.getHeight()+5;
					exitbkLayout.width  = exitxt.getWidth()+10;
					exitbk.setLayoutParams(exitbkLayout);
					// The background and its text sit 10 px above the bottom of sv. For example,
					// with sv 800 high and a background 45 high, both get y = 745.
					exitbk.setY(sv.getHeight()-exitbk.getHeight()-(10));
					exitxt.setY(sv.getHeight()-exitbk.getHeight()-(10));
					//account btn
					final LayoutParams accountbkLayout = accountbk.getLayoutParams();
					accountbkLayout.height = accountxt.getHeight()+5;
					accountbkLayout.width  = accountxt.getWidth()+10;
					accountbk.setLayoutParams(accountbkLayout);
					accountbk.setY(sv.getHeight()-accountbk.getHeight()-(10));
					accountxt.setY(sv.getHeight()-accountbk.getHeight()-(10));
					// The account pair is right-aligned. For example, with sv 1080 wide and text
					// 200 wide, the background x is 865 and the text x is 870. The background is
					// 210 wide, so it ends at 1075, leaving a 5 px margin on each side of the
					// text.
					accountbk.setX(sv.getWidth()-accountxt.getWidth()-15);
					accountxt.setX(sv.getWidth()-accountxt.getWidth()-10);
					if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						// Landscape uses two columns of four rows: false keeps the left column,
						// true moves to the right one. bkbtn1 is passed as the reference for every
						// button, so all rows use its size for spacing.
						setlastpropland(bkbtn1,txtbtn1,bkbtn1,sv,0,false);
						setlastpropland(bkbtn2,txtbtn2,bkbtn1,sv,0,true);
						setlastpropland(bkbtn3,txtbtn3,bkbtn1,sv,1,false);
						setlastpropland(bkbtn4,txtbtn4,bkbtn1,sv,1,true);
						setlastpropland(bkbtn5,txtbtn5,bkbtn1,sv,2,false);
						setlastpropland(bkbtn6,txtbtn6,bkbtn1,sv,2,true);
						setlastpropland(bkbtn7,txtbtn7,bkbtn1,sv,3,false);
						setlastpropland(bkbtn8,txtbtn8,bkbtn1,sv,3,true);
					}else{
						// Portrait puts the eight buttons in one column, rows 0 to 7, each spaced
						// by bkbtn1's height.
						setlastpropportret(bkbtn1,txtbtn1,bkbtn1,sv,0);
						setlastpropportret(bkbtn2,txtbtn2,bkbtn1,sv,1);
						setlastpropportret(bkbtn3,txtbtn3,bkbtn1,sv,2);
						setlastpropportret(bkbtn4,txtbtn4,bkbtn1,sv,3);
						setlastpropportret(bkbtn5,txtbtn5,bkbtn1,sv,4);
						setlastpropportret(bkbtn6,txtbtn6,bkbtn1,sv,5);
						setlastpropportret(bkbtn7,txtbtn7,bkbtn1,sv,6);
						setlastpropportret(bkbtn8,txtbtn8,bkbtn1,sv,7);
					};
					if (observer.isAlive()) {
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					         	observer.removeOnGlobalLayoutListener(this);
				          } else {
				        	 	observer.removeGlobalOnLayoutListener(this);
				          }
					}

				}
	         });
		// Called last, after all of the screen setup above.
		AppRater.app_launched(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			// Re-read on every resume, so a value written while this activity was in the
			// background is what the go* methods test.
			msg_account_details=prefs.getString("msg_account_details", "");
		}
		
        @Override
		public void onStart()
		{
	         super.onStart();
	         // Uses a separate preferences file, "localPreferences", from the one onCreate uses.
	         MainActivityActive = true;
			 final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
			String[] country_ue_code_array =  getResources().getStringArray(R.array.ue_countries_codes_array);
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    String countryCode = tm.getSimCountryIso();
		    countryCode=countryCode.toUpperCase(Locale.US);
		    if(countryCode.equals("")){
		    	countryCode="US";
		    };
			// isFirstRun becomes false only when the dialog is actually shown. For a country not
			// in ue_countries_codes_array it stays true, so the check repeats on every start.
			if (settings.getBoolean("isFirstRun",true))
	          {
			   // The upper-cased SIM code is lower-cased here to match the entries in the resource
			   // array.
			   if(Arrays.asList(country_ue_code_array).contains(countryCode.toLowerCase(Locale.ROOT))){
				   DialogFragment newFragment = new ErrorDialog();
				   ((ErrorDialog) newFragment).setmesaj(getString(R.string.cookies_alert));
				   newFragment.show(getFragmentManager(), "cookies");
				   //save perefences
				   settings.edit()
				     .putBoolean("isFirstRun", false)
				     .commit();
			   }
	        }
		}

		@Override
		public void onDestroy()
		{
	         super.onDestroy();
	         MainActivityActive = false;
		}
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_main, menu);
			return true;
		}
		private View setbtnviewprop(View v,int idv){
			     // Every background starts 1x1 at x = 5 with alpha 0.3, and the global layout
			     // listener resizes it later. The text views start at x = 10, so a background
			     // reaches 5 px left of its label.
			     v.setBackgroundResource(R.layout.rounded_rectangle);
				 v.setId(idv);
				 v.setX(5);
				 v.setAlpha((float) 0.3);
		  		 v.setLayoutParams(new LayoutParams(1, 1));
			return v;
		}
		private TextView settxtviewprop(TextView tv,int idv,int stringint){
			// Order matters: setTextSize reads fontbuttons, which onCreate sets before the first
			// call.
			tv.setX(10);
			tv.setId(idv);
			tv.setTextColor(Color.parseColor("#081379"));
			tv.setText(getString(stringint));
			tv.setTextSize(fontbuttons);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv.setTypeface(Typeface.SERIF);
			return tv;
		}
		private void setlastpropland(View v,TextView tv,View v1,RelativeLayout sv,int row,boolean sx ){
			final LayoutParams txLayoutbtn = tv.getLayoutParams();
			// In landscape, each label and its background get half of sv's width minus 20. For
			// example, with sv 1280 wide each is 620 wide. The background height follows the
			// label's measured height plus 5.
			txLayoutbtn.width = sv.getWidth()/2-20;
			tv.setLayoutParams(txLayoutbtn);
			final LayoutParams bkLayoutbtn = v.getLayoutParams();
			bkLayoutbtn.height = tv.getHeight()+5;
			bkLayoutbtn.width = sv.getWidth()/2-20;
			v.setLayoutParams(bkLayoutbtn);
			// Rows step by the reference height plus 30, starting at 30. For example, with v1 60
			// high, row 2 gets y = 90*2 + 30 = 210.
			tv.setY((v1.getHeight()+30)*row+30);
			v.setY((v1.getHeight()+30)*row+30);
			// Right-column buttons shift to v1's width plus 30, for example 620 + 30 = 650.
			// Left-column buttons keep the x values given at creation.
			if(sx){
				tv.setX((v1.getWidth()+30));
				v.setX((v1.getWidth()+30));
			}; 
		}
		private void setlastpropportret(View v,TextView tv,View v1,RelativeLayout sv,int row){
			final LayoutParams txLayoutbtn = tv.getLayoutParams();
			// In portrait, the label and background span sv's width minus 20. The x values are
			// reset to 10 and 5, because a landscape pass may have moved them.
			txLayoutbtn.width = sv.getWidth()-20;
			tv.setLayoutParams(txLayoutbtn);
			final LayoutParams bkLayoutbtn = v.getLayoutParams();
			bkLayoutbtn.height = tv.getHeight()+5;
			bkLayoutbtn.width = sv.getWidth()-20;
			v.setLayoutParams(bkLayoutbtn);
			// Rows step by the reference height plus 10, starting at 20. For example, with v1 50
			// high, row 3 gets y = 60*3 + 20 = 200.
			tv.setY((v1.getHeight()+10)*row + 20);
			v.setY((v1.getHeight()+10)*row + 20);
			tv.setX(10);
			v.setX(5);
			}
		private int getScreenOrientation() {
		    return getResources().getConfiguration().orientation;
		  };
		
		 /**
		  * Masks out the screen-size bits of screenLayout and compares them with the large and
		  * extra-large constants. Normal and small screens return false.
		  */
		 public boolean isTablet(Context context) {
			    // Extra-large and large screens both count as tablets.
			    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			    return (xlarge || large);
			}
		 public void exitastro(){
			// Starts the home screen as a new task, which puts this app in the background.
			// finish() is not called.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);	 
		 };
		 public void gosettings(){
			 // The account button writes the page key "birth" and opens AccountSettings, or
			 // Account when no details are cached.
			 msg_requestedPage="birth";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
			Intent intent=new Intent(this,Account.class);
			startActivity(intent);
			}else{
				Intent intent=new Intent(this,AccountSettings.class);
				startActivity(intent);
			}
		 };
		 /**
		  * Every go* method writes a page key with commit(), so the write is done synchronously
		  * before the next screen starts. The keys are: "birth" for birth horoscope, "daily" for
		  * daily and compatibility, "karmic", "biorythm" for both biorhythm screens, and
		  * "numerology" for both numerology screens.
		  */
		 public void gobirthhoroscope(){
			 msg_requestedPage="birth";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
			Intent intent=new Intent(this,Account.class);
			startActivity(intent);
			}else{
				Intent intent=new Intent(this,BirthHoroscope.class);
				startActivity(intent);
			}
		 };
		 public void godailyhoroscope(){
			 msg_requestedPage="daily";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
			Intent intent=new Intent(this,Account.class);
			startActivity(intent);
			}else{
				Intent intent=new Intent(this,DailyHoroscope.class);
				startActivity(intent);
			}
		 };
		 public void gocompatibilityhoroscope(){
			 msg_requestedPage="daily";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
			Intent intent=new Intent(this,Account.class);
			startActivity(intent);
			}else{
				Intent intent=new Intent(this,CompatibilityHoroscope.class);
				startActivity(intent);
			}
		 };
		 public void gokarmic(){
			 msg_requestedPage="karmic";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
				Intent intent=new Intent(this,Account.class);
				startActivity(intent);
				}else{
					Intent intent=new Intent(this,KarmicRelationships.class);
					startActivity(intent);
				}
		 };
		 public void gobiorythm(){
			 msg_requestedPage="biorythm";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
				Intent intent=new Intent(this,Account.class);
				startActivity(intent);
				}else{
					Intent intent=new Intent(this,Biorhythm.class);
					startActivity(intent);
				}
		 };
		 public void gobiocomp(){
			 msg_requestedPage="biorythm";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
				Intent intent=new Intent(this,Account.class);
				startActivity(intent);
				}else{
					Intent intent=new Intent(this,BiorhythmCompatibility.class);
					startActivity(intent);
				}
		 };
		 public void gonumerology(){
			 msg_requestedPage="numerology";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
				Intent intent=new Intent(this,Account.class);
				startActivity(intent);
				}else{
					Intent intent=new Intent(this,Numerology.class);
					startActivity(intent);
				}
		 };
		 public void gonumcomp(){
			 msg_requestedPage="numerology";
			 final SharedPreferences prefs=getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
			 prefs.edit() .putString("msg_requestedPage", msg_requestedPage) .commit();
			if(msg_account_details.equals("")){
				Intent intent=new Intent(this,Account.class);
				startActivity(intent);
				}else{
					Intent intent=new Intent(this,NumerologicalCompatibility.class);
					startActivity(intent);
				}
		 };
		 public static long getUsedMemorySize() {   
		        // Used heap is totalMemory minus freeMemory of this runtime. For example, 64 MB
		        // total with 20 MB free gives 44 MB. The value stays -1 only if those calls throw.
		        long freeSize = 0L;   
		        long totalSize = 0L;   
		        long usedSize = -1L;   
		        try {   
		            Runtime info = Runtime.getRuntime();   
		            freeSize = info.freeMemory();   
		            totalSize = info.totalMemory();   
		            usedSize = totalSize - freeSize;   
		        } catch (Exception e) {   
		        }   
		        return usedSize;   
		   }   

}
