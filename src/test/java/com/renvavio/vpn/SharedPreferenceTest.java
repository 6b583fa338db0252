/*
 * Tests the recommended-server pick of SharedPreference. An empty list leaves the stored server
 * reading the string "null". Repeated picks from a three-server list reach each server, with its
 * id, country and expiry stored.
 */
package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;

import com.renvavio.vpn.model.Server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceTest {

    private final SharedPreference preference = new SharedPreference(RuntimeEnvironment.getApplication());

    private static Server server(String id) {
        return new Server(id, "K" + id, "Country " + id, "flag", "user", "password", "remote localhost", "free",
                "false", "created", "expired");
    }

    @Test
    public void theStoredServerReadsNullUntilARecommendedOneIsPickedFromAllOfANonEmptyList() {
        // No server is stored from an empty list, so the fields read "null".
        preference.setServerRecommended(new ArrayList<>());
        assertEquals("null", preference.getServer().getServerId());
        assertEquals("null", preference.getServer().getServerConfig());

        ArrayList<Server> servers = new ArrayList<>();
        servers.add(server("1"));
        servers.add(server("2"));
        servers.add(server("3"));
        Set<String> picked = new HashSet<>();
        // Repeats the pick 200 times and collects what was stored, so the set shows that every
        // server could be picked.
        for (int i = 0; i < 200; i++) {
            preference.setServerRecommended(servers);
            Server stored = preference.getServer();
            picked.add(stored.getServerId() + " " + stored.getServerCountry() + " " + stored.getServerExpired());
        }
        assertEquals(Set.of("1 Country 1 expired", "2 Country 2 expired", "3 Country 3 expired"), picked);
    }
}
