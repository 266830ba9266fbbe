// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: the version of the API it follows.
package com.google.android.exoplayer2;

public final class ExoPlayerLibraryInfo {
    public static final String VERSION = "2.11.8-standin";
}
