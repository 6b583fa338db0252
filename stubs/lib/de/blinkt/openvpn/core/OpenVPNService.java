// Stand-in for the OpenVPN library's service (see de.blinkt.openvpn.OpenVpnApi): it reports each
// state through the local "connectionState" broadcast, posted to the main thread, and, while
// connected, the duration once a second with zero traffic.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

/**
 * Unlike the library's OpenVPNService, a VpnService that Android runs and that opens a tunnel,
 * this is a plain class of static fields: start only queues the three states on the main thread,
 * and nothing is set up.
 */
public class OpenVPNService {

    private static String status;
    private static Context context;
    private static Handler handler;
    private static long connectedAt;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - connectedAt) / 1000;
            send(new Intent("connectionState")
                    .putExtra("duration", String.format(Locale.US, "%02d:%02d:%02d",
                            seconds / 3600, seconds / 60 % 60, seconds % 60))
                    .putExtra("byteIn", "0")
                    .putExtra("byteOut", "0"));
            handler.postDelayed(this, 1000);
        }
    };

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = null;
    }

    public static void start(Context context) {
        OpenVPNService.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        for (String state : new String[]{"WAIT", "AUTH", "CONNECTED"}) {
            handler.post(() -> report(state));
        }
    }

    static void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            report("DISCONNECTED");
        }
    }

    private static void report(String state) {
        status = state;
        if (state.equals("CONNECTED")) {
            connectedAt = SystemClock.elapsedRealtime();
            handler.postDelayed(tick, 1000);
        }
        send(new Intent("connectionState").putExtra("state", state));
    }

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
