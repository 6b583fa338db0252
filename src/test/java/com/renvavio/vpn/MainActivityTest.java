/*
 * Tests the connect button of MainActivity and the state it shows. It covers consent through the
 * VPN permission screen and refusal without a stored server, without a network or without consent.
 * It also covers the disconnect dialog, connecting at launch when a server is stored, the duration
 * and traffic readout, and the label set by "connectionState" broadcasts. OpenVPNService.getStatus
 * and the activity's vpnStart field are the state the tests read. tearDown stops OpenVPNThread and
 * runs the looper, so that a tunnel from one test does not reach the next.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.useStandIns();
    }

    @After
    public void tearDown() {
        OpenVPNThread.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.actionConnectVpn)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Launches with a server stored, so that the activity connects at once, and grants consent. */
    private static MainActivity launchConnected() {
        // The first launch serves only as a Context for storing the server. The second launch then
        // finds that server and starts connecting, which opens the consent screen.
        new SharedPreference(AppHost.launchMain()).saveServer(AppHost.server());
        MainActivity activity = AppHost.launchMain();
        AppHost.consent(activity, Activity.RESULT_OK);
        // Runs the main looper so that the connected state reaches the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void connectAsksConsentThenShowsConnectingThenDisconnect() {
        MainActivity activity = AppHost.launchMain();
        // Waits until the list answer has stored a server; before that, its fields read the string
        // "null".
        AppHost.waitFor(() -> !new SharedPreference(activity).getServer().getServerConfig().equals("null"));
        activity.findViewById(R.id.actionConnectVpn).performClick();
        AppHost.consent(activity, Activity.RESULT_OK);
        // Right after consent the label reads "Connecting...", and it switches to "Disconnect"
        // only once the looper runs.
        assertEquals("Connecting...", label(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnect", label(activity));
        assertEquals("CONNECTED", OpenVPNService.getStatus());
    }

    @Test
    public void connectRefusesWithoutServerOfflineAndWithoutConsent() {
        // With no list answer nothing is stored, so the first click only shows the no_server
        // toast.
        Constant.GET_SERVER = AppHost.NOTHING_LISTENING;
        MainActivity activity = AppHost.launchMain();
        activity.findViewById(R.id.actionConnectVpn).performClick();
        assertEquals(activity.getString(R.string.no_server), ShadowToast.getTextOfLatestToast());

        new SharedPreference(activity).saveServer(AppHost.server());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network, the click opens no consent screen and the label stays at
        // Connect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.actionConnectVpn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Connect", label(activity));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.actionConnectVpn).performClick();
        // Denied consent gives a toast, no service status and vpnStart false.
        AppHost.consent(activity, Activity.RESULT_CANCELED);
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast());
        assertNull(OpenVPNService.getStatus());
        assertFalse(activity.vpnStart);
    }

    @Test
    public void disconnectAsksAndStopsOnlyOnYes() {
        MainActivity activity = launchConnected();
        assertEquals("Disconnect", label(activity));
        activity.findViewById(R.id.actionConnectVpn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect ?", shadowOf(dialog).getMessage().toString());
        // Answering No keeps both the tunnel and the label.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Disconnect", label(activity));
        assertEquals("CONNECTED", OpenVPNService.getStatus());

        activity.findViewById(R.id.actionConnectVpn).performClick();
        // Answering Yes stops the tunnel. Once the looper runs, the label is back to Connect and
        // the status is null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connect", label(activity));
        assertNull(OpenVPNService.getStatus());
        assertFalse(activity.vpnStart);
    }

    @Test
    public void connectsAtLaunchWithAStoredServerUnlessATunnelRuns() {
        new SharedPreference(AppHost.launchMain()).saveServer(AppHost.server());
        MainActivity activity = AppHost.launchMain();
        // A stored server makes the launch show a "Connecting..." toast and ask for consent
        // without any click.
        assertEquals("Connecting...", ShadowToast.getTextOfLatestToast());
        AppHost.consent(activity, Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnect", label(activity));

        // A launch while the tunnel runs asks for no consent and shows the tunnel as running.
        MainActivity second = AppHost.launchMain();
        assertNull(shadowOf(second).getNextStartedActivityForResult());
        assertEquals("Disconnect", label(second));
        assertTrue(second.vpnStart);
    }

    @Test
    public void connectionStateShowsDurationAndTraffic() {
        MainActivity activity = launchConnected();
        // Advances the looper's clock three seconds, so the duration reads 00:00:03. No traffic
        // flows, so both counters read 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(activity, R.id.fill_stat));
        assertEquals("0 - 0", text(activity, R.id.fill_stat_speed));
    }

    @Test
    public void stateBroadcastsSetTheLabelAndTheFlag() {
        // Nothing listens here, so no server gets stored and the launch does not connect by
        // itself.
        Constant.GET_SERVER = AppHost.NOTHING_LISTENING;
        MainActivity activity = AppHost.launchMain();
        // Each row holds the broadcast state, the expected button label and the expected vpnStart.
        // The null row expects the same as the WAIT row before it.
        String[][] steps = {
                {"CONNECTED", "Disconnect", "true"},
                {"WAIT", "Disconnect", "true"},
                {null, "Disconnect", "true"},
                {"RECONNECTING", "Connecting...", "true"},
                {"DISCONNECTED", "Connect", "false"},
                {"NONETWORK", "Connect", "false"},
        };
        for (String[] step : steps) {
            // Sent through LocalBroadcastManager with action "connectionState" and the state in
            // the "state" extra; idle then runs the receiver.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("connectionState").putExtra("state", step[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[0], step[1], label(activity));
            assertEquals(step[0], Boolean.parseBoolean(step[2]), activity.vpnStart);
        }
        // After the disconnected states, the duration reads zero.
        assertEquals("00:00:00", text(activity, R.id.fill_stat));
    }
}
