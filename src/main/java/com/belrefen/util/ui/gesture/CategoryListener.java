/*
 * A single-method interface; one implementation can serve several views by branching on the view
 * and the code.
 */
package com.belrefen.util.ui.gesture;

import android.view.View;

/**
 * Callback of views and helpers that report an event code together with the view it came from
 * (null when there is none).
 */
public interface CategoryListener {

    void onEvent(View view, int code);
}
