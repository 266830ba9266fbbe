/*
 * A mutable holder for the map's filter choice, starting at ALL; setCurrentFilter replaces it, and
 * every later getCurrentFilter call returns the new value.
 */
package app.map;

import org.koin.java.KoinJavaComponent;

/**
 * Which results the results map shows. One instance lives in Koin, so the choice is shared.
 */
public class MapFilters {

    public enum MapFilter {
        ALL,
        BEST,
        WORST
    }

    private MapFilter currentFilter = MapFilter.ALL;

    public static MapFilters getInstance() {
        return KoinJavaComponent.get(MapFilters.class);
    }

    public MapFilter getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(MapFilter currentFilter) {
        this.currentFilter = currentFilter;
    }
}
