/*
 * A ProgressBar built with the horizontal style attribute. Its setColor tints the determinate
 * progress and the indeterminate animation with the same colour, so either mode shows it.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar whose colour is set in code.
 */
public class ColorProgressBar extends ProgressBar {

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setColor(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        setProgressTintList(tint);
        setIndeterminateTintList(tint);
    }
}
