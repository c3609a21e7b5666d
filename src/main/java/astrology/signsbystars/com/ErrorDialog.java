package astrology.signsbystars.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class ErrorDialog extends DialogFragment {
	public String mesaj = "";
	public Boolean dismissbol = false;
	public Activity mainactiv;
	public Boolean clsmain = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A dialog recreated after a rotation gets its message and OK behaviour back.
		if (savedInstanceState != null) {
			mesaj = savedInstanceState.getString("mesaj");
			dismissbol = savedInstanceState.getBoolean("dismissbol");
		}
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// An empty mesaj shows the default error string.
		if (mesaj.equals(""))
			builder.setMessage(R.string.dialog_error);
		else
			builder.setMessage(mesaj);
		
		builder.setPositiveButton(R.string.okbuton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// OK closes activities only after setdismiss(true). Otherwise the button just
				// dismisses the dialog.
				if (dismissbol) {
					// mainactiv comes from setAct and must be set whenever clsmain is true. It is
					// finished before the host activity. A recreated dialog only finishes its host.
					if (clsmain)
						mainactiv.finish();
					getActivity().finish();
				}
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}// end onCreateDialog

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mesaj", mesaj);
		outState.putBoolean("dismissbol", dismissbol);
	}

	// A download that ends after its screen was left still adds the dialog, which shows on return.
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}
	
	public void setmesaj(String msj)
	{
		mesaj = msj;
	}
	
	public void setdismiss(Boolean setdsms)
	{
		dismissbol = setdsms;
	}
	
	public void setAct(Activity activity, Boolean closemain)
	{
		mainactiv = activity;
		clsmain = closemain;
	}
}// end ErrorDialog class
