/*
 * Handles taps in the device menu by mapping the row position to a MainActivity action: the dialog
 * is dismissed, then it searches, fits, scrolls, opens preferences or shows the about dialog.
 */
package tv.remote.control.sonytw.sony;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import tv.remote.control.sonytw.MainActivity;

class DeviceMenuItemListener implements AdapterView.OnItemClickListener {

    private final DeviceMenuDialog dialog;

    DeviceMenuItemListener(final DeviceMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicks do nothing until setActivity has supplied the activity, and clicks on disabled
        // entries do nothing.
        if (this.dialog.activity != null && this.dialog.items.get(position).isEnabled()) {

            this.dialog.dismiss();
            // Actions follow row order, so the items list must keep this order; positions beyond 4
            // only dismiss and log.
            switch (position)
            {
                case 0:
                    this.dialog.activity.searchTv();
                    break;
                case 1:
                    this.dialog.activity.setFitOnScreen();
                    break;
                case 2:
                    this.dialog.activity.setScrollOnScreen();
                    break;
                case 3:
                    this.dialog.startActivity(new Intent(this.dialog.activity, tv.remote.control.sonytw.Prefs.class));
                    break;
                case 4:
                    MainActivity.showAboutDialog(this.dialog.activity, false);
                    break;
            }

            Log.i("Dialogos", "Option Selected i: " + position + ", l:" + id);

        }

    }
}
