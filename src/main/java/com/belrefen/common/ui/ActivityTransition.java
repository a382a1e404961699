package com.belrefen.common.ui;

import android.app.Activity;

/**
 * Transition for activities that show as dialogs: call right after startActivity or finish.
 */
public final class ActivityTransition {

    private ActivityTransition() {
    }

    public static void apply(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
