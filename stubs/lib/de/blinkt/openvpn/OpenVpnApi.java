// Stand-in for the OpenVPN library de.blinkt.openvpn, which no registry here serves. The tunnel is a
// device, so no traffic flows: it only reports the states a connection goes through.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.regex.Pattern;

public class OpenVpnApi {

    private static final Pattern REMOTE = Pattern.compile("(?m)^\\s*remote\\s+\\S+");

    /**
     * Refuses a config that names no remote host; otherwise reports WAIT, AUTH, then CONNECTED.
     */
    public static void startVpn(Context context, String config, String country, String userName,
            String password) throws RemoteException {
        if (config == null || !REMOTE.matcher(config).find()) {
            throw new RemoteException("The config names no remote host");
        }
        OpenVPNService.start(context);
    }
}
