/*
 * Click handler for the device menu's cancel button; onClick does nothing, and the alert closes
 * through AlertDialog's usual dismiss on button click.
 */
package tv.remote.control.sonytw.sony;

import android.content.DialogInterface;

class CancelButtonListener implements DialogInterface.OnClickListener {

    private final DeviceMenuDialog dialog;

    CancelButtonListener(final DeviceMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface alert, final int id) {

    }
}
