/*
 * Slides the fragment's ping value and ping performance labels sideways over 500 ms, so that both
 * end up centred at four fifths of the container width.
 */
package app.speedtest.map;

/**
 * @brief Move labels while testing
 */
public final class AnimateLabelsTask implements Runnable {

    public final SpeedTestFragment fragment;

    public AnimateLabelsTask(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        float width = fragment.containerWidth;
        // Half the width difference keeps the two labels on one centre. With a width of 1000, a
        // value 100 px wide and a performance label 60 px wide, x is 750 and the performance label
        // lands at 770. Both are then centred on 800.
        float offset = fragment.pingValue.getWidth() - fragment.pingPerformance.getWidth();
        float x = width - width / 5.0F - fragment.pingValue.getWidth() / 2.0F;
        fragment.pingValue.animate().x(x).setDuration(500L).start();
        fragment.pingPerformance.animate().x(offset / 2.0F + x).setDuration(500L).start();
    }

}
