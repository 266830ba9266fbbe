package app.coverage.ui;

import android.view.View;

/**
 * @brief A click listener that ignores clicks
 */
public final class EmptyClickListener implements View.OnClickListener {

    /**
     * Shared instance; the listener keeps no fields, so one object can serve every view.
     */
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View view) {
    }
}
