// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: the fields of a media format that callers read.
package com.google.android.exoplayer2;

public final class Format {
    /**
     * Unset numbers read 0 here; ExoPlayer's Format marks them NO_VALUE (-1).
     */
    public int bitrate;
    public String codecs;
    public String containerMimeType;
    public String sampleMimeType;
    public int width;
    public int height;
    public float frameRate;
    public float pixelWidthHeightRatio;
    public int sampleRate;
}
