// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: a map tile image.
package com.google.android.libraries.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
