package com.renvavio.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvavio.vpn.model.Server;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.IpLookupServer;
import standin.VpnListServer;

/**
 * What the tests share: the stand-in servers, started once, with Constant pointed at them; the
 * main looper, run until an answer arrives; the tabs of a launched MainActivity.
 */
class AppHost {

    static final String NOTHING_LISTENING = "http://127.0.0.1:1/";

    static HttpServer list;
    static HttpServer ip;

    static void useStandIns() {
        try {
            if (list == null) {
                list = VpnListServer.start(0, Paths.get("stubs/servers.json"));
                ip = IpLookupServer.start(0, Paths.get("stubs/ip-ranges.csv"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Constant.GET_SERVER = url(list) + "/listServer";
        Constant.GET_IP = url(ip) + "/json/";
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static Server server() {
        return new Server("7", "DE01", "Germany", "", "vpn", "vpn", "client\nremote localhost 1194\n",
                "free", "true", "2026-01-01", "2027-01-01");
    }

    static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Answers the VPN consent screen that the activity opened; the answer arrives at once. */
    static void consent(MainActivity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, result, null);
    }

    /** The view of the tab that shows the fragment of the given class. */
    static View tab(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** What a user's swipe does once the spinner is let go: it calls the refresh listener. */
    static void swipe(View tab) {
        SwipeRefreshLayout layout = tab.findViewById(R.id.swipeRefreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    static String log(MainActivity activity) {
        return activity.getSharedPreferences("ListOfLog", 0).getString("log", "");
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
