/*
 * Title-less PIN entry dialog built from pin_dialog: the OK button's PinOkListener dismisses it,
 * and onDismiss hands the typed text to the PinListener given through setListener.
 */
package tv.remote.control.sonytw.sony;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import tv.remote.control.sonytw.R;

public class PinDialogFragment extends DialogFragment {

	
	
	private EditText pinInput;
	private PinListener listener;
    private Context context;

	public void setListener(PinListener listener) {
		this.listener = listener;
	}

	public PinDialogFragment() {
		super();
	}

	public PinDialogFragment(Context context) {
		super();
        this.context = context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    Dialog dialog = new Dialog(getActivity());

        View body = inflater.inflate(R.layout.pin_dialog, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(body);


        pinInput = body.findViewById(R.id.pin_code);
	    
	    pinInput.requestFocus();
	    
		Button okButton = body.findViewById(R.id.pinOK);
		
		okButton.setOnClickListener(new PinOkListener(this, dialog));
		
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, not only OK, so the listener gets whatever was typed, possibly
		// empty; it relies on pinInput having been set in onCreateDialog.
		if (listener != null)
			listener.onPinEntered(pinInput.getText().toString());
	}



}
