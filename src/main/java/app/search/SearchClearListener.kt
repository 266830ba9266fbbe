package app.search

import android.view.View

import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchClearListener(val searchCard : SearchCardView) : View.OnClickListener
{
    override fun onClick(v : View?)
    {
        // Does nothing when binding or its text view is null.
        searchCard.binding?.autoCompleteTextView?.setText("")
    }
}
