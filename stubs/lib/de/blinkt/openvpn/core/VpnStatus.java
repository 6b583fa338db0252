// Stand-in for the OpenVPN library's status log (see de.blinkt.openvpn.OpenVpnApi): it writes no
// log, so it needs no folder.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    public static void initLogCache(File folder) {
    }
}
