// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: a type only; the player reports its own bandwidth estimate.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
