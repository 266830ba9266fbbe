/*
 * Keeps two flags so the rating dialog appears at most once per instance. prepare marks the prompt
 * ready unless it was already shown, and isReady reports ready and not yet shown. show sets shown
 * and opens a dialog with one OK button; it does not check the flags itself, so callers check
 * isReady first.
 */
package m.a.a.a.a.a.b.z;

import android.app.Activity;
import android.app.AlertDialog;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Asks the user, after a finished test, to rate the app. The first finished test prepares it; a
 * later one shows it, once.
 */
public class CompletionPrompt {

    private final Activity activity;
    private boolean ready;
    private boolean shown;

    public CompletionPrompt(Activity activity) {
        this.activity = activity;
    }

    public boolean isReady() {
        return ready && !shown;
    }

    public void prepare() {
        ready = !shown;
    }

    public void show() {
        shown = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_prompt)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
