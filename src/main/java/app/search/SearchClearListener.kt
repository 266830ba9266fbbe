/*
 * Click handler that empties the search card's autocomplete text field whenever its view is
 * clicked.
 */
package app.search

import android.view.View

import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchClearListener(val searchCard : SearchCardView) : View.OnClickListener
{
    override fun onClick(v : View?)
    {
        searchCard.binding.autoCompleteTextView.setText("")
    }
}
