// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: keeps the user agent the player sends.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    /**
     * This stub ignores context and listener.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }
}
