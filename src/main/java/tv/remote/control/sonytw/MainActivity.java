/*
 * Runs a TV remote screen whose state lives in the default shared preferences: "fit" picks the
 * layout, "tv_address" and "tv_mac" feed the Power button's Wake-on-LAN send, "device_id" names
 * this client to the TV, and "about_shown" limits the first-start dialog. The options menu builds
 * a DeviceMenuDialog from the menu_entries array, with the layout row already in force disabled.
 * searchTv fetches the TV's device description over HTTP, stores the TV's MAC from the ARP table
 * and, if a register URL came back, sends a PIN-less registration and then shows
 * PinDialogFragment. onPinEntered repeats that registration with the PIN, and all network work
 * runs on new threads that report through showStatus.
 */
package tv.remote.control.sonytw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.remote.control.sonytw.sony.ArpEntry;
import tv.remote.control.sonytw.sony.DeviceDescriptionParser;
import tv.remote.control.sonytw.sony.DeviceMenuDialog;
import tv.remote.control.sonytw.sony.MenuEntry;
import tv.remote.control.sonytw.sony.NetworkUtils;
import tv.remote.control.sonytw.sony.PinDialogFragment;
import tv.remote.control.sonytw.sony.PinListener;
import tv.remote.control.sonytw.sony.SonyException;
import tv.remote.control.sonytw.sony.ViewWeb;

/**
 * The start: a status line and the Power button. The options menu opens DeviceMenuDialog, whose
 * rows call back here.
 */
public class MainActivity extends FragmentActivity implements PinListener {

    /**
     * One client serves every request here: the description fetch and both registration calls.
     */
    private final OkHttpClient client = new OkHttpClient();
    private SharedPreferences prefs;
    private ScrollView scroll;
    private TextView status;
    private Button power;
    /**
     * Written by searchTv's worker thread and read by register, which builds its URL from it, so a
     * search must have set it before any registration; it stays null when the description named no
     * register URL.
     */
    private String registerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        scroll = findViewById(R.id.scroll);
        status = findViewById(R.id.status);
        power = findViewById(R.id.power);
        power.setOnClickListener(v -> powerOn());
        // Restores the layout last chosen from the menu; with no saved choice it is the scrolling
        // one.
        applyLayout(prefs.getBoolean("fit", false));
        // Passing true shows About only on the very first start.
        showAboutDialog(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rebuilt at every opening, so which layout row is disabled follows the current "fit"
        // value.
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        for (String label : getResources().getStringArray(R.array.menu_entries)) {
            MenuEntry entry = new MenuEntry();
            entry.setLabel(label);
            items.add(entry);
        }
        // Row 1 fits, row 2 scrolls: the one already in force is disabled.
        items.get(prefs.getBoolean("fit", false) ? 1 : 2).setEnabled(false);
        DeviceMenuDialog dialog = new DeviceMenuDialog();
        dialog.setItems(items);
        dialog.setActivity(this);
        dialog.show(getSupportFragmentManager(), "menu");
        return true;
    }

    public void setFitOnScreen() {
        // apply() saves in the background while applyLayout changes the screen at once; onCreate
        // reads the value back on the next start.
        prefs.edit().putBoolean("fit", true).apply();
        applyLayout(true);
    }

    public void setScrollOnScreen() {
        prefs.edit().putBoolean("fit", false).apply();
        applyLayout(false);
    }

