/*
 * A custom View that draws a faint full ring and then a brighter arc. The arc sweeps clockwise
 * from the top by the share of value between minValue and maxValue. Three centred text lines go
 * inside: the value (or a ping in ms), the unit and the label. Each visual setter stores its field
 * and calls invalidate, so onDraw works everything out again from the fields. A ping set with
 * showPing replaces the value text until setValue clears it.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A ring filled in proportion to value / max, with the value, its unit and a label in the middle.
 */
public class Circle extends View {

    /** Alpha of the filled arc, 0-255. */
    public int colorAlpha = 255;
    private int color = Color.WHITE;
    private int textColor = Color.WHITE;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float value;
    /**
     * At 0 or less, onDraw never applies the full-ring rule for pings.
     */
    private int maxAwesomePingValue;
    /**
     * Non-null while a ping is shown; setValue resets it to null.
     */
    private Long ping;
    private String label = "";
    private String unit = "";
    /**
     * Locale.US symbols keep a dot as the decimal separator whatever the device locale, so 12.3
     * never becomes 12,3.
     */
    private NumberFormat numberFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw rather than allocated in onDraw.
     */
    private final RectF ring = new RectF();

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColor(int color) {
        // Keeps the current alpha.
        setColor(color, colorAlpha);
    }

    public void setColor(int color, int alpha) {
        this.color = color;
        this.colorAlpha = alpha;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** A ping at or below this many ms fills the ring. */
    public void setMaxAwesomePingValue(int maxAwesomePingValue) {
        this.maxAwesomePingValue = maxAwesomePingValue;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        this.ping = null;
        invalidate();
    }

    /** Shows a ping in ms instead of the value; the ring keeps the value's fill. */
    public void showPing(long ping) {
        this.ping = ping;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
        invalidate();
    }

    /** Whole numbers, for values of 100 and more. */
    public void applyLargeValueFormat() {
        setNumberFormat(new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US)));
    }

    /** One decimal, for values below 100. */
    public void applySmallValueFormat() {
        setNumberFormat(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)));
    }

    private String getValueText() {
        // A ping is printed as a whole number and ignores numberFormat.
        return ping != null ? String.valueOf(ping) : numberFormat.format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the smaller side, inset by one stroke. For example, a 240 by 300 view
        // gives size 240 and stroke 20, so the oval runs from 20 to 220 and is then shifted down
        // 30 to centre it.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke, stroke, size - stroke, size - stroke);
        ring.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
        // The background ring uses a quarter of the alpha, e.g. 255 gives 63.
        paint.setAlpha(colorAlpha / 4);
        canvas.drawArc(ring, 0f, 360f, false, paint);
        // With the defaults 0 and 1, a value of 0.25 fills a quarter, a 90 degree arc. A maxValue
        // not above minValue gives no fill instead of dividing by zero.
        float fill = maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0f;
        // e.g. with maxAwesomePingValue 20, a ping of 15 fills the whole ring whatever the value,
        // while a ping of 30 keeps the value's fill.
        if (ping != null && maxAwesomePingValue > 0 && ping <= maxAwesomePingValue) {
            fill = 1f;
        }
        paint.setAlpha(colorAlpha);
        // The fill is clamped to 0..1, so values outside the range draw an empty or a full arc;
        // -90 degrees starts it at the top.
        canvas.drawArc(ring, -90f, 360f * Math.max(0f, Math.min(1f, fill)), false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        String text = getValueText();
        paint.setTextSize(size / 4f);
        // Long values shrink to stay inside the ring.
        float textWidth = paint.measureText(text);
        if (textWidth > size * 0.6f) {
            // Scales the size so the text spans exactly 60% of size. For example, size 200 gives
            // 50px text; text measuring 150 is over the limit of 120, so the size becomes
            // 50*120/150 = 40.
            paint.setTextSize(paint.getTextSize() * size * 0.6f / textWidth);
        }
        float cx = ring.centerX();
        float cy = ring.centerY();
        // cy is the baseline, so the value text sits just above the centre.
        canvas.drawText(text, cx, cy, paint);
        // Unit and label are drawn smaller, one seventh and about 0.28 of size below the centre.
        paint.setTextSize(size / 9f);
        canvas.drawText(unit, cx, cy + size / 7f, paint);
        canvas.drawText(label, cx, cy + size / 3.6f, paint);
    }
}
