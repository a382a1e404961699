/*
 * A process-wide singleton, created by the first getInstance call. Screens set its public fields
 * directly, while currentIndex and state change only through their setters. A screen sets state to
 * 1 while it shows a player and back to 0 when it releases it, and getPlayingPosition reads that
 * flag.
 */
package com.belrefen.media;

import java.util.List;

/**
 * The one playlist the players read: the screen that opens a player fills playlist and the start
 * index; the player moves the index on as items end. type 1 marks a live replay (the live room
 * keeps the item), playType 2 a question's video. state is not 0 while a player shows the list.
 */
public final class PlaylistManager {

    private static PlaylistManager instance;

    public List<MediaItem> playlist;
    public int type;
    public int playType;
    private int currentIndex;
    private int state;

    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    private PlaylistManager() {
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The index of the item being played, or -1 while no player shows the list. */
    public int getPlayingPosition() {
        // With state 1 and index 2 this gives 2; after a release sets state 0 it gives -1 whatever
        // the index.
        return state != 0 ? currentIndex : -1;
    }
}