    // Fit: the content fills the screen's height, the Power button taking the spare height.
    private void applyLayout(boolean fit) {
        scroll.setFillViewport(fit);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) power.getLayoutParams();
        // In fit mode a zero height with weight 1 makes LinearLayout hand the button all leftover
        // height; scroll mode goes back to wrap-content with no weight.
        params.height = fit ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
        params.weight = fit ? 1 : 0;
        power.setLayoutParams(params);
    }

    /**
     * With firstStartOnly the dialog shows only once per install.
     */
    public static void showAboutDialog(final Activity activity, boolean firstStartOnly) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag is written before the dialog shows, so closing it in any way still counts as
        // seen; passing false always shows it.
        if (firstStartOnly && prefs.getBoolean("about_shown", false)) {
            return;
        }
        prefs.edit().putBoolean("about_shown", true).apply();
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.help,
                        (dialog, which) -> activity.startActivity(new Intent(activity, ViewWeb.class)))
                .show();
    }

    private void powerOn() {
        // Read at each press, so a MAC stored by a search or in Prefs applies to the next press;
        // empty defaults are left for NetworkUtils to reject.
        final String mac = prefs.getString("tv_mac", "");
        final String address = prefs.getString("tv_address", "");
        // The send runs off the main thread, where Android refuses network I/O.
        new Thread(() -> {
            try {
                showStatus(NetworkUtils.wakeOnLan(mac, address));
            } catch (IllegalArgumentException e) {
                // An invalid MAC comes back as an IllegalArgumentException, shown with the stored
                // MAC, such as "Invalid MAC address: " for an empty one.
                showStatus(e.getMessage() + ": " + mac);
            }
        }).start();
    }

    private void showStatus(final String text) {
        runOnUiThread(() -> status.setText(text));
    }

    /**
     * Reads the TV's device description, learns its MAC from the ARP table and, where the TV
     * registers clients, asks it for a PIN.
     */
    public void searchTv() {
        final String address = prefs.getString("tv_address", "");
        // Without an address no request is made; the hint is set directly, so this expects to run
        // on the UI thread.
        if (address.isEmpty()) {
            status.setText(R.string.set_address);
            return;
        }
        new Thread(() -> {
            // try-with-resources closes the response on every path; a non-success code is turned
            // into an IOException so it is reported like a network error.
            try (Response response = client.newCall(new Request.Builder()
                    .url("http://" + address + ":52323/dmr.xml").build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException(response.toString());
                }
                DeviceDescriptionParser tv = DeviceDescriptionParser.parse(
                        new com.connectsdk.service.a.a(address, response.body().string()));
                // Every ARP row with the TV's IP overwrites tv_mac, so the last match wins; with
                // no match the stored MAC stays as it was.
                for (ArpEntry entry : NetworkUtils.readArpTable()) {
                    if (entry.getIp().equals(address)) {
                        prefs.edit().putString("tv_mac", entry.getMac()).apply();
                    }
                }
                showStatus(getString(R.string.found, tv.controlUrl, tv.mode, tv.registerUrl));
                registerUrl = tv.registerUrl;
                if (registerUrl != null) {
                    // Without a PIN the TV shows one on its screen.
                    register(null).close();
                    // The PIN dialog is posted only after the PIN-less request returned; that
                    // response is closed unread and its code ignored.
                    runOnUiThread(() -> {
                        PinDialogFragment pinDialog = new PinDialogFragment(this);
                        pinDialog.setListener(this);
                        pinDialog.show(getFragmentManager(), "pin");
                    });
                }
            } catch (SonyException e) {
                showStatus(e.getMsg());
            } catch (IOException e) {
                showStatus(e.getMessage());
            }
        }).start();
    }

    @Override
    public void onPinEntered(final String pin) {
        // An empty PIN, as a cancelled dialog gives, sends nothing.
        if (pin.isEmpty()) {
            status.setText(R.string.no_pin);
            return;
        }
        new Thread(() -> {
            try (Response response = register(pin)) {
                showStatus(response.isSuccessful() ? getString(R.string.registered)
                        : getString(R.string.refused, response.code()));
            } catch (IOException e) {
                showStatus(e.getMessage());
            }
        }).start();
    }

    private Response register(String pin) throws IOException {
        // Made once and stored, so the PIN-less request, the PIN request and later searches all
        // present the same deviceId.
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        HttpUrl url = HttpUrl.parse(registerUrl).newBuilder()
                .addQueryParameter("name", getString(R.string.app_name))
                .addQueryParameter("registrationType", "initial")
                .addQueryParameter("deviceId", deviceId)
                .build();
        Request.Builder request = new Request.Builder().url(url);
        if (pin != null) {
            // Basic credentials with an empty user and the PIN as password: PIN 1234 encodes
            // ":1234", giving "Basic OjEyMzQ=".
            request.header("Authorization", Credentials.basic("", pin));
        }
        // A blocking call, so callers must be off the main thread; the caller owns the returned
        // response and must close it.
        return client.newCall(request.build()).execute();
    }
}
