/*
 * Delivers each renderer event as one short signal number through a single method.
 */
package com.belrefen.media.adapter;

/**
 * Hears the renderer side of a player: 1 the video size changed, 2 a decoder event, 3 an audio
 * track event, 4 a load error.
 */
public interface PlayerCallback {

    void onGetSignal(short signal);
}
