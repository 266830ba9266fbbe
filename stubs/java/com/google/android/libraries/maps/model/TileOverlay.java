// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a tile overlay on
// the map. Nothing is drawn, so there is no tile cache to clear.
package com.google.android.libraries.maps.model;

public final class TileOverlay {

    public TileOverlay(TileOverlayOptions options) {
    }

    public void clearTileCache() {
    }
}
