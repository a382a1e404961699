// Stand-in for ExoPlayer 1.x's DrmSessionManager (not served by any registry).
package com.google.android.exoplayer.drm;

/** Manages DRM sessions; no protected media is played here, so callers pass null. */
public interface DrmSessionManager {
}
