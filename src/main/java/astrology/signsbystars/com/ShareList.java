/*
 * Dialog that lists share options and acts on the label picked. Email opens a mailto chooser, copy
 * puts the text on the clipboard, and Facebook calls shareFB on the host activity, cast to the
 * type named by pgname. setList must fill the fields before the dialog is shown, because
 * onCreateDialog reads them.
 */
package astrology.signsbystars.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class ShareList extends DialogFragment {

	/**
	 * Context used for the clipboard service and the toast.
	 */
	Context context;
	String [] strL;
	/**
	 * Name of the host activity class, used to pick the cast for shareFB.
	 */
	String pgname;
	String subjecth;
	/**
	 * Plain text to share; used as the mail body and as the clipboard content.
	 */
	String texthor;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.action_share_title)
	           .setItems(strL, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   // Options are matched by label text, so each label must equal its string
	            	   // resource exactly.
	            	   if (strL[which].equals(getString(R.string.action_share_email))) {
		            	   Intent intent = new Intent(Intent.ACTION_VIEW);  
		            	   // Uri.encode percent-encodes the subject and body so that spaces or "&"
		            	   // in the text do not break the mailto query.
		            	   Uri data = Uri.parse("mailto:?subject=" + Uri.encode(subjecth) + "&body=" + Uri.encode(texthor));  
		            	   intent.setData(data);  
		            	   intent.putExtra(Intent.EXTRA_TEXT, texthor);
		            	   startActivity(Intent.createChooser(intent, getString(R.string.action_share_title)));
	            	   }
	            	   if (strL[which].equals(getString(R.string.action_share_copy))) {
		            	   ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		            	   ClipData clip = ClipData.newPlainText(getString(R.string.action_share_copy),texthor);
		            	   clipboard.setPrimaryClip(clip);
		            	    Toast.makeText(context, getString(R.string.action_share_copy_toast),Toast.LENGTH_SHORT).show();
	            	   }
	            	   // pgname must match the real class of the host activity, or the cast fails;
	            	   // Numerology passes "Numerology".
	            	   if (strL[which].equals(getString(R.string.action_share_fb))) {
		            	   	if (pgname.equals("BirthHoroscope")) {
		            	   		((BirthHoroscope)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("DailyHoroscope")) {
		            	   		((DailyHoroscope)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("CompatibilityDetail")) {
		            	   		((CompatibilityDetail)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("KarmicDetail")) {
		            	   		((KarmicDetail)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("Biorhythm")) {
		            	   		((Biorhythm)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("BiorhythmCompatibility")) {
		            	   		((BiorhythmCompatibility)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("Numerology")) {
		            	   		((Numerology)getActivity()).shareFB();
		            	   	}
		            	   	if (pgname.equals("NumerologicalCompatibility")) {
		            	   		((NumerologicalCompatibility)getActivity()).shareFB();
		            	   	}
	            	   }
	           }
	    });
	    return builder.create();
	}
	
	public void setList(String[] stl,Context ctx,String pagename,String subj,String texth) {
		this.strL=stl;
		this.context=ctx;
		this.pgname=pagename;
		this.subjecth=subj;
		this.texthor=texth;
	}

}
