package com.ixberix.tiku.funds;

import android.os.Looper;

import com.belrefen.common.api.ApiUrls;
import com.ixberix.apiserver.ApiServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Starts the local API server once, on a free loopback port, and points the app's hosts at it
 * before ApiUrls loads; runs the main looper until a background request has answered.
 */
public final class LocalApi {
    private static ApiServer server;

    public static synchronized ApiServer start() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        }
        return server;
    }

    /** Stops the server, so requests fail as with no network, and returns its port for restart. */
    public static synchronized int stop() {
        ApiServer stopped = start();
        stopped.stop();
        return Integer.parseInt(stopped.url().replaceAll(".*:(\\d+)/", "$1"));
    }

    /** Starts the server again on the port it had, after a test stopped it. */
    public static synchronized void restart(int port) {
        server = ApiServer.start(port);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.shadowMainLooper().idle();
        }
    }

    private LocalApi() {
    }
}
