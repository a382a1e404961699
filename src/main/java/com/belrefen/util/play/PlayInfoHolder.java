/*
 * getInstance creates the single holder lazily under the class lock; the zhibo value is a plain
 * field, read and written without locking, and stays set until it is replaced.
 */
package com.belrefen.util.play;

import com.belrefen.zhibo.model.Zhibo;

/**
 * Process-wide holder of what the full-screen player is to play next: ZhiboActivity leaves the
 * live replay here before it starts FullScreenMediaActivity, which reads it back.
 */
public final class PlayInfoHolder {

    private static PlayInfoHolder instance;

    private Zhibo zhibo;

    private PlayInfoHolder() {
    }

    public static synchronized PlayInfoHolder getInstance() {
        if (instance == null) {
            instance = new PlayInfoHolder();
        }
        return instance;
    }

    public void setZhibo(Zhibo zhibo) {
        this.zhibo = zhibo;
    }

    /**
     * Null until setZhibo is first called.
     */
    public Zhibo getZhibo() {
        return zhibo;
    }
}
