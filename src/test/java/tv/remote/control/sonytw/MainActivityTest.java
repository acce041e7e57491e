package tv.remote.control.sonytw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.remote.control.sonytw.sony.PinDialogFragment;
import tv.remote.control.sonytw.sony.ViewWeb;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Bound to port 52323 only by startTv; shut down after every test so the next one can bind
     * again.
     */
    private final MockWebServer tv = new MockWebServer();

    @After
    public void stopTv() throws Exception {
        tv.shutdown();
    }

    private static SharedPreferences prefs() {
        // The same preferences MainActivity reads, so values committed here before start are what
        // it sees.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main looper before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each idling the main looper so
        // runOnUiThread updates land; the final assertTrue fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    // Opens the options menu as Android does and returns the menu dialog's list.
    private static ListView openMenu(MainActivity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu")).getDialog();
        assertTrue(menu.isShowing());
        // Expects the row list as the first child of the dialog's custom-view frame.
        return (ListView) ((FrameLayout) menu.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuShowsFiveRowsAndCancelCloses() {
        ListView list = openMenu(start());
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        assertEquals(Arrays.asList("Search TV", "Fit on screen", "Scroll on screen", "Preferences", "About"),
                Arrays.asList(labels));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button closes the menu without choosing a row.
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void fitAndScrollChangeTheHeightAndAreRemembered() {
        MainActivity activity = start();
        // Height in scroll mode, the default while "fit" is unset.
        int natural = activity.findViewById(R.id.power).getHeight();
        ListView list = openMenu(activity);
        // Scroll is in force: its row is disabled and does nothing.
        assertFalse(list.getAdapter().getView(2, null, list).isEnabled());
        // A disabled row does nothing, so the menu dialog stays open.
        clickRow(list, 2);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // Row 1 switches to fit: the setting is stored, the button grows, and a second activity
        // started from the same preferences grows it too.
        clickRow(list, 1);
        assertTrue(prefs().getBoolean("fit", false));
        assertTrue(activity.findViewById(R.id.power).getHeight() > natural);
        assertTrue(start().findViewById(R.id.power).getHeight() > natural);

        // A fresh menu is opened whose row 2 returns to scrolling: natural height and "fit" false.
        clickRow(openMenu(activity), 2);
        assertEquals(natural, activity.findViewById(R.id.power).getHeight());
        assertFalse(prefs().getBoolean("fit", true));
    }

    @Test
    public void preferencesRowStartsPrefsWithAddressAndMac() {
        MainActivity activity = start();
        // Row 3 starts Prefs, whose two preferences use the keys MainActivity reads.
        clickRow(openMenu(activity), 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Prefs.class.getName(), intent.getComponent().getClassName());
        Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
        assertEquals("TV address (host name or IP)", prefs.findPreference("tv_address").getTitle());
        assertEquals("TV MAC address", prefs.findPreference("tv_mac").getTitle());
    }

    @Test
    public void aboutShowsOnFirstStartAndFromTheMenuAndHelpShowsThePage() throws Exception {
        MainActivity activity = start();
        // The first start shows About; reset clears Robolectric's record, and the second start
        // shows none because about_shown is now stored.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Row 4 shows About even after the first start; its neutral Help button starts ViewWeb,
        // which loads the bundled help page.
        clickRow(openMenu(activity), 4);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewWeb.class.getName(), help.getComponent().getClassName());

        ViewWeb page = Robolectric.buildActivity(ViewWeb.class, help).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        assertTrue(page.getAssets().open("help.html").read() > 0);
    }

    @Test
    public void powerSendsTheMagicPacketAndReportsAnInvalidMac() throws Exception {
        // A MAC with dashes and mixed case; commit writes at once, so the activity started next
        // reads it.
        prefs().edit().putString("tv_mac", "00-1a-2B-3c-4D-5e").putString("tv_address", "127.0.0.1").commit();
        MainActivity activity = start();
        // The packet goes to port 9 of the stored address, so a socket bound there receives it;
        // the five-second timeout keeps a missing packet from hanging the test.
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(5000);
            activity.findViewById(R.id.power).performClick();
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            socket.receive(packet);
            // Six 0xFF bytes and then the MAC sixteen times: 6 + 16 × 6 = 102.
            assertEquals(102, packet.getLength());
            byte[] data = packet.getData();
            for (int i = 0; i < 6; i++) {
                assertEquals((byte) 0xff, data[i]);
            }
            byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e};
            for (int i = 6; i < 102; i++) {
                assertEquals(mac[(i - 6) % 6], data[i]);
            }
        }
        // wakeOnLan's result for this input: the MAC lowercased with colons, a dash, then the
        // address.
        waitFor(() -> status(activity).equals("00:1a:2b:3c:4d:5e-127.0.0.1"));

        // An empty MAC fails validation; the status is the exception message, ": " and the empty
        // MAC.
        prefs().edit().putString("tv_mac", "").commit();
        activity.findViewById(R.id.power).performClick();
        waitFor(() -> status(activity).equals("Invalid MAC address: "));
    }

    private void startTv() throws Exception {
        // The port MainActivity asks for; the three queued replies are, in order, the description,
        // the action list it names and a 401 for the PIN-less registration.
        tv.start(InetAddress.getByName("127.0.0.1"), 52323);
        tv.enqueue(new MockResponse().setBody("<root><device><serviceList><service>"
                + "<serviceType>urn:schemas-sony-com:service:IRCC:1</serviceType><controlURL>/ircc</controlURL>"
                + "</service></serviceList><av:X_UNR_DeviceInfo xmlns:av=\"urn:av\"><av:X_CERS_ActionList_URL>"
                + tv.url("/actionList") + "</av:X_CERS_ActionList_URL></av:X_UNR_DeviceInfo></device></root>"));
        tv.enqueue(new MockResponse().setBody("<actionList><action name=\"register\" mode=\"3\" url=\""
                + tv.url("/register") + "\"/></actionList>"));
        tv.enqueue(new MockResponse().setResponseCode(401));
        prefs().edit().putString("tv_address", "127.0.0.1").commit();
    }

    // Menu row 0 searches the TV and shows the PIN dialog once the TV was asked for a PIN.
    private PinDialogFragment search(MainActivity activity) throws Exception {
        clickRow(openMenu(activity), 0);
        // takeRequest gives requests in arrival order: description, action list, then the
        // registration.
        assertEquals("/dmr.xml", tv.takeRequest().getPath());
        assertEquals("/actionList", tv.takeRequest().getPath());
        RecordedRequest ask = tv.takeRequest();
        assertEquals("initial", ask.getRequestUrl().queryParameter("registrationType"));
        assertEquals("TV Remote", ask.getRequestUrl().queryParameter("name"));
        // The first registration carries no credentials.
        assertNull(ask.getHeader("Authorization"));
        // The PIN dialog appears only once the worker thread posts it, so it is waited for.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("pin") != null);
        assertEquals("Control URL: /ircc\nMode: 3\nRegister URL: " + tv.url("/register"), status(activity));
        return (PinDialogFragment) activity.getFragmentManager().findFragmentByTag("pin");
    }

    @Test
    public void searchShowsThePinDialogAndOkSendsThePin() throws Exception {
        startTv();
        MainActivity activity = start();
        Dialog dialog = search(activity).getDialog();
        // Queued before OK so the PIN request gets a 200 and the status reads registered.
        tv.enqueue(new MockResponse());
        ((EditText) dialog.findViewById(R.id.pin_code)).setText("1234");
        dialog.findViewById(R.id.pinOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest register = tv.takeRequest();
        assertEquals("/register", register.getRequestUrl().encodedPath());
        assertEquals("Basic OjEyMzQ=", register.getHeader("Authorization"));
        waitFor(() -> status(activity).equals("Registered with the TV."));
    }

    @Test
    public void pinDialogDismissedEmptySendsNothing() throws Exception {
        startTv();
        MainActivity activity = start();
        // Cancelling reports an empty PIN, so no fourth request reaches the TV.
        search(activity).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No PIN entered: not registered.", status(activity));
        assertEquals(3, tv.getRequestCount());
    }

    @Test
    public void pinDialogComesBackWhenTheActivityIsRecreated() throws Exception {
        startTv();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get());
        // The platform fragment manager restores the PIN fragment with the new activity, and its
        // dialog shows again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        PinDialogFragment pin = (PinDialogFragment) controller.get().getFragmentManager().findFragmentByTag("pin");
        assertTrue(pin.getDialog().isShowing());
    }

    @Test
    public void searchWithoutAddressAsksForIt() {
        // No tv_address is set, so searching only shows the hint and makes no request.
        MainActivity activity = start();
        clickRow(openMenu(activity), 0);
        assertEquals("Set the TV's address in Preferences.", status(activity));
    }
}
