// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: a type only.
package com.google.android.exoplayer2.audio;

public class AudioAttributes {
}
