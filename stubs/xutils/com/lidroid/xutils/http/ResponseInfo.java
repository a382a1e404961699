// Stand-in for xUtils 2's ResponseInfo (xUtils 2 is not served by any registry).
package com.lidroid.xutils.http;

/** The outcome of a successful request: the result (the downloaded file) and the HTTP status. */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;
    public final long contentLength;

    /**
     * Values are passed in directly, while xUtils 2 reads them from an HttpResponse.
     */
    public ResponseInfo(T result, int statusCode, long contentLength) {
        this.result = result;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getContentLength() {
        return contentLength;
    }
}
