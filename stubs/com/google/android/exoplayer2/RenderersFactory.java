// Plain stand-in for ExoPlayer 2 (a renderer) used because real playback needs device codecs and surfaces; it decodes nothing.
package com.google.android.exoplayer2;

/** Nothing is rendered, so a factory only marks the choice the app made. */
public interface RenderersFactory {
}
