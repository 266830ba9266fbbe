/*
 * Editor action handler that forwards only IME_ACTION_DONE to the search card's optional
 * editorActionListener, passing the same view, action id and event.
 */
package app.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchEditorListener(val searchCard : SearchCardView) : TextView.OnEditorActionListener
{

    override fun onEditorAction(v : TextView, actionId : Int, event : KeyEvent?) : Boolean
    {
        return when (actionId)
        {
            EditorInfo.IME_ACTION_DONE ->
            {
                searchCard.editorActionListener?.invoke(v, actionId, event)
                // Done counts as consumed even when no callback is set. Any other action returns
                // false, so the default editor handling still runs.
                true
            }
            else -> false
        }
    }
}
