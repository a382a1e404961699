/*
 * Wraps one int value, assigned only through the constructor here.
 */
package com.belrefen.cache.id;

/**
 * 级别码
 */
public class LevelCode {
    private int value;

    public LevelCode(int value) {
        this.value = value;
    }
}
