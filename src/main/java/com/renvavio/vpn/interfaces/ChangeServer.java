/*
 * Declares a single callback, newServer, through which a Server is passed on.
 */
package com.renvavio.vpn.interfaces;

import com.renvavio.vpn.model.Server;

public interface ChangeServer {
    void newServer(Server server);
}
