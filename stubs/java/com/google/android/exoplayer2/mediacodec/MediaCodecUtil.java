// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: no codec string is read, as nothing is decoded.
package com.google.android.exoplayer2.mediacodec;

import android.util.Pair;

import com.google.android.exoplayer2.Format;

public final class MediaCodecUtil {
    public static Pair<Integer, Integer> getCodecProfileAndLevel(Format format) {
        // This stub always returns null, while ExoPlayer parses the format's codec string.
        return null;
    }
}
