/*
 * Click handler that hides the search card's autocomplete drop-down, then runs the card's optional
 * closeClick callback if one is set.
 */
package app.search

import android.view.View

import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchCloseListener(val searchCard : SearchCardView) : View.OnClickListener
{
    override fun onClick(v : View?)
    {
        searchCard.binding.autoCompleteTextView.dismissDropDown()
        searchCard.closeClick?.invoke()
    }
}
