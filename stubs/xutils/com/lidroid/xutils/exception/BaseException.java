// Stand-in for xUtils 2's BaseException (xUtils 2 is not served by any registry).
package com.lidroid.xutils.exception;

/** Base of xUtils' checked exceptions. */
public class BaseException extends Exception {

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }
}
