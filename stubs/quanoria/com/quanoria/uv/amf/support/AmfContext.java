// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): state of one AMF encoding or decoding.
package com.quanoria.uv.amf.support;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects already read or written in one AMF0 message, which later references (type 7) point
 * back to by index.
 */
public final class AmfContext {

    final List<Object> references = new ArrayList<Object>();

    /** Remembers a complex value and returns its reference index. */
    public int addReference(Object value) {
        references.add(value);
        return references.size() - 1;
    }

    /** The value of a reference index; throws when there is none. */
    public Object getReference(int index) {
        return references.get(index);
    }
}
