// Stand-in for the OpenVPN library's tunnel thread (see de.blinkt.openvpn.OpenVpnApi).
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    /**
     * Ends the connection and reports DISCONNECTED.
     */
    public static void stop() {
        OpenVPNService.stop();
    }
}
