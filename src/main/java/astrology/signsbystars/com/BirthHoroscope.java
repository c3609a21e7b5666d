/*
 * Shows the signed-in user's birth horoscope as a picture and a block of text that the server
 * builds from the stored account. onCreate sets up a banner ad and an interstitial ad, may switch
 * the app to Romanian based on the SIM country, and loads the background. The picture comes from a
 * cached file under the public Pictures folder if it is under 31 days old; otherwise
 * app.setImageInThread fetches it. The text comes from a SharedPreferences entry for the current
 * translation language; if that is missing, DownloadWebpageText downloads it, builds HTML and
 * writes it back under the same key. The share and translate menu actions later read
 * BirthHoroscopeHtml, GoogleLangTrans and urlimg.
 */
package astrology.signsbystars.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthHoroscope extends Activity {
	private MyApp app;
	private ImageView imgbg;
	/**
	 * urlimg and stringUrl stay null when the stored account JSON cannot be read. GoogleLangTrans
	 * holds the translation language code and becomes "en" when none is set.
	 */
	private String urlimg, stringUrl, msg_account_details, BirthHoroscopeHtml,
			GoogleLangTrans;
	/**
	 * Set in onCreate to 22 on large or xlarge screens and to 18 otherwise.
	 */
	public float fontbuttons;
	private AdView adView;
	private InterstitialAd interstitial;
	private UiLifecycleHelper uiHelper;
	/**
	 * Base name of the cached picture; ".png" is appended both for the cache file and for the zoom
	 * handoff.
	 */
	private String filename = "astro_birthhoroscope";
	private ProgressBar pbt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birth_horoscope);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimCountryIso returns an empty string when there is no SIM, which the check below
		// turns into "US".
		String countryCode = tm.getSimCountryIso();

		// Upper-cased so the "RO" comparison further down matches whatever case the SIM reports.
		countryCode = countryCode.toUpperCase(Locale.US);

		if (countryCode.equals("")) {
			countryCode = "US";
		}

		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.addid));
		adView.setAdSize(AdSize.SMART_BANNER);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.birthrelative);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.birthrelative);
		adView.setLayoutParams(layoutParams);
		// The banner is pinned to the bottom of the birthrelative layout.
		layout.addView(adView);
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
				.addNetworkExtras(extras).build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.inter_addid));

		AdRequest adRequestInter = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.phoneid))
				.addTestDevice(getString(R.string.tabletid))
				.addTestDevice(getString(R.string.tabletid2))
				.addNetworkExtras(extras).build();

		// The interstitial is loaded up front because displayInterstitial shows it only once
		// isLoaded is true.
		interstitial.loadAd(adRequestInter);

		app = (MyApp) getApplication();
		String android_id = Settings.Secure.getString(this.getApplicationContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The Romanian language is forced for SIM country RO, except on the one device whose
		// ANDROID_ID matches the tabletid_forcountryset resource.
		if (countryCode.equals("RO")
				&& !android_id.equals(getString(R.string.tabletid_forcountryset))) {
			app.changeLang("ro");
		}
		imgbg = (ImageView) findViewById(R.id.backimage);

		// are we on tablet?
		boolean isTablet = isTablet(getApplicationContext());

		if (isTablet) {
			fontbuttons = 22;
		} else {
			fontbuttons = 18;
		}

		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			app.loadBackground(false, imgbg);
			imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			app.loadBackground(true, imgbg);
			imgbg.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		SharedPreferences prefs = getSharedPreferences(
				"astrology.signsbystars.com", MODE_PRIVATE);

		// are we logged?
		msg_account_details = prefs.getString("msg_account_details", "");
		GoogleLangTrans = prefs.getString("lang_google_trans", "");
		// An empty or "en" language reads the unsuffixed key and is normalised to "en", so the
		// text request below always carries a language code. onPostExecute writes back using the
		// same key rule.
		if (GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")) {
			BirthHoroscopeHtml = prefs.getString("msg_birth_horoscope", "");
			GoogleLangTrans = "en";
		} else {
			BirthHoroscopeHtml = prefs.getString("msg_birth_horoscope_"
					+ GoogleLangTrans, "");
		}

		urlimg = null;
		try {
			// The account JSON must hold usr_user and usr_pass; if parsing fails, the exception is
			// swallowed and urlimg stays null.
			JSONObject JSONobj = new JSONObject(msg_account_details);
			urlimg = getString(R.string.app_domain)
					+ getString(R.string.app_file)
					+ "?p="
					+ app.encryptHm("getBirthPic##"
							+ JSONobj.getString("usr_user") + "##"
							+ JSONobj.getString("usr_pass"));
		} catch (JSONException e) {
		}

		ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		pbt = (ProgressBar) findViewById(R.id.progressBar2);
		pbt.setAlpha(1);
		// 31 days in milliseconds: 1000*60*60*24*31 = 2,678,400,000, which exceeds the int maximum
		// of 2,147,483,647, hence the long literals.
		Long MAXFILEAGE = 1000L * 60L * 60L * 24L * 31L;
		
		// When external storage is not writable, the picture is always downloaded instead of read
		// from the cache.
		if (app.isExternalStorageWritable()) {
			String path = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES).toString();
			path = path + "/signsbystars";

			File file = new File(path, filename + ".png");

			if (file.exists()) {
				// Example: a file last modified 32 days ago is past the limit, so it is deleted
				// and fetched again; one modified 10 days ago is shown straight from disk.
				if ((file.lastModified() + MAXFILEAGE) < System
						.currentTimeMillis()) {
					file.delete();
					app.setImageInThread(imgtemp, urlimg, 1, filename,
							this.getContentResolver(), pb);
				} else {
					Uri uri = Uri.fromFile(file);
					imgtemp.setImageURI(uri);
				}
			} else {
				app.setImageInThread(imgtemp, urlimg, 1, filename,
						this.getContentResolver(), pb);
			}
		} else {
			app.setImageInThread(imgtemp, urlimg, 1, filename,
					this.getContentResolver(), pb);
		}

		try {
			JSONObject JSONobj = new JSONObject(msg_account_details);
			stringUrl = getString(R.string.app_domain)
					+ getString(R.string.app_file)
					+ "?p="
					+ app.encryptHm("getBirthText##"
							+ JSONobj.getString("usr_user") + "##"
							+ JSONobj.getString("usr_pass") + "##"
							+ GoogleLangTrans);
		} catch (JSONException e) {
		}

		// Cached HTML shorter than 100 characters counts as absent. A download starts only when
		// getNetworkActivity returns 1; otherwise a no-internet dialog appears and pbt stays
		// visible.
		if (BirthHoroscopeHtml.length() < 100) {
			if (app.getNetworkActivity() != 1) {
				android.app.DialogFragment newFragment = new ErrorDialog();
				((ErrorDialog) newFragment)
						.setmesaj(getString(R.string.fara_internet));
				newFragment.show(getFragmentManager(), "errorform");
			} else {
				BirthHoroscopeHtml = "";
				// setCtx is called after execute, but onPostExecute runs on the main thread only
				// after this onCreate returns, so mainctx is set by then.
				AsyncTask<String, Integer, String> newbirth = new DownloadWebpageText()
						.execute(stringUrl);
				((DownloadWebpageText) newbirth).setCtx(BirthHoroscope.this);
			}
		} else {
			TextView tv = (TextView) findViewById(R.id.textView2);
			tv.setText(Html.fromHtml(BirthHoroscopeHtml));
			pbt.setAlpha(0);
		}

		ViewTreeObserver observer = imgtemp.getViewTreeObserver();
		// Forces the picture to 240 by 240 on the first layout pass, then removes itself so it
		// runs only once. The SDK check picks the removal method that exists on the running API
		// level.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				ImageView imgtemp = (ImageView) findViewById(R.id.imageView1);
				imgtemp.getLayoutParams().width = 240;
				imgtemp.getLayoutParams().height = 240;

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

	public void onPause() {
		super.onPause();
		adView.pause();

		SharedPreferences prefs = getSharedPreferences(
				"astrology.signsbystars.com", MODE_PRIVATE);
		String lang_google_trans_just_put = prefs.getString(
				"lang_google_trans_just_put", "");

		// A stored value of "yes" skips the interstitial for this one pause; resetting the value
		// to "no" means the exemption does not carry over to later pauses.
		if (!lang_google_trans_just_put.equals("yes")) {
			displayInterstitial();
		}
		prefs.edit().putString("lang_google_trans_just_put", "no").commit();

		uiHelper.onPause();
	}

	public void onResume() {
		super.onResume();
		adView.resume();
		uiHelper.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		adView.destroy();
		uiHelper.onDestroy();
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String currentLang = Locale.getDefault().getLanguage();

		// The translate item is hidden while the device's default locale language is Romanian.
		if (currentLang.equals("ro")) {
			menu.removeItem(R.id.action_translate);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_birth_horoscope, menu);
		return super.onCreateOptionsMenu(menu);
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
		// Any other item, including the home/up button, shows the interstitial if it is loaded and
		// closes the activity.
		default:
			displayInterstitial();
			finish();
			break;
		}

		return true;
	}

	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	public boolean isTablet(Context context) {
		// screenLayout is masked with SCREENLAYOUT_SIZE_MASK so that only the size bits are
		// compared; large or xlarge counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	public void go_zoom(View view) {
		String file_picture_zoom = filename + ".png";

		SharedPreferences prefs = getSharedPreferences(
				"astrology.signsbystars.com", MODE_PRIVATE);
		// The cached file name is handed to ZoomPicture through this preference, committed before
		// the activity starts.
		prefs.edit().putString("file_picture_zoom", file_picture_zoom).commit();

		Intent intent = new Intent(this, ZoomPicture.class);
		startActivity(intent);
	}
	
	public void translatethis() {

		String[] country_array = getResources().getStringArray(
				R.array.trans_countries_array);
		String[] country_code_array = getResources().getStringArray(
				R.array.trans_countries_codes_array);
		// Both arrays are passed to TranslateList side by side, with this activity and the caller
		// tag "BirthHoroscope".
		DialogFragment newFragment = new TranslateList();
		((TranslateList) newFragment).setList(country_array, this,
				"BirthHoroscope", country_code_array);
		newFragment.show(getFragmentManager(), "TranslateList");
	}

	public void sharethis() {

		String[] sharenames;

		// The Facebook option appears only when app.checkFB() is true; email and copy are always
		// offered.
		if (app.checkFB()) {
			sharenames = new String[] { getString(R.string.action_share_fb),
					getString(R.string.action_share_email),
					getString(R.string.action_share_copy) };
		} else {
			sharenames = new String[] { getString(R.string.action_share_email),
					getString(R.string.action_share_copy) };
		}

		DialogFragment newFragment = new ShareList();
		((ShareList) newFragment).setList(sharenames, this, "BirthHoroscope",
				getString(R.string.birth_title),
				Html.fromHtml(BirthHoroscopeHtml).toString());
		newFragment.show(getFragmentManager(), "ShareList");
	}

	public void shareFB() {

		// The picture is urlimg, which may be null. The description is the plain-text horoscope
		// cut to at most 1000 characters; Math.min keeps substring in range, so 640 characters of
		// text are passed whole.
		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(
				this)
				.setLink(
						"https://play.google.com/store/apps/details?id=astrology.signsbystars.com")
				.setPicture(urlimg).setCaption(getString(R.string.startbtn1))
				.setDescription(
						Html.fromHtml(BirthHoroscopeHtml).toString()
								.substring(
										0,
										Math.min(
												1000,
												Html.fromHtml(BirthHoroscopeHtml)
														.toString().length())));

		// Create the dialog
		FacebookDialog shareDialog = builder.build();

		// Show the dialog box
		uiHelper.trackPendingDialogCall(shareDialog.present());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// uiHelper resolves any pending Facebook dialog call; both callbacks are empty, so success
		// and failure are handled alike.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(
							FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {

					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {

					}
				});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Any exception from the Facebook helper while saving state is caught and ignored.
		try {
			uiHelper.onSaveInstanceState(outState);
		} catch (Exception ex) {

		}
	}

	private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
		public Context mainctx;

		@Override
		protected String doInBackground(String... urls) {
			// "Error404" is the marker returned when downloadUrl throws an IOException.
			String s = "Error404";
			try {
				s = app.downloadUrl(urls[0]);
			} catch (IOException e) {
			}
			return s;
		}

		protected void onPostExecute(String result) {
			// The marker result shows the same no-internet dialog used in onCreate.
			ErrorDialog newFragment = new ErrorDialog();
			if (result == "Error404") {
				newFragment
						.setmesaj(getString(R.string.fara_internet));
				newFragment.show(getFragmentManager(), "errorform");
			} else {
				try {
					pbt.setAlpha(0);
					// The response holds parallel arrays "title", "zodie", "casa" and "hasaspects"
					// indexed by i, plus an "aspects" object keyed by the index as a string. For
					// example, when hasaspects[2] is "true", the lines in aspects["2"] are
					// appended for that entry.
					JSONObject JSONobj = new JSONObject(result);
					BirthHoroscopeHtml = "<p style='text-align:justify'>";
					for (int i = 0; i < (JSONobj.getJSONArray("title").length()); i++) {
						BirthHoroscopeHtml = BirthHoroscopeHtml
								+ "<b>"
								+ (JSONobj.getJSONArray("title").getString(i))
								+ "</b><br /><br />";
						BirthHoroscopeHtml = BirthHoroscopeHtml
								+ (JSONobj.getJSONArray("zodie").getString(i))
								+ "<br /><br />";
						BirthHoroscopeHtml = BirthHoroscopeHtml
								+ (JSONobj.getJSONArray("casa").getString(i))
								+ "<br /><br />";

						JSONObject ASPobj = JSONobj.getJSONObject("aspects");
						if ((JSONobj.getJSONArray("hasaspects").getString(i))
								.equals("true")) {
							JSONArray ASParr = ASPobj.getJSONArray(String
									.valueOf(i));
							for (int j = 0; j < (ASParr.length()); j++) {
								BirthHoroscopeHtml += ASParr.getString(j)
										+ "<br />";
							}
						}
						BirthHoroscopeHtml = BirthHoroscopeHtml + "<br />";
					}
				} catch (JSONException e) {
				}

				// On a JSONException, the HTML built so far is still closed, displayed and cached.
				BirthHoroscopeHtml += "</p><br /><br /><br />";
				TextView tv = (TextView) findViewById(R.id.textView2);
				tv.setText(Html.fromHtml(BirthHoroscopeHtml));

				// The key choice mirrors onCreate, so the next launch finds this text if it
				// reaches 100 characters.
				SharedPreferences prefs = this.mainctx.getSharedPreferences(
						"astrology.signsbystars.com", MODE_PRIVATE);
				if (GoogleLangTrans.equals("") || GoogleLangTrans.equals("en")) {
					prefs.edit()
							.putString("msg_birth_horoscope", BirthHoroscopeHtml)
							.commit();
				} else {
					prefs.edit()
							.putString(
									"msg_birth_horoscope_" + GoogleLangTrans,
									BirthHoroscopeHtml).commit();
				}
			}
		}

		public void setCtx(Context ctx) {
			mainctx = ctx;
		}
	}
}
