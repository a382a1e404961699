/*
 * Keeps the params and timeouts set by the chained setters. executeRaw then opens one
 * HttpURLConnection, writes the form when params are set, checks for status 200 and reads the
 * whole body into memory. The connection is always disconnected in finally, on success or failure.
 */
package com.belrefen.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A request sent on the calling thread: set the params and timeouts in a chain, then
 * {@link #executeRaw(String)} returns the reply's body.
 */
public class HttpHelper {

    private Map<String, String> params;
    /**
     * Defaults of 10 and 20 seconds; executeRaw multiplies both by 1000 for HttpURLConnection.
     */
    private int connectTimeout = 10;
    private int readTimeout = 20;

    /** Sent as a UTF-8 form POST; with none the request is a GET. */
    public HttpHelper setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /** In seconds. */
    public HttpHelper setConnectTimeout(int seconds) {
        connectTimeout = seconds;
        return this;
    }

    /** In seconds. */
    public HttpHelper setReadTimeout(int seconds) {
        readTimeout = seconds;
        return this;
    }

    /** Returns the body as UTF-8 text; throws when the request fails or the status is not 200. */
    public String executeRaw(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);
            // An empty map still makes a POST with an empty body; only null leaves the default
            // GET.
            if (params != null) {
                byte[] form = encode(params).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            // Any status but 200, e.g. 201 or 204, throws here before the body is read.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The stream is closed before decoding, and the whole reply is held in memory, however
            // large.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
            // Decoded as UTF-8 whatever charset the response header names.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // e.g. {a: "1", b: "x y"} gives a=1&b=x+y, in the map's iteration order; a null value
            // leaves just b=.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
