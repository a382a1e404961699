/*
 * The session thread calls setSlide, addAnnotation, undo and clear while the screen takes
 * copyStrokes, all under the board's lock. The cursor and id fields are volatile and are read
 * without that lock. One SlideInfo is reused for every slide: setSlide rewrites its key, URL and
 * path and empties its strokes.
 */
package com.belrefen.zhibo.bbb.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The live room's whiteboard: the slide shown, the strokes drawn on it (percent coordinates, as
 * the room sends them) and the presenter's cursor (fractions of the slide). The session thread
 * changes it while the screen draws copies, so the methods are synchronized.
 */
public final class Whiteboard {

    /** The room's id of this whiteboard: presentation id and page number. */
    public volatile String whiteboardId;
    public volatile boolean enabled;
    public volatile float cursorX;
    public volatile float cursorY;

    /**
     * getSlide returns this object itself, so its fields change on the next setSlide.
     */
    private final SlideInfo slide = new SlideInfo();
    private final String pptUrl;

    Whiteboard(String cacheDir, String pptUrl) {
        this.pptUrl = pptUrl;
        slide.cacheDir = cacheDir;
    }

    /** Shows a slide: its thumbnail URL and cache path follow from the key and version. */
    public synchronized void setSlide(String fileKey, int version) {
        // Key and version go in first, because the URL and path are built from them.
        slide.setFileKeyAndVersion(fileKey, version);
        slide.buildThumbnailUrl(pptUrl);
        slide.buildPptPath();
        // A new slide starts without strokes until its history is added.
        slide.getStrokes().clear();
    }

    public SlideInfo getSlide() {
        return slide;
    }

    /** Removes every stroke. */
    public synchronized void clear() {
        slide.getStrokes().clear();
    }

    /** Removes the last stroke. */
    public synchronized void undo() {
        List<Stroke> strokes = slide.getStrokes();
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
    }

    /**
     * Adds a stroke from an annotation of the room: type ("line", "pencil" or "rectangle"), color
     * (RGB), thickness and points (x, y pairs in percent). Other types are ignored.
     */
    public synchronized void addAnnotation(Map<?, ?> annotation) {
        Object type = annotation.get("type");
        byte kind;
        if ("rectangle".equals(type)) {
            kind = 2;
        } else if ("line".equals(type) || "pencil".equals(type)) {
            // Line and pencil strokes share kind 1; rectangles are kind 2.
            kind = 1;
        } else {
            return;
        }
        Object raw = annotation.get("points");
        if (!(raw instanceof List)) {
            return;
        }
        List<?> list = (List<?>) raw;
        float[] points = new float[list.size()];
        for (int i = 0; i < points.length; i++) {
            // Non-numeric points count as 0.
            points[i] = number(list.get(i));
        }
        // Forces full alpha onto the RGB value: 0xff0000 becomes 0xffff0000, and a missing color
        // gives opaque black.
        int color = 0xff000000 | (int) number(annotation.get("color"));
        slide.getStrokes().add(new Stroke(color, kind, points, number(annotation.get("thickness"))));
    }

    /** A copy of the strokes, safe to draw while the session changes them. */
    public synchronized ArrayList<Stroke> copyStrokes() {
        // The list is new, but the Stroke objects in it are the board's own.
        return new ArrayList<Stroke>(slide.getStrokes());
    }

    private static float number(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }
}
