// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a tile overlay to add.
package com.google.android.libraries.maps.model;

public final class TileOverlayOptions {

    private boolean fadeIn = true;
    private TileProvider tileProvider;

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
