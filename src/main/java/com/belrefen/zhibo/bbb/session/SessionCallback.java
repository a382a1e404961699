/*
 * Implementers learn, through two no-argument methods, how a connection attempt ended.
 */
package com.belrefen.zhibo.bbb.session;

/**
 * Told by a session's connection listener whether the room connection came up or failed.
 */
public interface SessionCallback {

    void onConnected();

    void onFailed();
}
