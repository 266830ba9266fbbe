/*
 * A text view that shows the string for a PerformanceLevel, painted in the colour ThemeColors
 * gives for that level. setPerformance and setStyle may be called in either order. Both store
 * their part and call applyStyle, which does nothing until a level is set.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.speedtest.model.ratings.PerformanceLevel;
import m.a.a.a.a.a.b.d0.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * A badge naming a performance level in the level's colour.
 */
public class CircularTextView extends AppCompatTextView {

    private PerformanceLevel performance;
    /**
     * False by default, so a level set on its own gives coloured text with no background.
     */
    private boolean filled;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPerformance(PerformanceLevel performance) {
        this.performance = performance;
        // performance must not be null here, since switching on a null enum throws
        // NullPointerException.
        switch (performance) {
            case ROCKET:
                setText(R.string.result_rocket);
                break;
            case AWESOME:
                setText(R.string.result_awesome);
                break;
            case VERY_GOOD:
                setText(R.string.result_very_good);
                break;
            case OK:
                setText(R.string.result_good);
                break;
            // OK maps to the "good" string, and any level not listed above falls to "poor".
            default:
                setText(R.string.result_poor);
                break;
        }
        applyStyle();
    }

    /** @param filled true: white text on a badge of the level's colour; false: coloured text only. */
    public void setStyle(boolean filled) {
        this.filled = filled;
        applyStyle();
    }

    private void applyStyle() {
        if (performance == null) {
            return;
        }
        int color = ThemeColors.INSTANCE.getColorForPerformance(performance);
        if (filled) {
            GradientDrawable badge = new GradientDrawable();
            // A 12 dp radius converted to pixels, e.g. 36 px at density 3.
            badge.setCornerRadius(getResources().getDisplayMetrics().density * 12);
            badge.setColor(color);
            setBackground(badge);
            setTextColor(Color.WHITE);
        } else {
            // Clearing the background removes a badge left by an earlier filled style.
            setBackground(null);
            setTextColor(color);
        }
    }
}
