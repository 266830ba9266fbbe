// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: the player loads the whole media, so there is nothing to control.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    public static final class Builder {
        /**
         * The allocator is dropped, whereas ExoPlayer's builder keeps it for buffering.
         */
        public Builder setAllocator(DefaultAllocator allocator) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
