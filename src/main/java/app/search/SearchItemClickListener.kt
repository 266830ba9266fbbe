/*
 * Item click handler that fetches the clicked entry from the adapter by position and passes it to
 * the search card's optional itemClick callback.
 */
package app.search

import android.view.View
import android.widget.AdapterView

import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchItemClickListener(val searchCard : SearchCardView) : AdapterView.OnItemClickListener
{
    override fun onItemClick(parent : AdapterView<*>, view : View?, position : Int, id : Long)
    {
        val item = parent.adapter.getItem(position)
        // The cast requires the adapter to hold app.cache.model.City items. It runs before the
        // null check on itemClick.
        searchCard.itemClick?.invoke(item as app.cache.model.City)
    }
}
