package app.speedtest.model

import android.widget.TextView
import app.map.MapFilters

/** A results-map filter and the text view that selects it. */
class FilterButton(val view: TextView, val filter: MapFilters.MapFilter)
