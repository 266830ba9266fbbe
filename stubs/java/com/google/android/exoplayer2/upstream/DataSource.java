// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: types only.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
