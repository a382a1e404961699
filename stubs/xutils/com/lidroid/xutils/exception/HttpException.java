// Stand-in for xUtils 2's HttpException (xUtils 2 is not served by any registry).
package com.lidroid.xutils.exception;

/** A failed HTTP request; getExceptionCode() is the HTTP status, or 0 for a network error. */
public class HttpException extends BaseException {

    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
