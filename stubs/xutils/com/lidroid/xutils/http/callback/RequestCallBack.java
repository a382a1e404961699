// Stand-in for xUtils 2's RequestCallBack (xUtils 2 is not served by any registry).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Hears a request on the main thread: onStart, onLoading (at most every getRate() ms), then one of
 * onSuccess, onFailure or onCancelled. userTag is free for the caller (a row to refresh, ...).
 */
public abstract class RequestCallBack<T> {

    private static final int DEFAULT_RATE = 1000;

    protected Object userTag;
    private int rate = DEFAULT_RATE;

    public RequestCallBack() {
    }

    public RequestCallBack(Object userTag) {
        this.userTag = userTag;
    }

    public final int getRate() {
        return rate;
    }

    public final void setRate(int rate) {
        // Any value is stored here, unlike xUtils 2, which raises rates below 200 ms to 200.
        this.rate = rate;
    }

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
