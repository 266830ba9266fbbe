// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), which no registry serves in that version: nothing is extracted, as nothing is decoded.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
