/*
 * Robolectric tests of the IP tab of MainActivity against the local lookup server that AppHost
 * starts. The first lookup fills address, country and city, and a swipe or a tab selection shows
 * the checking label and looks up again. Each lookup adds one "checking IP" entry to the stored
 * log, which is how the tests count lookups.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpPreviewFragmentTest {

    @Before
    public void setUp() {
        AppHost.useStandIns();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static int lookups(MainActivity activity) {
        // Pieces minus one: a log "x checking IP y checking IP z" splits into three pieces, so it
        // counts two lookups.
        return AppHost.log(activity).split("checking IP").length - 1;
    }

    @Test
    public void showsTheLookupLogsItAndReloadsOnSwipeAndTabSelection() {
        MainActivity activity = AppHost.launchMain();
        View tab = AppHost.tab(activity, IpPreviewFragment.class);
        // The launch itself triggers the first lookup.
        AppHost.waitFor(() -> lookups(activity) == 1);
        assertEquals("127.0.0.1", text(tab, R.id.fill_ip));
        assertEquals("THIS MACHINE", text(tab, R.id.fill_country));
        assertEquals("LOOPBACK", text(tab, R.id.fill_country_city));

        AppHost.swipe(tab);
        // The checking label shows at once, before any answer arrives.
        assertEquals("CHECKING IP", text(tab, R.id.fill_ip));
        AppHost.waitFor(() -> lookups(activity) == 2);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Selecting tab 1 starts the third lookup.
        AppHost.waitFor(() -> lookups(activity) == 3);
        assertEquals(3, lookups(activity));
        assertEquals("127.0.0.1", text(tab, R.id.fill_ip));
    }

    @Test
    public void tabSelectionReloadsTheRestoredTabsAfterRecreation() {
        // Recreation restores the tabs from saved state, and the test checks that a tab selection
        // still reaches the restored fragment.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        View tab = AppHost.tab(activity, IpPreviewFragment.class);
        AppHost.waitFor(() -> text(tab, R.id.fill_ip).equals("127.0.0.1"));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("CHECKING IP", text(tab, R.id.fill_ip));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
    }

    @Test
    public void anUnreachableLookupShowsNoNetworkAndLogsNothing() {
        // Nothing listens on port 1, so the lookup fails.
        Constant.GET_IP = AppHost.NOTHING_LISTENING;
        MainActivity activity = AppHost.launchMain();
        View tab = AppHost.tab(activity, IpPreviewFragment.class);
        AppHost.waitFor(() -> text(tab, R.id.fill_ip).equals("0.0.0.0"));
        assertEquals("0.0.0.0", text(tab, R.id.fill_ip));
        assertEquals("NO NETWORK", text(tab, R.id.fill_country));
        // Waits for the server list answer, so that the failed lookup has had time to log anything
        // it would log.
        AppHost.waitFor(() -> AppHost.log(activity).contains("SERVER ("));
        assertFalse(AppHost.log(activity).contains("checking IP"));
    }
}
