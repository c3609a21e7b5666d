/*
 * Once a day, after a time set in the preferences, posts a notification that sums up the day's
 * horoscope scores for the stored account. onHandleIntent reads the settings and checks the gate.
 * It then uses the day's JSON if it is already cached, or else builds an encrypted request URL and
 * runs the inner downloader's two steps directly on the worker thread. The service fields (prefs,
 * app, datestr, notifText) are set in onHandleIntent before the downloader reads them. Both paths
 * post notification 777 and write the day into "msg_service_run_done" so later runs that day do
 * nothing.
 */
package astrology.signsbystars.com.daily.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import astrology.signsbystars.com.DailyHoroscope;
import astrology.signsbystars.com.MyApp;
import astrology.signsbystars.com.R;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckService extends IntentService {
	 
        // Simple constructor
	public CheckService() {
		super("CheckService");
	}
	
	/**
	 * Preference strings reloaded on every intent; msg_service_run must be "true",
	 * msg_service_run_time is "HH:MM", and msg_service_run_done holds the last day a notification
	 * was posted.
	 */
	public String msg_service_run;  private String msg_service_run_time;  private String msg_account_details;  private String msg_service_run_done;
	private SharedPreferences prefs; private String notifText;
	/**
	 * datestr is M/D/YYYY with a 1-based month; onPostExecute turns it into the cache key.
	 */
	private String datestr; private String stringUrl; private MyApp app; private String DailyHoroscope;
 
        @Override
        protected void onHandleIntent(Intent workIntent) {
        	prefs = getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
			app = ((MyApp)getApplication());
			app.deleteOldDaily(prefs);
            msg_account_details = prefs.getString("msg_account_details", "");
            msg_service_run = prefs.getString("msg_service_run", ""); msg_service_run_time = prefs.getString("msg_service_run_time", ""); msg_service_run_done = prefs.getString("msg_service_run_done", "");
            String[] timeparts;
            // A stored time without ":" falls back to 10:00.
            if(msg_service_run_time.indexOf(":")!=-1){ timeparts = msg_service_run_time.split(":"); }
            else{ msg_service_run_time = "10:00"; timeparts = msg_service_run_time.split(":"); }
            Calendar cal = Calendar.getInstance();
            // Runs only when enabled, when the current time is at or past the set time (with
            // 10:00, 9:59 fails and 10:05 passes on hour 10 and minute 5 >= 0), when account
            // details exist, and when today is not yet marked done. The done key uses
            // Calendar.MONTH, so for March 3rd it holds month 2.
            if(msg_service_run.equals("true") && ((cal.get(Calendar.HOUR_OF_DAY) > Integer.parseInt( timeparts[0] )) || ((cal.get(Calendar.HOUR_OF_DAY) == Integer.parseInt( timeparts[0] )) && (cal.get(Calendar.MINUTE) >= Integer.parseInt( timeparts[1] ))))
            		&& (!msg_account_details.equals("")) && (!msg_service_run_done.equals(cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH) ))){
            	msg_service_run = prefs.getString("msg_service_run", "");
    			Calendar cal2 = Calendar.getInstance();
    			datestr = (cal2.get(Calendar.MONTH)+1)+"/"+cal2.get(Calendar.DAY_OF_MONTH)+"/"+cal2.get(Calendar.YEAR);
    			// The cache key uses a 1-based month, so March 3rd reads "msg_daily_3-3-YYYY"; a
    			// missing entry defaults to "".
    			String dailyJson = prefs.getString("msg_daily_"+(cal2.get(Calendar.MONTH)+1)+"-"+cal2.get(Calendar.DAY_OF_MONTH)+"-"+cal2.get(Calendar.YEAR), "");
    			// Anything shorter than 20 characters, including the empty default, counts as not
    			// cached.
    			if(dailyJson.length() < 20){
    				JSONObject jsonoar;
    				try {
    					jsonoar = new JSONObject(msg_account_details); //"getDailyText##"+username+"##"+password+"##"+date
    					// The query parameter p is app.encryptHm applied to the "##"-joined
    					// command, user, password and datestr.
    					stringUrl = (getString(R.string.app_domain) + getString(R.string.app_file)) + "?p="+app.encryptHm("getDailyText##"+jsonoar.getString("usr_user")+"##"+jsonoar.getString("usr_pass")+"##"+datestr);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				// Without network activity 1, nothing is posted and the day is not marked
    				// done, so a later alarm run tries again.
    				if(app.getNetworkActivity()==1){
    					// onHandleIntent already runs off the main thread, and the service stops when
    					// it returns: the download and its notification are done here.
    					DownloadWebpageText dod = new DownloadWebpageText();
    					// The service is the context the downloader uses to build the
    					// notification's intent.
    					dod.setCtx(this);
    					dod.onPostExecute(dod.doInBackground(stringUrl));
    				}
    			}else{
    				Intent resultIntent = new Intent(this, DailyHoroscope.class);
    				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    				// This text stays if the cached JSON lacks a score key.
    				notifText = getString(R.string.daily_click_to_see);
    				JSONObject jsonoar;
    				try {
    					jsonoar = new JSONObject(dailyJson);
    					notifText = getString(R.string.daily_love)+": "+jsonoar.getString("pctdragoste")+"; "+getString(R.string.daily_money)+": "+jsonoar.getString("pctbani")+"; "+ getString(R.string.daily_health)+": "+jsonoar.getString("pctsanatate")+"; "+ getString(R.string.daily_career)+": "+jsonoar.getString("pctcariera");
    								
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.title_activity_daily_horoscope)).setContentText(notifText);
    				mBuilder.setContentIntent(resultPendingIntent);
    				// The same id as in onPostExecute, so each post replaces the earlier one.
    				int mNotificationId = 777;
    				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    				mNotifyMgr.notify(mNotificationId, mBuilder.build());
    				// Uses cal from the start of the run and the same format as the check above,
    				// which blocks repeats for the rest of that day.
    				prefs.edit().putString("msg_service_run_done", cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH)).commit();
    			}
            }
        }

        /**
         * onStart queues the intent for onHandleIntent; START_REDELIVER_INTENT has the system
         * restart the service with the same intent if the process is killed first.
         */
        @Override
        public int onStartCommand (Intent intent, int flags, int startId){
        	onStart(intent, startId);
        	return START_REDELIVER_INTENT;
        }

     // Fetches the daily horoscope on the service's worker thread (onHandleIntent runs
    // doInBackground, then onPostExecute). A reply that parses is cached in the preferences
    // and summarized in a notification by onPostExecute; any other leaves the day to a later check.
    private class DownloadWebpageText extends AsyncTask<String, Integer, String> {
    	/**
    	 * Set through setCtx before the downloader runs; used as the context for the
    	 * notification's intent and builder.
    	 */
    	public Context mainctx;
    	@Override
        protected String doInBackground(String... urls) {
              
            // urls[0] is the url that onHandleIntent passes in.
            try {
                // Any IOException from app.downloadUrl becomes the sentinel "Error404".
                return app.downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Error404";
            }
        }
        // onPostExecute stores the result and shows the notification.
        @Override
        protected void onPostExecute(String result) {

        	notifText = getString(R.string.daily_click_to_see);
        	if(result!="Error404"){
        		// The raw reply is cached only after it parses as JSON; datestr with "-" gives the
        		// same key that onHandleIntent reads.
        		try { JSONObject jsonoar = new JSONObject(result); prefs.edit().putString("msg_daily_"+datestr.replace("/", "-"), result).commit();
        			// Builds an HTML summary of the four percentages and the "aspects" text.
        			DailyHoroscope = "<p style='text-align:justify'>";
        			DailyHoroscope += "<b>"+getString(R.string.daily_love)+": "+jsonoar.getString("pctdragoste")+" %</b><br />";
        			DailyHoroscope += "<b>"+getString(R.string.daily_money)+": "+jsonoar.getString("pctbani")+" %</b><br />";
        			DailyHoroscope += "<b>"+getString(R.string.daily_health)+": "+jsonoar.getString("pctsanatate")+" %</b><br />";
        			DailyHoroscope += "<b>"+getString(R.string.daily_career)+": "+jsonoar.getString("pctcariera")+" %</b><br /><br />";
        			DailyHoroscope += jsonoar.getString("aspects")+"<br /><br />";
        			notifText = getString(R.string.daily_love)+": "+jsonoar.getString("pctdragoste")+"; "+getString(R.string.daily_money)+": "+jsonoar.getString("pctbani")+"; "+ getString(R.string.daily_health)+": "+jsonoar.getString("pctsanatate")+"; "+ getString(R.string.daily_career)+": "+jsonoar.getString("pctcariera");
            			} catch (JSONException e) { e.printStackTrace(); return; }
        		
        		
        		Intent resultIntent = new Intent(mainctx, DailyHoroscope.class);
        		PendingIntent resultPendingIntent = PendingIntent.getActivity(mainctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mainctx).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.title_activity_daily_horoscope)).setContentText(notifText);
        		mBuilder.setContentIntent(resultPendingIntent);
        		int mNotificationId = 777;
        		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        		mNotifyMgr.notify(mNotificationId, mBuilder.build());
        		Calendar cal = Calendar.getInstance();
        		// Marks today done with the 0-based month, matching the check in onHandleIntent.
        		prefs.edit().putString("msg_service_run_done", cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH)).commit();
        	}
        }	
        public void setCtx(Context ctx){ mainctx = ctx; }
    }
}
