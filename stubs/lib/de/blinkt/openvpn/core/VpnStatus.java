// Stand-in for the OpenVPN library's status log (see de.blinkt.openvpn.OpenVpnApi): it keeps the
// folder it is given, as it writes no log.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    private static File logCacheFolder;

    public static void initLogCache(File folder) {
        logCacheFolder = folder;
    }
}
