// Stand-in for the streaming client library com.quanoria (an RTMP/FLV client, not served by any registry): the AMF0 codec.
package com.quanoria.uv.core.amf;

import com.quanoria.uv.amf.support.AmfContext;
import com.quanoria.uv.core.notify.Notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes and decodes AMF0 values: numbers (as Double), booleans, strings, objects and ECMA arrays
 * (as Map), strict arrays (as List), dates, null and references. A {@link Notification} is its
 * name followed by its values, as in an FLV script-data tag.
 */
public final class AmfCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Object OBJECT_END = new Object();

    private AmfCodec() {
    }

    /**
     * Reads the values up to the end of the stream. One value is returned as it is; a string
     * followed by more values is returned as a Notification of that name. The last argument
     * (the library's class mapping) is not used here.
     */
    public static Object decode(InputStream in, AmfContext context, Object classMapping) throws IOException {
        DataInputStream data = new DataInputStream(in);
        List<Object> values = new ArrayList<Object>();
        int type;
        while ((type = data.read()) >= 0) {
            values.add(readValue(data, type, context));
        }
        if (values.isEmpty()) {
            throw new EOFException("no AMF0 value");
        }
        if (values.size() > 1 && values.get(0) instanceof String) {
            return new Notification((String) values.get(0), values.subList(1, values.size()).toArray());
        }
        return values.get(0);
    }

    /** Writes the value (a Notification as its name and its values). */
    public static void encode(OutputStream out, Object value, AmfContext context, Object classMapping) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        if (value instanceof Notification) {
            Notification n = (Notification) value;
            writeValue(data, n.getName(), context);
            for (Object arg : n.getArgs()) {
                writeValue(data, arg, context);
            }
        } else {
            writeValue(data, value, context);
        }
        data.flush();
    }

    private static Object readValue(DataInputStream in, int type, AmfContext context) throws IOException {
        switch (type) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
                return readString(in, in.readUnsignedShort());
            case 3: {
                Map<String, Object> object = new LinkedHashMap<String, Object>();
                context.addReference(object);
                readProperties(in, object, context);
                return object;
            }
            case 5:
            case 6:
                return null;
            case 7:
                return context.getReference(in.readUnsignedShort());
            case 8: {
                in.readInt(); // the count is only a hint
                Map<String, Object> array = new LinkedHashMap<String, Object>();
                context.addReference(array);
                readProperties(in, array, context);
                return array;
            }
            case 9:
                return OBJECT_END;
            case 10: {
                int count = in.readInt();
                List<Object> list = new ArrayList<Object>(count);
                context.addReference(list);
                for (int i = 0; i < count; i++) {
                    list.add(readValue(in, in.readUnsignedByte(), context));
                }
                return list;
            }
            case 11: {
                double millis = in.readDouble();
                in.readShort(); // time zone, unused by AMF0 writers
                return new Date((long) millis);
            }
            case 12:
                return readString(in, in.readInt());
            // AMF0 also defines 15 (XML document), 16 (typed object) and 17 (switch to AMF3). This
            // stub decodes none of them and throws instead, so typed objects never reach the
            // unused class mapping.
            default:
                throw new IOException("unsupported AMF0 type " + type);
        }
    }

    private static void readProperties(DataInputStream in, Map<String, Object> into, AmfContext context) throws IOException {
        while (true) {
            String key = readString(in, in.readUnsignedShort());
            Object value = readValue(in, in.readUnsignedByte(), context);
            if (value == OBJECT_END) {
                return;
            }
            into.put(key, value);
        }
    }

    private static String readString(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, UTF8);
    }

    @SuppressWarnings("unchecked")
    private static void writeValue(DataOutputStream out, Object value, AmfContext context) throws IOException {
        if (value == null) {
            out.writeByte(5);
        } else if (value instanceof Number) {
            out.writeByte(0);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeByte(1);
            out.writeByte((Boolean) value ? 1 : 0);
        } else if (value instanceof String || value instanceof Character) {
            byte[] bytes = value.toString().getBytes(UTF8);
            if (bytes.length > 0xffff) {
                out.writeByte(12);
                out.writeInt(bytes.length);
            } else {
                out.writeByte(2);
                out.writeShort(bytes.length);
            }
            out.write(bytes);
        } else if (value instanceof Date) {
            out.writeByte(11);
            out.writeDouble(((Date) value).getTime());
            out.writeShort(0);
        } else if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            context.addReference(map);
            // Every Map is written as an ECMA array (type 8), never as an AMF0 object (type 3). No
            // value is ever written as a reference (type 7), even though each Map and List is
            // added to the context.
            out.writeByte(8);
            out.writeInt(map.size());
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                byte[] key = String.valueOf(e.getKey()).getBytes(UTF8);
                out.writeShort(key.length);
                out.write(key);
                writeValue(out, e.getValue(), context);
            }
            out.writeShort(0);
            out.writeByte(9);
        } else if (value instanceof List || value instanceof Object[]) {
            List<Object> list = value instanceof List ? (List<Object>) value
                    : java.util.Arrays.asList((Object[]) value);
            context.addReference(list);
            out.writeByte(10);
            out.writeInt(list.size());
            for (Object item : list) {
                writeValue(out, item, context);
            }
        } else {
            throw new IOException("cannot encode " + value.getClass().getName() + " as AMF0");
        }
    }
}
