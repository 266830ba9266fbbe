// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: nothing is allocated, as nothing is decoded.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }
}
