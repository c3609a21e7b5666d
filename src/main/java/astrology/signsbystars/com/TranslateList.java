/*
 * Lists translation languages in a dialog. Picking one stores that language's code and a "just
 * put" flag in the app's shared preferences, then finishes the host activity named by pgname and
 * starts a new instance of the same class so the page reloads. setList must be called before the
 * dialog is shown, because onCreateDialog reads the labels and the click handler reads the codes,
 * the context and the page name.
 */
package astrology.signsbystars.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class TranslateList extends DialogFragment
{
   /**
    * These arrays run in parallel: the label at index which in strL pairs with the language code
    * at the same index in strL_code.
    */
   String[] strL, strL_code;
   Context context;
   String subjecth, texthor, pgname;
   
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       builder.setTitle(R.string.action_translate_title)
              .setItems(strL, new DialogInterface.OnClickListener() {
				@Override
                  public void onClick(DialogInterface dialog, int which)
				{
					// Each putString is committed on its own, so both values are written
					// synchronously before the activity restarts.
					SharedPreferences prefs = context.getSharedPreferences("astrology.signsbystars.com", Context.MODE_PRIVATE);
					prefs.edit().putString("lang_google_trans", strL_code[which]).commit();
					prefs.edit().putString("lang_google_trans_just_put", "yes").commit();
					// Only a page name that exactly matches one of these strings restarts an
					// activity; with any other name the preferences are saved and nothing else
					// happens.
					if (pgname.equals("BirthHoroscope"))
					{
   					   ((BirthHoroscope) getActivity()).finish();
   					   Intent myIntent = new Intent(context, BirthHoroscope.class);
   					   startActivity(myIntent);
					}
					if (pgname.equals("DailyHoroscope"))
					{
  					   ((DailyHoroscope) getActivity()).finish();
  					   Intent myIntent = new Intent(context, DailyHoroscope.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("CompatibilityDetail"))
					{
  					   ((CompatibilityDetail) getActivity()).finish();
  					   Intent myIntent = new Intent(context, CompatibilityDetail.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("KarmicDetail"))
					{
  					   ((KarmicDetail) getActivity()).finish();
  					   Intent myIntent = new Intent(context, KarmicDetail.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("Biorhythm"))
					{
  					   ((Biorhythm) getActivity()).finish();
  					   Intent myIntent = new Intent(context, Biorhythm.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("BiorhythmCompatibility"))
					{
  					   ((BiorhythmCompatibility) getActivity()).finish();
  					   Intent myIntent = new Intent(context, BiorhythmCompatibility.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("Numerology"))
					{
  					   ((Numerology) getActivity()).finish();
  					   Intent myIntent = new Intent(context, Numerology.class);
  					   startActivity(myIntent);
					}
					if (pgname.equals("NumerologicalCompatibility"))
					{
  					   ((NumerologicalCompatibility) getActivity()).finish();
  					   Intent myIntent = new Intent(context, NumerologicalCompatibility.class);
  					   startActivity(myIntent);
					}
                  }
              });
       return builder.create();
   }
   /**
    * Keeps references to the given arrays and context rather than copies, and stl_codes needs at
    * least as many entries as stl so that each clicked index resolves to a code.
    */
   public void setList(String[] stl, Context ctx, String pagename, String[] stl_codes)
   {
	   strL = stl;
	   context = ctx;
	   pgname = pagename;
	   strL_code = stl_codes;
   }
}
