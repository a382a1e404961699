/*
 * Serves one request per connection in the background. The constructor starts a server thread,
 * which accepts connections and hands each one to its own daemon thread. That thread reads the
 * request head, works out the byte range, opens the source and streams the decrypted bytes back.
 * The shared MediaPlayer2 supplies the source, key and IV at request time, and learns the
 * listening port through setServerPort; preparePath turns that port into the URL the player opens.
 * stop ends the open transfers; destroy also clears the port and closes the socket, which ends the
 * accept loop.
 */
package com.belrefen.media.crypto;

import com.belrefen.media.adapter.MediaPlayer2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server on 127.0.0.1 that hands the player the decrypted bytes of the shared
 * MediaPlayer2's encrypted source (a URL or a downloaded file), read through a CbcStreamDecoder with
 * the source's key and IV. The decrypted media is as long as the encrypted one, so byte ranges map
 * one to one; a range is served by decrypting from the start and skipping to it.
 */
public final class MediaServerRunner implements Runnable {

    /**
     * CHUNK is both the size of each body read and the largest header size accepted in
     * streamDecrypted.
     */
    private static final int CHUNK = 64 * 1024;
    /**
     * Matches "bytes=from-to" with either side possibly empty; find takes only the first range of
     * a list.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final MediaPlayer2 player;
    private final ServerSocket serverSocket;
    /**
     * The sockets now being served, guarded by its own monitor because the accept thread, the
     * client threads and stop all change it.
     */
    private final List<Socket> clients = new ArrayList<Socket>();

