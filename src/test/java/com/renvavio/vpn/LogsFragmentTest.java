/*
 * Tests the log tab of MainActivity. Its list shows the stored log entries, each row formatted as
 * "> [" ... "] : message", and reloads them on a swipe. The activity's connection steps appear in
 * the list, and the stored log keeps its entries across launches.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.blinkt.openvpn.core.OpenVPNThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tall screen, so that every stored entry has its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LogsFragmentTest {

    @Before
    public void setUp() {
        AppHost.useStandIns();
    }

    /**
     * Reads only the rows attached to the RecyclerView, which is why the class asks for a tall
     * screen.
     */
    private static String shown(RecyclerView list) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.append(((TextView) list.getChildAt(i).findViewById(R.id.item_logs)).getText()).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void listsTheOpenedEntryFirstReloadsOnSwipeAndKeepsHistory() {
        MainActivity activity = AppHost.launchMain();
        View tab = AppHost.tab(activity, LogsFragment.class);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        assertTrue(shown(list), shown(list).startsWith("> [") && shown(list).contains("] : Renvavio VPN Opened\n"));

        // The list answer may be logged after the tab first filled its rows, so the swipe reloads
        // them to include it.
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (3 AVAILABLE)"));
        AppHost.swipe(tab);
        AppHost.waitFor(() -> shown(list).contains("SERVER (3 AVAILABLE)"));
        assertTrue(shown(list), shown(list).contains("SERVER (3 AVAILABLE)"));

        // A second launch appends another opening entry to the same stored log, so the entry
        // appears twice.
        AppHost.launchMain();
        assertEquals(2, AppHost.log(activity).split("Renvavio VPN Opened").length - 1);
    }

    @Test
    public void showsTheActivitysConnectionLines() {
        MainActivity activity = AppHost.launchMain();
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER (3 AVAILABLE)"));
        activity.findViewById(R.id.actionConnectVpn).performClick();
        // Grants the VPN consent that the click asked for.
        AppHost.consent(activity, Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView list = AppHost.tab(activity, LogsFragment.class).findViewById(R.id.recyclerView);
        // After tab 2 is selected, waits until the connected entry is listed.
        AppHost.waitFor(() -> shown(list).contains("VPN Connected"));
        assertTrue(shown(list), shown(list).contains("Connecting into server") && shown(list).contains("VPN Connected"));
        // Stops the tunnel this test started, so that it does not carry into later tests.
        OpenVPNThread.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
