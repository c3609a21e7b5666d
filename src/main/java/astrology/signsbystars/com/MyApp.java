package astrology.signsbystars.com;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

/**
 * The application object every screen and the daily service share: server requests, pictures,
 * backgrounds, the daily cache and the language.
 */
public class MyApp extends Application {

	/**
	 * The protocol's encoding of a request or of the pay-link token: Base64, URL-safe, of the
	 * UTF-8 text. The server decodes it.
	 */
	public String encryptHm(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	// 1 when a network connection is up, 0 otherwise
	public int getNetworkActivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) return 1;
		return 0;
	}

	/**
	 * GET of the url, body read as UTF-8. A null url, a network error and an HTTP error status
	 * all throw IOException.
	 */
	public String downloadUrl(String myurl) throws IOException {
		return new String(downloadBytes(myurl), "UTF-8");
	}

	private byte[] downloadBytes(String myurl) throws IOException {
		InputStream is = null;
		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(60000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[8192];
			int n;
			while ((n = is.read(buff)) != -1) out.write(buff, 0, n);
			return out.toByteArray();
		} finally {
			if (is != null) is.close();
		}
	}

	/**
	 * Downloads the picture away from the UI thread, saves it as name.png (flag 1) where the
	 * screens look for it, shows it in iv and hides pb, also when the download fails.
	 */
	public void setImageInThread(final ImageView iv, final String url, final int flag, final String name,
			ContentResolver cr, final ProgressBar pb) {
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				try {
					byte[] img = downloadBytes(urls[0]);
					Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
					if (bitmap != null && flag == 1) {
						File folder = getFilesDir();
						if (isExternalStorageWritable()) {
							folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "signsbystars");
							folder.mkdirs();
						}
						// written under another name and renamed when complete, so the screens
						// that open name.png never find it half-written
						File part = new File(folder, name + ".part");
						FileOutputStream fos = new FileOutputStream(part);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						part.renameTo(new File(folder, name + ".png"));
					}
					return bitmap;
				} catch (IOException e) {
					return null;
				}
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) iv.setImageBitmap(bitmap);
				pb.setAlpha(0F);
			}
		}.execute(url);
	}

	public void loadBackground(boolean portrait, ImageView iv) {
		iv.setImageResource(portrait ? R.drawable.background_portrait : R.drawable.background_landscape);
	}

	/**
	 * Removes the cached daily horoscopes, msg_daily_M-D-YYYY with or without a _lang suffix, of
	 * the days before today. Every other key stays.
	 */
	public void deleteOldDaily(SharedPreferences p) {
		Calendar today = Calendar.getInstance();
		long todayNo = today.get(Calendar.YEAR) * 10000L + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		SharedPreferences.Editor editor = p.edit();
		for (String key : p.getAll().keySet()) {
			if (!key.startsWith("msg_daily_")) continue;
			String[] date = key.substring(10).split("_")[0].split("-");
			try {
				if (Long.parseLong(date[2]) * 10000L + Long.parseLong(date[0]) * 100 + Long.parseLong(date[1]) < todayNo) {
					editor.remove(key);
				}
			} catch (RuntimeException e) {
			}
		}
		editor.commit();
	}

	public boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// the Facebook share dialog needs the Facebook app
	public boolean checkFB() {
		try {
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void changeLang(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = getResources().getConfiguration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	public int diptopixels(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
	}
}
