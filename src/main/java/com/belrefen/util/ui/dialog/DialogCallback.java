/*
 * A single-method interface, so one implementation can handle every dialog type by branching on
 * type and resultCode.
 */
package com.belrefen.util.ui.dialog;

/**
 * Result of a dialog shown by CustDialogActivity: the result code (-1021 confirm, -1023 cancel,
 * -1024 done, -1025 shown, -1020 released), the dialog type and the timestamp the dialog was
 * opened with.
 */
public interface DialogCallback {

    void onResult(int resultCode, int type, long timestamp);
}
