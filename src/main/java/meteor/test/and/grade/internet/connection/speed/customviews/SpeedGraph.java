/*
 * A View that keeps its own copy of the samples and redraws on each setSamples. onDraw scales
 * every bar against the largest sample, so the tallest bar always reaches the top, and it splits
 * the width evenly between samples.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The speed samples of the running phase as bars, scaled to the highest one.
 */
public class SpeedGraph extends View {

    private final List<Float> samples = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpeedGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.progress_color));
    }

    public void setSamples(List<Float> samples) {
        this.samples.clear();
        // Because the samples are copied, later changes to the caller's list do not show until the
        // next setSamples.
        this.samples.addAll(samples);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = 0f;
        for (float sample : samples) {
            max = Math.max(max, sample);
        }
        // An empty list, or samples that are all zero or negative, draws nothing, which also
        // avoids dividing by zero.
        if (max <= 0f) {
            return;
        }
        float barWidth = (float) getWidth() / samples.size();
        for (int i = 0; i < samples.size(); i++) {
            // e.g. height 100 and max 8: a sample of 2 gives top 75, a bar a quarter high. The -1
            // on the right edge leaves a one-pixel gap between bars.
            float top = getHeight() * (1f - samples.get(i) / max);
            canvas.drawRect(i * barWidth, top, (i + 1) * barWidth - 1f, getHeight(), paint);
        }
    }
}
