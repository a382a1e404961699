/*
 * args is varargs, so its count and types depend on the event code.
 */
package com.belrefen.util.ui.gesture;

/**
 * Receives UI events sent up by fragments, item views and adapters: a short event code and the
 * values that go with it.
 */
public interface UIEventListener {

    void update(short event, Object... args);
}
