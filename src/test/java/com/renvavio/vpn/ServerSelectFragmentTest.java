/*
 * Tests the server tab of MainActivity against a local list server. It covers rows with country
 * and flag, the "SERVER (...)" entries logged and toasted for each outcome, and the server stored
 * in SharedPreference and ticked in its row. It also covers taps that store another server and an
 * answer that arrives after the activity is gone. Rows are found by adapter position through the
 * layout manager. AppHost.waitFor runs the main looper until the HTTP answers and flag images have
 * landed.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvavio.vpn.model.Server;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.VpnListServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSelectFragmentTest {

    @Before
    public void setUp() {
        AppHost.useStandIns();
    }

    private static View row(RecyclerView list, int position) {
        // Gives null for a position that has no laid-out row; all three rows fit on the screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int checkOf(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.item_selected_check).getVisibility();
    }

    @Test
    public void listsServersWithFlagsLogsStoresOneAndKeepsThemOnAFailedRefresh() {
        MainActivity activity = AppHost.launchMain();
        RecyclerView list = AppHost.tab(activity, ServerSelectFragment.class).findViewById(R.id.recyclerView);
        // The wait also covers the last row's image, which may arrive after the rows.
        AppHost.waitFor(() -> list.getChildCount() == 3
                && ((ImageView) row(list, 2).findViewById(R.id.item_flag_image)).getDrawable() != null);
        assertEquals("Japan", ((TextView) row(list, 1).findViewById(R.id.item_name_country)).getText().toString());
        assertNotNull(((ImageView) row(list, 2).findViewById(R.id.item_flag_image)).getDrawable());
        assertTrue(AppHost.log(activity).contains("SERVER (3 AVAILABLE)"));
        Server stored = new SharedPreference(activity).getServer();
        // Ids count from 1 and rows from 0. For example, a stored id "2" is row 1, and (1 + 1) % 3
        // = 2 names a row that must not be ticked.
        int position = Integer.parseInt(stored.getServerId()) - 1;
        assertTrue(stored.getServerConfig().contains("remote localhost"));
        assertEquals(View.VISIBLE, checkOf(list, position));
        assertEquals(View.GONE, checkOf(list, (position + 1) % 3));

        // A refresh against a closed port fails, and the three rows already shown stay in the
        // adapter.
        Constant.GET_SERVER = AppHost.NOTHING_LISTENING;
        AppHost.swipe(AppHost.tab(activity, ServerSelectFragment.class));
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (FAILED CONNECT SERVER)"));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingARowStoresItToastsAndMovesTheTick() {
        MainActivity activity = AppHost.launchMain();
        RecyclerView list = AppHost.tab(activity, ServerSelectFragment.class).findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getChildCount() == 3);
        // Picks a row other than the stored one. A stored id "1" is row 0, so row 1 is tapped; any
        // other id makes row 0 the target.
        int other = new SharedPreference(activity).getServer().getServerId().equals("1") ? 1 : 0;
        row(list, other).findViewById(R.id.item_base).performClick();
        AppHost.waitFor(() -> checkOf(list, other) == View.VISIBLE);
        assertEquals(String.valueOf(other + 1), new SharedPreference(activity).getServer().getServerId());
        // The toast names the tapped server's country.
        assertEquals(other == 0 ? "Netherlands" : "Japan", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == other ? View.VISIBLE : View.GONE, checkOf(list, i));
        }
    }

    @Test
    public void failedAnswersAreToastedAndLoggedAndAnUnreachableServerOnlyLogged() throws Exception {
        Path data = Files.createTempFile("servers", ".json");
        HttpServer server = VpnListServer.start(0, data);
        Constant.GET_SERVER = AppHost.url(server);
        // An empty list gives the FAIL RESPONSE outcome, which is both toasted and logged.
        Files.writeString(data, "[]");
        MainActivity activity = AppHost.launchMain();
        View tab = AppHost.tab(activity, ServerSelectFragment.class);
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (FAIL RESPONSE)"));
        assertEquals("SERVER (FAIL RESPONSE)", ShadowToast.getTextOfLatestToast());

        // A list whose entry lacks the other fields gives ERROR RESPONSE instead.
        Files.writeString(data, "[{\"serverId\": \"1\"}]");
        AppHost.swipe(tab);
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (ERROR RESPONSE)"));
        assertEquals("SERVER (ERROR RESPONSE)", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the failure is logged but adds no toast. No server is stored,
        // so the config still reads the string "null".
        server.stop(0);
        int toasts = ShadowToast.shownToastCount();
        AppHost.swipe(tab);
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (FAILED CONNECT SERVER)"));
        assertTrue(AppHost.log(activity).contains("SERVER (FAILED CONNECT SERVER)"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("null", new SharedPreference(activity).getServer().getServerConfig());
    }

    @Test
    public void anAnswerAfterTheScreenIsLeftIsOnlyLogged() throws Exception {
        // Holds back the handler's answer until the activity has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Status 200 with length -1 sends no body, which the app logs as ERROR RESPONSE.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Constant.GET_SERVER = AppHost.url(server);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        left.countDown();
        // The log lives in shared preferences, so it can still be read through the destroyed
        // activity.
        AppHost.waitFor(() -> AppHost.log(controller.get()).contains("SERVER (ERROR RESPONSE)"));
        assertTrue(AppHost.log(controller.get()).contains("SERVER (ERROR RESPONSE)"));
        server.stop(0);
    }
}
