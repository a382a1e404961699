/*
 * Holds one slide's key, version, derived URLs, cache file path and stroke list. buildPptPath
 * hashes thumbnailUrl, so with a valid key buildThumbnailUrl must run first or that call fails on
 * a null thumbnailUrl.
 */
package com.belrefen.zhibo.bbb.state;

import java.net.URLEncoder;
import java.util.ArrayList;

public final class SlideInfo {
    // fields
    public String fileKey;
    public int version;
    // cached ppt thumbnail url
    public String thumbnailUrl;
    public float offsetX;
    public float offsetY;
    public String pptUrl;
    // cached ppt's save path , can be null
    public String pptPath;
    String cacheDir;
    // drawing strokes
    private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    public boolean hasVersion;

    // constructor
    public SlideInfo() {
        hasVersion = false;
    }

    public final void buildThumbnailUrl(String mPPTUrl) {
        if (hasValidKey()) {
            String key = fileKey;
            try {
                // If encoding throws, the raw key is used in the URL.
                key = URLEncoder.encode(fileKey, "UTF-8");
            } catch (Exception e) {
            }
            thumbnailUrl = mPPTUrl + key + "/thumbnail/" + version;
        } else {
            thumbnailUrl = null;
        }
    }

    /**
     * A null key keeps the previous fileKey, and a version of zero or below leaves hasVersion as
     * it was.
     */
    public final void setFileKeyAndVersion(String mKey, int mVersion) {
        if (mKey != null) {
            fileKey = mKey;
        }
        version = mVersion;
        if (version > 0) {
            hasVersion = true;
        }
    }

    public final boolean hasValidKey() {
        if (fileKey == null) {
            return false;
        }

        // The key "default" and any key starting with "default." count as invalid.
        return !fileKey.startsWith("default.") && !"default".equals(fileKey);
    }

    public final void buildPptPath() {
        if (hasValidKey()) {
            // The file name is the hex hashCode of thumbnailUrl, so slides with equal URLs share
            // one cached file.
            pptPath = cacheDir + "/" + Integer.toHexString(thumbnailUrl.hashCode()) + ".ppt";
        } else {
            thumbnailUrl = null;
            pptPath = null;
        }
    }

    public final void clearHasVersion() {
        hasVersion = false;
    }

    public final ArrayList<Stroke> getStrokes() {
        return strokes;
    }
}
