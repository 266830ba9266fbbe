// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: supplies tile images.
package com.google.android.libraries.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
