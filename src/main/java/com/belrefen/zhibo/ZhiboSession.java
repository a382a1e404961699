/*
 * Keeps one course in a single lazily made instance. The course must be set before the room screen
 * starts, because its onCreate reads it and closes when there is none.
 */
package com.belrefen.zhibo;

import com.belrefen.zhibo.model.Zhibo;

/**
 * Hands the live course to the live room screen.
 */
public final class ZhiboSession {

    private static ZhiboSession instance;

    private Zhibo zhibo;

    public static ZhiboSession getInstance() {
        if (instance == null) {
            instance = new ZhiboSession();
        }
        return instance;
    }

    public Zhibo getZhibo() {
        return zhibo;
    }

    public void setZhibo(Zhibo zhibo) {
        this.zhibo = zhibo;
    }
}
