/*
 * One callback: each Player calls it with the number of the signal that just happened.
 */
package com.belrefen.media.adapter;

/**
 * Hears a {@link Player}'s signals: 1 prepared and playing, 2 played to the end, 3 seek, 4 pause,
 * 5 stop, 6 released before the end.
 */
public interface PlayEventListener {

    void onPlayEvent(short event);
}
