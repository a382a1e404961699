/*
 * Wraps one int value, assigned only through the constructor here.
 */
package com.belrefen.cache.id;

/**
 * 模式码
 */
public class ModeCode {
    private int value;

    public ModeCode(int value) {
        this.value = value;
    }
}
