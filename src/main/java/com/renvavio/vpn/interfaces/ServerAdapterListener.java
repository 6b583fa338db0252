/*
 * Declares a single callback that reports a clicked item by its list position.
 */
package com.renvavio.vpn.interfaces;

public interface ServerAdapterListener{
    public void clickedItem(int position);
}
