// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: the user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // This stub omits the "/versionName" that ExoPlayer reads from the context after the
        // application name.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/" + ExoPlayerLibraryInfo.VERSION;
    }
}
