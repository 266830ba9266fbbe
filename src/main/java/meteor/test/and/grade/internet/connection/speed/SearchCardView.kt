/*
 * A CardView that inflates its search layout into itself and wraps the autocomplete field in a
 * binding. The four listeners set up in init each get this view, through which they can reach the
 * binding and the callbacks the host assigns here: editorActionListener, closeClick and itemClick.
 * The host sets those callbacks and the adapter after construction.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.cache.model.City
import app.coverage.ui.SearchViewAdapter
import app.databinding.SearchCardBinding
import app.search.SearchClearListener
import app.search.SearchCloseListener
import app.search.SearchEditorListener
import app.search.SearchItemClickListener

/**
 * The city search bar: a text field that suggests cities, with a clear and a close icon.
 */
class SearchCardView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : CardView(context, attrs) {

  val binding: SearchCardBinding

  var adapter: SearchViewAdapter? = null
    set(value) {
      // Setting the property also installs the adapter on the field, and null detaches it.
      field = value
      binding.autoCompleteTextView.setAdapter(value)
    }

  var editorActionListener: ((TextView, Int, KeyEvent?) -> Unit)? = null
  var closeClick: (() -> Unit)? = null
  var itemClick: ((City) -> Unit)? = null

  init {
    // attachToRoot is true, so the inflated views become children of this card and the
    // findViewById calls below can find them.
    LayoutInflater.from(context).inflate(R.layout.search_card_view, this, true)
    // Each !! throws at once if the layout lacks that id.
    binding = SearchCardBinding(findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView)!!)
    binding.autoCompleteTextView.setOnEditorActionListener(SearchEditorListener(this))
    binding.autoCompleteTextView.onItemClickListener = SearchItemClickListener(this)
    findViewById<View>(R.id.searchCloseIcon)!!.setOnClickListener(SearchCloseListener(this))
    findViewById<View>(R.id.searchClearIcon)!!.setOnClickListener(SearchClearListener(this))
  }
}
