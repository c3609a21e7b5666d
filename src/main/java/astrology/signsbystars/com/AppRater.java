package astrology.signsbystars.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches and the days since the first one, and past a few of each asks once to rate
 * the app in the store. Later starts the count again; Rate and No thanks end the asking.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context ctx) {
		final SharedPreferences prefs = ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) return;
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstlaunch == 0) date_firstlaunch = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launch_count).putLong("date_firstlaunch", date_firstlaunch).commit();
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstlaunch + DAYS_UNTIL_PROMPT * 24L * 60L * 60L * 1000L) {
			showRateDialog(ctx, prefs);
		}
	}

	private static void showRateDialog(final Context ctx, final SharedPreferences prefs) {
		new AlertDialog.Builder(ctx)
			.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					ctx.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=astrology.signsbystars.com")));
				}
			})
			.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
				}
			})
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
