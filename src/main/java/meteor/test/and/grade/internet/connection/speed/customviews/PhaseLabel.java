/*
 * A text view with two looks that callers switch between. activate sets bold text in the
 * phase_active colour, and deactivate restores normal weight and the speed_test_text colour.
 * Neither runs in the constructor, so the label keeps its XML look until one is called.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The name of a test phase, highlighted while the phase runs.
 */
public class PhaseLabel extends AppCompatTextView {

    public PhaseLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void activate() {
        setTypeface(null, Typeface.BOLD);
        setTextColor(ContextCompat.getColor(getContext(), R.color.phase_active));
    }

    public void deactivate() {
        setTypeface(null, Typeface.NORMAL);
        setTextColor(ContextCompat.getColor(getContext(), R.color.speed_test_text));
    }
}
