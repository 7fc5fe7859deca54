/*
 * Callbacks for screen-on and screen-off, one method each.
 */
package com.ralrilor.app.common.keeplive.callback;

public interface BroadcastReceiverCallback {
    void onReceiveScreenON();

    void onReceiveScreenOFF();
}
