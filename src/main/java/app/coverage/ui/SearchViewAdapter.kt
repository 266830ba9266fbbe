/*
 * Backs an autocomplete dropdown. cities holds every candidate, while shown holds the last filter
 * result that getCount, getItem and getView read. The Filter matches with CityNameFilter on a
 * worker thread and sorts by distance when mapCentre is set. It then publishes the list on the UI
 * thread, where the dropdown is told to redraw.
 */
package app.coverage.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.cache.model.City
import app.cache.model.CityList
import app.cache.model.CityNameFilter
import com.google.android.libraries.maps.model.LatLng

/**
 * The city search's suggestions: the cities whose name holds what was typed, nearest to the map
 * centre first.
 */
class SearchViewAdapter(
  private val context: Context,
  cityList: CityList
) : BaseAdapter(), Filterable {

  var mapCentre: LatLng? = null

  /**
   * Replaced as a whole by clear and addAll and never mutated, so a filter pass running off the UI
   * thread always reads one complete list.
   */
  @Volatile
  private var cities: List<City> = cityList.cityList.toList()
  /**
   * Written only in publishResults on the UI thread, where the getters also run; it stays empty
   * until the first pass completes.
   */
  private var shown: List<City> = emptyList()

  fun clear() {
    cities = emptyList()
  }

  fun addAll(collection: Collection<City>) {
    cities = cities + collection
  }

  override fun getCount() = shown.size

  override fun getItem(position: Int): City = shown[position]

  override fun getItemId(position: Int) = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val view = convertView
      ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
    val city = getItem(position)
    view.findViewById<TextView>(android.R.id.text1)!!.text = city.name
    view.findViewById<TextView>(android.R.id.text2)!!.text = city.displayName
    return view
  }

  override fun getFilter(): Filter = object : Filter() {
    override fun performFiltering(constraint: CharSequence?): FilterResults {
      // Read once, so a mapCentre change mid-pass cannot switch between sorted and unsorted
      // output; with no centre the matches keep their cities order.
      val centre = mapCentre
      val matches = cities.filter(CityNameFilter(constraint?.toString() ?: ""))
        .let { found -> if (centre == null) found else found.sortedBy { it.distanceMetersTo(centre) } }
      return FilterResults().apply {
        values = matches
        count = matches.size
      }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
      shown = results.values as List<City>
      notifyDataSetChanged()
    }

    override fun convertResultToString(resultValue: Any?): CharSequence = (resultValue as City).name
  }
}