    public MediaServerRunner(MediaPlayer2 player) {
        this.player = player;
        ServerSocket socket = null;
        try {
            // Port 0 lets the system pick a free port, with a backlog of 8, bound to loopback so
            // only this device can connect.
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If binding failed, serverSocket stays null, so no port is published, no thread starts
        // and preparePath keeps path null for encrypted media.
        serverSocket = socket;
        if (socket != null) {
            player.setServerPort(socket.getLocalPort());
            Thread t = new Thread(this, "media-server");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Ends the transfers in progress; the server keeps listening. */
    public void stop() {
        // Closing a client socket makes that client's blocked read or write fail. Its serve thread
        // then ends through its finally block, which waits for this lock before removing the
        // socket.
        synchronized (clients) {
            for (Socket s : clients) {
                closeQuietly(s);
            }
            clients.clear();
        }
    }

    /** Ends the transfers and stops listening. */
    public void destroy() {
        stop();
        // The port is cleared before the socket closes, so preparePath gives null from now on
        // instead of a dead URL.
        player.setServerPort(0);
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    public void run() {
        // destroy closes the socket, so the pending accept throws, the exception is swallowed, and
        // this check ends the loop.
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                synchronized (clients) {
                    clients.add(client);
                }
                // Each connection gets its own thread, so one long transfer does not block
                // accepting the next request.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "media-server-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by destroy()
            }
        }
    }

    private void serve(Socket client) {
        InputStream source = null;
        try {
            // Only Range lines of the head are examined; the request line and path are ignored.
            String head = readHead(client.getInputStream());
            long from = 0;
            long to = -1;
            boolean ranged = false;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    Matcher m = RANGE.matcher(line);
                    // "bytes=100-199" gives 100..199 and "bytes=100-" gives 100 with to -1. A
                    // suffix range such as "bytes=-500" has an empty first group and is served as
                    // a plain 200 from the start.
                    if (m.find() && m.group(1).length() > 0) {
                        ranged = true;
                        from = Long.parseLong(m.group(1));
                        to = m.group(2).length() > 0 ? Long.parseLong(m.group(2)) : -1;
                    }
                }
            }
            String src = player.getSource();
            long[] length = new long[1];
            // open reports the total size in length[0], or -1 when an HTTP source sends no
            // Content-Length.
            source = open(src, length);
            long total = length[0];
            // An open-ended or past-the-end range stops at the last byte: a total of 1000 with
            // "bytes=100-" gives to 999. With an unknown total (-1), to becomes -2, which
            // streamDecrypted treats as the end of the stream.
            if (to < 0 || (total > 0 && to >= total)) {
                to = total - 1;
            }
            CbcStreamDecoder decoder = new CbcStreamDecoder(player.position, player.seeking);
            OutputStream out = client.getOutputStream();
            StringBuilder sb = new StringBuilder();
            // A 206 is sent only when the total is known. For example, 100..999 of 1000 gives
            // "Content-Range: bytes 100-999/1000" and a Content-Length of 900. Without a known
            // total the whole media is sent as a 200 from byte 0.
            if (ranged && total > 0) {
                sb.append("HTTP/1.1 206 Partial Content\r\n");
                sb.append("Content-Range: bytes ").append(from).append('-').append(to)
                        .append('/').append(total).append("\r\n");
            } else {
                sb.append("HTTP/1.1 200 OK\r\n");
                from = 0;
                to = total - 1;
            }
            // With no known total no length is sent, and the body ends when the connection closes.
            if (total > 0) {
                sb.append("Content-Length: ").append(to - from + 1).append("\r\n");
            }
            sb.append("Content-Type: video/mp4\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
            // The header is written before decrypting starts, so a format or key error found while
            // streaming ends an already started response with a short body.
            streamDecrypted(source, decoder, out, from, to);
            out.flush();
        } catch (Exception e) {
            // the player closed the connection, or the source or key is unusable
            e.printStackTrace();
        } finally {
            // Runs on every exit, so the source, the socket and the clients entry are always
            // released, whether the transfer ended normally or failed.
            closeQuietly(source);
            closeQuietly(client);
            synchronized (clients) {
                clients.remove(client);
            }
        }
    }

    /**
     * Feeds the decoder first the header (the first box and the next box's size, told by the first
     * 4 bytes), then 16-byte aligned chunks, and writes the decrypted bytes from..to (to -1 = to
     * the end).
     */
    private static void streamDecrypted(InputStream in, CbcStreamDecoder decoder, OutputStream out,
                                        long from, long to) throws IOException {
        byte[] size = new byte[4];
        if (readFully(in, size, 4) < 4) {
            return;
        }
        // The first 4 bytes read big-endian: 00 00 00 18 gives 24, so first holds 28 bytes.
        int headerValue = ((size[0] & 0xff) << 24) | ((size[1] & 0xff) << 16)
                | ((size[2] & 0xff) << 8) | (size[3] & 0xff);
        // A value below 4 or above CHUNK (65536) rejects the source before any decryption.
        if (headerValue < 4 || headerValue > CHUNK) {
            throw new IOException("not an encrypted media file");
        }
        byte[] first = new byte[headerValue + 4];
        System.arraycopy(size, 0, first, 0, 4);
        // Reads headerValue more bytes into first after the 4 size bytes; adding 4 back gives the
        // count held in first. A source that ends early returns with nothing written.
        int n = readFully(in, first, first.length - 4, 4) + 4;
        if (n < first.length) {
            return;
        }
        long offset = 0;
        // The header block is decrypted at offset 0 and must come back at the same length, or the
        // source is rejected.
        byte[] plain = decoder.decrypt(first, n, offset);
        if (plain.length != n) {
            throw new IOException("not an encrypted media file");
        }
        write(out, plain, offset, from, to);
        offset += n;
        byte[] buf = new byte[CHUNK];
        // Reading stops at the end of the source, or as soon as offset passes to, so a range
        // request does not read past its last byte.
        while (to < 0 || offset <= to) {
            n = readFully(in, buf, CHUNK, 0);
            if (n <= 0) {
                break;
            }
            plain = decoder.decrypt(buf, n, offset);
            write(out, plain, offset, from, to);
            offset += n;
        }
    }

    private static void write(OutputStream out, byte[] plain, long offset, long from, long to)
            throws IOException {
        // Clips this block to from..to. With offset 65540, 65536 bytes, from 100000 and to -1, it
        // writes 31076 bytes starting at index 34460 of plain.
        long start = Math.max(from, offset);
        long end = to < 0 ? offset + plain.length : Math.min(to + 1, offset + plain.length);
        if (end > start) {
            out.write(plain, (int) (start - offset), (int) (end - start));
        }
    }

    private static InputStream open(String src, long[] length) throws IOException {
        if (src == null) {
            throw new IOException("no source");
        }
        // Connect and read time out after 10 s and 20 s. A redirect that HttpURLConnection does
        // not follow, such as one from http to https, comes back as 3xx and is rejected like any
        // status of 300 or above.
        if (src.startsWith("http://") || src.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(src).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() >= 300) {
                c.disconnect();
                throw new IOException("source answered " + c.getResponseCode());
            }
            String len = c.getHeaderField("Content-Length");
            // A malformed Content-Length throws NumberFormatException, which serve catches with
            // the rest.
            length[0] = len == null ? -1 : Long.parseLong(len.trim());
            return c.getInputStream();
        }
        File f = new File(src.startsWith("file://") ? src.substring(7) : src);
        length[0] = f.length();
        return new FileInputStream(f);
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        int matched = 0;
        // matched counts consecutive CR or LF bytes and resets on any other byte. Four in a row is
        // the CRLF CRLF that ends the head. End of stream also stops the loop, and what was read
        // is returned.
        while (matched < 4 && (c = in.read()) != -1) {
            bytes.write(c);
            matched = (c == '\r' || c == '\n') ? matched + 1 : 0;
        }
        return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static int readFully(InputStream in, byte[] buf, int len) throws IOException {
        return readFully(in, buf, len, 0);
    }

    /**
     * read may return fewer bytes than asked, so the loop repeats until len bytes are stored from
     * index at. A shorter count comes back only at end of stream.
     */
    private static int readFully(InputStream in, byte[] buf, int len, int at) throws IOException {
        int done = 0;
        while (done < len) {
            int r = in.read(buf, at + done, len - done);
            if (r < 0) {
                break;
            }
            done += r;
        }
        return done;
    }

    /**
     * Accepts null and ignores close errors, so cleanup in finally blocks and stop never throws.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
