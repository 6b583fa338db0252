package com.renvavio.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void aStoredServerReadsNullUntilSavedAndKeepsEachField() {
        Server none = preference.getServer();
        assertEquals("null", none.getServerId());
        assertEquals("null", none.getServerConfig());
        assertEquals("null", none.getServerExpired());

        preference.saveServer(server("5"));
        Server stored = preference.getServer();
        assertEquals("5 K5 Country 5 flag user password remote localhost free false created expired",
                String.join(" ", stored.getServerId(), stored.getServerKode(), stored.getServerCountry(),
                        stored.getServerFlagUrl(), stored.getServerUserName(), stored.getServerUserPassword(),
                        stored.getServerConfig(), stored.getServerType(), stored.getServerRecommended(),
                        stored.getServerCreated(), stored.getServerExpired()));
    }

    @Test
    public void theRecommendedServerIsPickedOnlyFromANonEmptyListAndFromAllOfIt() {
        preference.saveServer(server("5"));
        preference.setServerRecommended(new ArrayList<>());
        assertEquals("5", preference.getServer().getServerId());

        ArrayList<Server> servers = new ArrayList<>();
        servers.add(server("1"));
        servers.add(server("2"));
        servers.add(server("3"));
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            preference.setServerRecommended(servers);
            picked.add(preference.getServer().getServerId() + preference.getServer().getServerCountry());
        }
        assertEquals(Set.of("1Country 1", "2Country 2", "3Country 3"), picked);
    }
}
