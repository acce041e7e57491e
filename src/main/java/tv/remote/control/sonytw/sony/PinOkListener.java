/*
 * OK-button handler for PinDialogFragment; dismissing the dialog makes the fragment's onDismiss
 * pass the PIN to its listener.
 */
package tv.remote.control.sonytw.sony;

import android.app.Dialog;
import android.view.View;

class PinOkListener implements View.OnClickListener {
    final PinDialogFragment owner;
    final Dialog dialog;

    PinOkListener(PinDialogFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
