// Stand-in for the Maps SDK (com.google.android.libraries.maps), which no registry serves: the region the
// camera shows.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
