// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): the answer of a remote call.
package com.quanoria.uv;

import java.util.Map;

/**
 * Hears the answer to one {@code NetConnection.call}: the result, or a status (code, level,
 * description) when the call failed.
 */
public interface Responder {

    void onResult(Object result);

    void onStatus(Map<String, Object> status);
}
