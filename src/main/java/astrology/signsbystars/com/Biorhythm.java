/*
 * Shows a biorhythm picture for the user's stored birth date and lets the user pan, pinch-zoom and
 * rotate it, with an interstitial ad and a Facebook share action. onCreate builds the image URL
 * from the saved account JSON. It shows a cached PNG from the public Pictures folder when that
 * file is under a day old, and otherwise hands the download to app.setImageInThread along with a
 * progress bar. Touch events feed three gesture detectors whose listeners update the shared scale,
 * rotation and focus fields, and onTouch rebuilds the image matrix from those totals. The Facebook
 * helper must receive every lifecycle and activity-result callback.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import astrology.signsbystars.com.multitouch.gesturedetectors.MoveGestureDetector;
import astrology.signsbystars.com.multitouch.gesturedetectors.RotateGestureDetector;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Biorhythm extends Activity implements View.OnTouchListener {
	/**
	 * Rebuilt from scratch on every touch, so it only ever reflects the current totals held in the
	 * fields below.
	 */
	private Matrix mMatrix = new Matrix();
	/**
	 * Starts enlarged at 1.3; ScaleListener keeps it between 0.1 and 10.
	 */
	private float mScaleFactor = 1.3f;
	private float mRotationDegrees = 0.f;
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;   
	/**
	 * Intrinsic size of the cached file; both stay 0 when no file exists at creation, which moves
	 * the rotation pivot to the top-left corner.
	 */
	private int mImageHeight, mImageWidth;                  

	private MoveGestureDetector mMoveDetector;
	private RotateGestureDetector mRotateDetector;
	private ScaleGestureDetector mScaleDetector;
	private MyApp app;
	private String msg_account_details;
	public String file_picture_zoom;
	private String urlimg;
	private InterstitialAd interstitial;
	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_biorhythm);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase(Locale.US);
		// With no SIM the ISO code is empty, so the country falls back to US.
		if (countryCode.equals("")) countryCode = "US";

		//ads interstitial
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.inter_addid));
		Bundle extras = new Bundle();
		extras.putString("color_bg", getString(R.string.addb1));
		extras.putString("color_bg_top", getString(R.string.addb2));
		extras.putString("color_border", getString(R.string.addb3));
		extras.putString("color_link", getString(R.string.addt1));
		extras.putString("color_text", getString(R.string.addt2));
		extras.putString("color_url", getString(R.string.addt3));
		AdMobExtras ew_admob_extras = new AdMobExtras(extras);
		AdRequest adRequestInter = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR) 
		.addTestDevice(getString(R.string.phoneid))
		.addTestDevice(getString(R.string.tabletid))
		.addTestDevice(getString(R.string.tabletid2))
		.addNetworkExtras(ew_admob_extras)                                           
		.build();
		interstitial.loadAd(adRequestInter);
		
		app = (MyApp) getApplication();
    	
		String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
		// Switches the app to Romanian for Romanian SIMs unless this device's ID equals the
		// configured one.
		if (countryCode.equals("RO") && !android_id.equals(getString(R.string.tabletid_forcountryset))) {
    		app.changeLang("ro");
    	}
		
		//setup image view
		ImageView view = (ImageView) findViewById(R.id.imageView);

		//get user data (birthdate, etc)
		SharedPreferences settings = getSharedPreferences("astrology.signsbystars.com", MODE_PRIVATE);
		// The default is an empty string, on which the JSONObject constructor throws, leaving
		// urlimg null.
		msg_account_details = settings.getString("msg_account_details", "");
		JSONObject JSONobj;
		urlimg = null;
		try {
			JSONobj = new JSONObject(msg_account_details);
			// For day 5, month 3, year 1990 the string passed to encryptHm is
			// "getBioPic##5##3##1990".
			urlimg = getString(R.string.app_domain)+getString(R.string.app_file)+"?p="+app.encryptHm("getBioPic##"+JSONobj.getString("usr_day")+"##"+JSONobj.getString("usr_month")+"##"+JSONobj.getString("usr_year"));
		} catch (JSONException e) {
		}
		
		//connect to the site and extract image-File
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		// Hidden through alpha and made visible only when a download is started.
		pb.setAlpha(0); 
		// 24 × 60 × 60 × 1000 = 86,400,000 ms.
		Long MAXFILEAGE = 86400000L; //24 hours
		if (app.isExternalStorageWritable()) {
			File file;
			String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();           
			root = root+"/signsbystars";
			file = new File(root, "biorhythm.png");
			if (file.exists()) {
				File file_ld = new File(root, "biorhythm.png");
				// For example, a file written 25 hours ago fails the test, so it is deleted and
				// fetched again, while one written 23 hours ago is shown directly.
				if (Long.valueOf(file_ld.lastModified()) + MAXFILEAGE < System.currentTimeMillis()) { 
					file_ld.delete();
					pb.setAlpha(1);
					app.setImageInThread(view,urlimg,1,"biorhythm",getContentResolver(), pb);
				} else {
					Uri uri = Uri.fromFile(file);
					view.setImageURI(uri);
				}
			} else {
				pb.setAlpha(1);
				app.setImageInThread(view,urlimg,1,"biorhythm",getContentResolver(), pb);
			}
		} else {
			pb.setAlpha(1);
			app.setImageInThread(view,urlimg,1,"biorhythm",getContentResolver(), pb);
		}
		
		// Runs in every branch, pointing the view at the cached path again and switching to MATRIX
		// scale type so mMatrix controls placement.
		File file;
		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();           
		root = root+"/signsbystars";
		file = new File(root, "biorhythm.png");
		Uri uri = Uri.fromFile(file);
		view.setImageURI(uri);
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setOnTouchListener(this);
		
		// Applies the initial 1.3 scale before any touch happens.
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		view.setImageMatrix(mMatrix); 

		//image size, used as rotation center
		if (file.exists()) {
			// Size is read only if the file exists at this moment; an image downloaded afterwards
			// leaves both dimensions at 0.
			Drawable d = Drawable.createFromPath(root+"/"+"biorhythm.png");
			mImageHeight = d.getIntrinsicHeight();
			mImageWidth = d.getIntrinsicWidth();
		}
		
		mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
	    mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
	    mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
	}

	@Override
    public void onPause() {
        super.onPause();
        // Every pause, including leaving through the menu, shows the interstitial if it has
        // loaded.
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

	public void displayInterstitial() {
		// Nothing happens when the ad is not yet loaded; no retry is made.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.biorhythm, menu);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than share, including the home/up arrow, shows the ad and closes the
        // activity.
        switch (item.getItemId()) {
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
	
    @Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
	   // All three detectors see each event and update the fields through their listeners before
	   // the matrix is recomputed below.
	   mScaleDetector.onTouchEvent(event);
	   mRotateDetector.onTouchEvent(event);
	   mMoveDetector.onTouchEvent(event);

	   // For a 400-pixel-wide image at scale 1.3, the pivot x is 400 × 1.3 / 2 = 260.
	   float scaledImageCenterX = (mImageWidth*mScaleFactor)/2;
	   float scaledImageCenterY = (mImageHeight*mScaleFactor)/2;

	   // The order is scale, then rotate about the scaled centre, then translate. Resetting first
	   // matters because the fields hold running totals; without it the transforms would compound
	   // on each event.
	   mMatrix.reset();
	   mMatrix.postScale(mScaleFactor, mScaleFactor);
	   mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
	   mMatrix.postTranslate(mFocusX, mFocusY);

	   ImageView view = (ImageView) v;
	   view.setImageMatrix(mMatrix);
	   return true;
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    	@Override
    	public boolean onScale(ScaleGestureDetector detector) {
    		// For example, 1.3 × 1.1 = 1.43; a factor pushing the total past 10 or below 0.1 is
    		// clamped.
    		mScaleFactor *= detector.getScaleFactor(); 
    		// Don't let the object get too small or too large.
    		mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
    		return true;
    	}
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

    	@Override
    	public boolean onRotate(RotateGestureDetector detector) {
    		// The delta is subtracted, so the image turns with the fingers in the direction the
    		// detector reports.
    		mRotationDegrees -= detector.getRotationDegreesDelta();
    		return true;
    	}
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

    	@Override
    	public boolean onMove(MoveGestureDetector detector) {
    		// Adds the finger movement since the previous event to the running pan offset used by
    		// onTouch.
    		PointF d = detector.getFocusDelta();
    		mFocusX += d.x;
    		mFocusY += d.y;

    		return true;
    	}
    }
    
    public void sharethis() {
		
		// The share list is offered only when app.checkFB() is true; otherwise the action does
		// nothing.
		if (app.checkFB()) {
			String[] sharenames = {getString(R.string.action_share_fb)};
			ShareList newFragment = new ShareList();
			// The list receives this activity along with the plain-text form of the share string,
			// with HTML stripped.
			newFragment.setList(sharenames, this, "Biorhythm", getString(R.string.startbtn5), Html.fromHtml(getString(R.string.startbtn5)).toString());
		    newFragment.show(getFragmentManager(), "ShareList");
		}
	}
    
    public void shareFB() {
        // The picture is urlimg, which is null when the account JSON could not be parsed.
        FacebookDialog shareDialog = 
        		new FacebookDialog.ShareDialogBuilder(this)
        		.setLink("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
        		.setPicture(urlimg)
        		.setDescription(Html.fromHtml(getString(R.string.startbtn5)).toString())
        		.build();
        // Tracking the pending call lets uiHelper match the dialog's result in onActivityResult.
        uiHelper.trackPendingDialogCall(shareDialog.present());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Both callbacks are empty, so share success and failure are ignored.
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
        // Any exception from the helper is swallowed so that saving state never fails the
        // activity.
        try {
        	uiHelper.onSaveInstanceState(outState);
        } catch (Exception e) {} 
    }

}
