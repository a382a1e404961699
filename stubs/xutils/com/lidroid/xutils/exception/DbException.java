// Stand-in for xUtils 2's DbException (xUtils 2 is not served by any registry).
package com.lidroid.xutils.exception;

/** A failure to read or write the local database. */
public class DbException extends BaseException {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
