// Stand-in for ExoPlayer 1.x's upstream.DefaultUriDataSource (not served by any registry).
package com.google.android.exoplayer.upstream;

import android.content.Context;

/** Reads http(s), file and content URIs; it keeps the user agent the player sends. */
public final class DefaultUriDataSource implements DataSource {

    private final String userAgent;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        // The context and listener are dropped, so no transfer is ever reported.
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
