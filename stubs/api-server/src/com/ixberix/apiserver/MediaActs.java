// Local stand-in for the learning platform's API server: the video CDNs (plain and encrypted MP4s of
// its own making) and the video keys (getSewiseKey).
package com.ixberix.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every video is the same short MP4 made here (H.264 of uncompressed I_PCM macroblocks, moving
 * colour bars; see {@link #mp4}). A sewise source (ApiUrls.videoUrl) whose seed data says
 * "enctype" 0 is served plain, any other one encrypted with its key in the scheme the app's
 * CbcStreamDecoder reads ({@link #encrypt}); CC videos (ApiUrls.ccFileUrl) are plain. Byte ranges
 * are honoured. A source's key and IV are its entry in media.json "keys", else derived from its id.
 *
 * <pre>
 * GET /video/&lt;sourceid&gt;   the source's MP4 (plain or encrypted)
 * GET /cc/&lt;vid&gt;           the plain MP4
 * apidea/CourseLearning, apidea/TkCourse act=getSewiseKey  sourceid (course_id, live_id, part_id)
 *     -> data {sewise{sourceid, key_iv}, key_iv}: key_iv is Base64 of "&lt;key hex&gt;|&lt;IV hex&gt;"
 *     encrypted (AES/CBC/PKCS5) with the request's token, its first 16 characters the key and the
 *     rest the IV (CipherUtil.decrypt). A paid lesson's key (a course.json mission without
 *     "listentest" 1) goes only to a user in the course's "bought_by"; else 103.
 * </pre>
 */
final class MediaActs {

    /** The question-video token of Question.Video (its placeholder, as written there). */
    static final String QUESTION_VIDEO_TOKEN = "REPLACE_WITH_32_CHAR_VIDEO_TOKEN";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Path dataDir;
    private final byte[] plain;
    private final Map<String, String[]> keys = new HashMap<>();
    /** sourceid -> enctype, from every seed file. */
    private final Map<String, Integer> encTypes = new HashMap<>();
    private final Map<String, byte[]> encrypted = new HashMap<>();

    private MediaActs(Path dataDir) {
        this.dataDir = dataDir;
        JsonObject media = read(dataDir.resolve("media.json")).getAsJsonObject();
        JsonObject video = media.getAsJsonObject("video");
        plain = mp4(video.get("width").getAsInt(), video.get("height").getAsInt(),
                video.get("frames").getAsInt(), video.get("fps").getAsInt());
        for (Map.Entry<String, JsonElement> e : media.getAsJsonObject("keys").entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            keys.put(e.getKey(), new String[]{k.get("key").getAsString(), k.get("iv").getAsString()});
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path f : files) {
                collectSources(read(f));
            }
        } catch (IOException e) {
            throw new IllegalStateException("api-server: cannot list " + dataDir, e);
        }
    }

    static void register(ApiServer server, Store store, HttpServer http) {
        MediaActs acts = new MediaActs(store.dataDir());
        server.route("CourseLearning", "getSewiseKey", acts::sewiseKey);
        server.route("TkCourse", "getSewiseKey", acts::sewiseKey);
        http.createContext("/video/", ex -> acts.serve(ex, true));
        http.createContext("/cc/", ex -> acts.serve(ex, false));
    }

    // ---- keys ----

    Reply sewiseKey(Map<String, String> p, Session s) {
        String sourceId = p.getOrDefault("sourceid", "");
        if (sourceId.isEmpty()) {
            return Reply.error(Status.FAILED, "缺少视频参数");
        }
        if (!mayPlay(sourceId, s)) {
            return Reply.error(Status.FAILED, "请先购买课程");
        }
        String token = p.containsKey("token") ? p.get("token")
                : ApiServer.token(p.get("student_id"), p.get("session_id"), "getSewiseKey");
        String[] k = keyOf(sourceId);
        String keyIv = aesBase64(k[0] + "|" + k[1], token.substring(0, token.length() / 2),
                token.substring(token.length() / 2));
        JsonObject sewise = new JsonObject();
        sewise.addProperty("sourceid", sourceId);
        sewise.addProperty("key_iv", keyIv);
        JsonObject data = new JsonObject();
        data.add("sewise", sewise);
        data.addProperty("key_iv", keyIv);
        return Reply.ok("成功", data);
    }

    /**
     * The "video" object a question carries for a sewise source (Question.Video.parse): its
     * sourceid and enctype 1, and its key encrypted with the question-video token.
     */
    static JsonObject questionVideo(String sourceId) {
        String[] k = derivedKey(sourceId);
        JsonObject sewise = new JsonObject();
        sewise.addProperty("sourceid", sourceId);
        sewise.addProperty("enctype", 1);
        JsonObject video = new JsonObject();
        video.add("sewise", sewise);
        video.addProperty("key_iv", aesBase64(k[0] + "|" + k[1], QUESTION_VIDEO_TOKEN.substring(0, 16),
                QUESTION_VIDEO_TOKEN.substring(16)));
        return video;
    }

    /** A lesson's key is free for a trial lesson; else the course must be bought by the user. */
    private boolean mayPlay(String sourceId, Session s) {
        JsonElement courses = read(dataDir.resolve("course.json")).getAsJsonObject().get("courses");
        if (courses == null) {
            return true;
        }
        for (JsonElement c : courses.getAsJsonArray()) {
            JsonObject course = c.getAsJsonObject();
            JsonObject mission = findMission(course, sourceId);
            if (mission == null) {
                continue;
            }
            if (mission.has("listentest") && mission.get("listentest").getAsInt() == 1) {
                return true;
            }
            if (s.user == null || !course.has("bought_by")) {
                return false;
            }
            for (JsonElement phone : course.getAsJsonArray("bought_by")) {
                if (phone.getAsString().equals(s.user.phone)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static JsonObject findMission(JsonObject course, String sourceId) {
        if (!course.has("listSeries")) {
            return null;
        }
        for (JsonElement series : course.getAsJsonArray("listSeries")) {
            JsonArray chapters = series.getAsJsonObject().getAsJsonArray("listChapter");
            for (JsonElement chapter : chapters == null ? new JsonArray() : chapters) {
                JsonArray missions = chapter.getAsJsonObject().getAsJsonArray("listMission");
                for (JsonElement m : missions == null ? new JsonArray() : missions) {
                    JsonObject mission = m.getAsJsonObject();
                    JsonElement sewise = mission.get("sewise");
                    if (sewise != null && sewise.isJsonObject() && sewise.getAsJsonObject().has("sourceid")
                            && sourceId.equals(sewise.getAsJsonObject().get("sourceid").getAsString())) {
                        return mission;
                    }
                }
            }
        }
        return null;
    }

    private String[] keyOf(String sourceId) {
        String[] k = keys.get(sourceId);
        return k != null ? k : derivedKey(sourceId);
    }

    /** A key and IV (32 hex characters each) that stay the same for a source id. */
    private static String[] derivedKey(String sourceId) {
        return new String[]{md5("sewise-key:" + sourceId), md5("sewise-iv:" + sourceId)};
    }

    private void collectSources(JsonElement e) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(this::collectSources);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String id = o.has("sourceid") ? o.get("sourceid").getAsString()
                    : o.has("sourceId") ? o.get("sourceId").getAsString() : "";
            JsonElement type = o.has("enctype") ? o.get("enctype") : o.get("encyptType");
            if (!id.isEmpty() && type != null && type.isJsonPrimitive()) {
                encTypes.put(id, type.getAsInt());
            }
            o.entrySet().forEach(m -> collectSources(m.getValue()));
        }
    }

    // ---- files ----

    private void serve(HttpExchange ex, boolean sewise) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String id = path.substring(path.indexOf('/', 1) + 1);
            byte[] body = plain;
            if (sewise && encTypes.getOrDefault(id, 1) != 0) {
                synchronized (encrypted) {
                    body = encrypted.computeIfAbsent(id, i -> {
                        String[] k = keyOf(i);
                        return encrypt(plain, k[0], k[1]);
                    });
                }
            }
            long from = 0;
            long to = body.length - 1;
            boolean ranged = false;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null) {
                Matcher m = RANGE.matcher(range);
                if (m.find() && !m.group(1).isEmpty()) {
                    ranged = true;
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    }
                }
            }
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            int length = (int) (to - from + 1);
            if (ranged) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            System.out.println("[api-server] GET " + path + (ranged ? " " + range : "") + " -> "
                    + (ranged ? 206 : 200));
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(ranged ? 206 : 200, -1);
                return;
            }
            ex.sendResponseHeaders(ranged ? 206 : 200, length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, (int) from, length);
            }
        }
    }

    /**
     * The app's encrypted form (CbcStreamDecoder reads it back): the first box and the next box's
     * size stay as they are; the rest of that box is AES/CBC (no padding) over its whole 16-byte
     * blocks, its last bytes unchanged; every byte after it is XORed with the complement of that
     * box's encrypted bytes, cycling through them.
     */
    static byte[] encrypt(byte[] plain, String keyHex, String ivHex) {
        int header = readInt(plain, 0);
        int dataStart = header + 4;
        int length = readInt(plain, header) - 4;
        int aligned = length >> 4 << 4;
        byte[] out = plain.clone();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"),
                    new IvParameterSpec(hex(ivHex)));
            cipher.doFinal(plain, dataStart, aligned, out, dataStart);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
        int end = dataStart + length;
        for (int i = end, j = 0; i < out.length; i++, j = (j + 1) % length) {
            out[i] = (byte) (plain[i] ^ ~out[dataStart + j]);
        }
        return out;
    }

    // ---- the MP4 ----

    /**
     * A short MP4 (ftyp, moov, mdat) with one H.264 constrained-baseline track of width x height
     * (multiples of 16): frames IDR pictures of I_PCM macroblocks, fps per second, showing
     * colour bars that move by a bar each frame.
     */
    static byte[] mp4(int width, int height, int frames, int fps) {
        int mbW = width / 16;
        int mbH = height / 16;
        byte[] sps = nal(0x67, spsRbsp(mbW, mbH));
        byte[] pps = nal(0x68, ppsRbsp());
        byte[][] samples = new byte[frames][];
        for (int f = 0; f < frames; f++) {
            samples[f] = nal(0x65, sliceRbsp(mbW, mbH, f));
        }
        int timescale = 1000;
        int delta = timescale / fps;
        int duration = delta * frames;

        Box ftyp = new Box("ftyp").str("isom").u32(512).str("isom").str("iso2").str("avc1").str("mp41");

        Box avcC = new Box("avcC").u8(1).u8(66).u8(0xC0).u8(30).u8(0xFF).u8(0xE1)
                .u16(sps.length).bytes(sps).u8(1).u16(pps.length).bytes(pps);
        Box avc1 = new Box("avc1").zeros(6).u16(1).zeros(16).u16(width).u16(height)
                .u32(0x00480000).u32(0x00480000).u32(0).u16(1).zeros(32).u16(0x18).u16(0xFFFF)
                .box(avcC);
        Box stsd = new Box("stsd").u32(0).u32(1).box(avc1);
        Box stts = new Box("stts").u32(0).u32(1).u32(frames).u32(delta);
        Box stsc = new Box("stsc").u32(0).u32(1).u32(1).u32(frames).u32(1);
        Box stsz = new Box("stsz").u32(0).u32(0).u32(frames);
        for (byte[] s : samples) {
            stsz.u32(s.length + 4);
        }
        Box stco = new Box("stco").u32(0).u32(1);
        int offsetAt = stco.size();
        stco.u32(0);
        Box stbl = new Box("stbl").box(stsd).box(stts).box(stsc).box(stsz).box(stco);
        Box dinf = new Box("dinf").box(new Box("dref").u32(0).u32(1).box(new Box("url ").u32(1)));
        Box minf = new Box("minf").box(new Box("vmhd").u32(1).zeros(8)).box(dinf).box(stbl);
        Box mdhd = new Box("mdhd").u32(0).u32(0).u32(0).u32(timescale).u32(duration).u16(0x55C4).u16(0);
        Box hdlr = new Box("hdlr").u32(0).u32(0).str("vide").zeros(12)
                .bytes("VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
        Box mdia = new Box("mdia").box(mdhd).box(hdlr).box(minf);
        Box tkhd = new Box("tkhd").u32(3).u32(0).u32(0).u32(1).u32(0).u32(duration).zeros(8)
                .u16(0).u16(0).u16(0).u16(0).matrix().u32(width << 16).u32(height << 16);
        Box trak = new Box("trak").box(tkhd).box(mdia);
        Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(timescale).u32(duration)
                .u32(0x00010000).u16(0x0100).zeros(10).matrix().zeros(24).u32(2);
        Box moov = new Box("moov").box(mvhd).box(trak);

        byte[] head = ftyp.toBytes();
        byte[] moovBytes = moov.toBytes();
        int mdatData = head.length + moovBytes.length + 8;
        // stco's single chunk offset: patched into moov at its known position
        int stcoPos = indexOf(moovBytes, "stco".getBytes(StandardCharsets.US_ASCII)) - 4 + offsetAt;
        writeInt(moovBytes, stcoPos, mdatData);

        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (byte[] s : samples) {
            mdat.write(s.length >>> 24);
            mdat.write(s.length >>> 16);
            mdat.write(s.length >>> 8);
            mdat.write(s.length);
            mdat.writeBytes(s);
        }
        byte[] mdatBytes = new Box("mdat").bytes(mdat.toByteArray()).toBytes();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(head);
        file.writeBytes(moovBytes);
        file.writeBytes(mdatBytes);
        return file.toByteArray();
    }

    private static byte[] spsRbsp(int mbW, int mbH) {
        Bits b = new Bits();
        b.u(66, 8).u(0xC0, 8).u(30, 8);
        b.ue(0).ue(0).ue(0).ue(0).ue(1).u(0, 1);
        b.ue(mbW - 1).ue(mbH - 1).u(1, 1).u(1, 1).u(0, 1).u(0, 1);
        return b.trailing();
    }

    private static byte[] ppsRbsp() {
        Bits b = new Bits();
        b.ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2);
        b.se(0).se(0).se(0).u(0, 1).u(0, 1).u(0, 1);
        return b.trailing();
    }

    private static final int[][] BARS = {
            {180, 128, 128}, {162, 44, 142}, {131, 156, 44}, {112, 72, 58},
            {84, 184, 198}, {65, 100, 212}, {35, 212, 114}, {60, 128, 128}};

    private static byte[] sliceRbsp(int mbW, int mbH, int frame) {
        Bits b = new Bits();
        b.ue(0).ue(7).ue(0).u(0, 4).ue(frame % 2).u(0, 4).u(0, 1).u(0, 1).se(0);
        for (int my = 0; my < mbH; my++) {
            for (int mx = 0; mx < mbW; mx++) {
                int[] c = BARS[(mx + frame) % BARS.length];
                b.ue(25).align();
                for (int i = 0; i < 256; i++) {
                    b.u(c[0] + (my * 16 + i / 16) % 16, 8);
                }
                for (int i = 0; i < 64; i++) {
                    b.u(c[1], 8);
                }
                for (int i = 0; i < 64; i++) {
                    b.u(c[2], 8);
                }
            }
        }
        return b.trailing();
    }

    /** A NAL unit: its header byte and the RBSP with emulation prevention bytes inserted. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        int zeros = 0;
        for (byte x : rbsp) {
            int v = x & 0xff;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** An RBSP bit writer. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int value, int n) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(0, len - 1).u(v + 1, len);
        }

        Bits se(int v) {
            return ue(v > 0 ? 2 * v - 1 : -2 * v);
        }

        Bits align() {
            while (count != 0) {
                u(0, 1);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    /** An ISO BMFF box being written: its type, then its fields. */
    private static final class Box {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final String type;

        Box(String type) {
            this.type = type;
        }

        int size() {
            return body.size() + 8;
        }

        Box u8(int v) {
            body.write(v);
            return this;
        }

        Box u16(int v) {
            body.write(v >>> 8);
            body.write(v);
            return this;
        }

        Box u32(int v) {
            u16(v >>> 16);
            return u16(v & 0xffff);
        }

        Box str(String s) {
            body.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
            return this;
        }

        Box zeros(int n) {
            body.writeBytes(new byte[n]);
            return this;
        }

        Box bytes(byte[] b) {
            body.writeBytes(b);
            return this;
        }

        Box matrix() {
            return u32(0x00010000).u32(0).u32(0).u32(0).u32(0x00010000).u32(0).u32(0).u32(0)
                    .u32(0x40000000);
        }

        Box box(Box child) {
            body.writeBytes(child.toBytes());
            return this;
        }

        byte[] toBytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int size = size();
            out.write(size >>> 24);
            out.write(size >>> 16);
            out.write(size >>> 8);
            out.write(size);
            out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(body.toByteArray());
            return out.toByteArray();
        }
    }

    // ---- helpers ----

    private static JsonElement read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("api-server: cannot read " + file, e);
        }
    }

    private static String aesBase64(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt the key", e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8)
                | (b[at + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
