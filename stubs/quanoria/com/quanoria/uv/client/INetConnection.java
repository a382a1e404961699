// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a connection to a media server.
package com.quanoria.uv.client;

import com.quanoria.uv.Responder;

import java.util.Map;

/**
 * A connection to a media server application: connect with arguments, call its procedures,
 * and let it call the methods of the {@link #client(Object) client object}.
 */
public interface INetConnection {

    void addEventListener(IListener listener);

    void client(Object client);

    void connect(String url, Object... args);

    boolean connected();

    void call(String procedureName, Responder responder, Object... args);

    void close();

    /** Hears the connection's state: net status codes such as "NetConnection.Connect.Success". */
    interface IListener {
        void onNetStatus(INetConnection connection, Map<String, Object> info);

        void onIOError(INetConnection connection, String message);

        void onAsyncError(INetConnection connection, String message, Exception cause);
    }

    /** An {@link IListener} that ignores everything. */
    abstract class ListenerAdapter implements IListener {
        @Override
        public void onNetStatus(INetConnection connection, Map<String, Object> info) {
        }

        @Override
        public void onIOError(INetConnection connection, String message) {
        }

        @Override
        public void onAsyncError(INetConnection connection, String message, Exception cause) {
        }
    }
}
