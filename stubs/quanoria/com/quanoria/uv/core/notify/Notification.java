// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): a script-data message.
package com.quanoria.uv.core.notify;

import java.util.Arrays;
import java.util.List;

/**
 * A named data message of a stream (FLV tag 18, e.g. "onMetaData" with its values).
 */
public final class Notification {

    private final String name;
    private final List<Object> args;

    public Notification(String name, Object... args) {
        this.name = name;
        this.args = Arrays.asList(args);
    }

    public String getName() {
        return name;
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return name + args;
    }
}
