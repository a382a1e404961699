// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a remote shared object.
package com.quanoria.uv.client;

import java.util.List;
import java.util.Map;

/**
 * A data object kept in step by the server among its clients. This stand-in opens none; the
 * listener type and its change records are what the app's sessions implement.
 */
public interface ISharedObject {

    /** Hears a shared object's state and the changes the server syncs. */
    interface IListener {
        void onNetStatus(ISharedObject object, Map<String, Object> info);

        void onAsyncError(ISharedObject object, String message, Exception cause);

        void onSync(ISharedObject object, List<Change> changes);
    }

    /** One synced attribute: its name and old and new value. */
    final class Change {
        public final String name;
        public final Object oldValue;
        public final Object newValue;

        public Change(String name, Object oldValue, Object newValue) {
            this.name = name;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
