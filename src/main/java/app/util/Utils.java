/*
 * Stateless helpers for unit conversion, fragment lifecycle checks, the speed gauge, the keyboard,
 * logging, sleeping and carrier names. createAppsJson samples rated apps for a result. The only
 * shared state is random: createAppsJson shuffles with it, so replacing it changes which apps are
 * picked.
 */
package app.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.ResultQuery;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Small helpers shared across the app.
 */
public final class Utils {

    /** Picks the sample apps a result is rated against. */
    public static Random random = new Random();

    private static final int SAMPLE_APPS = 3;

    private Utils() {
    }

    /**
     * 16 dp at density 2.625 is 42.0, which rounds to 42 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True while the fragment is added to a live activity, so its views may be touched. */
    public static boolean isAttached(Fragment fragment) {
        // The checks run in order, so a null fragment or a missing activity stops before
        // isFinishing is called.
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing();
    }

    /**
     * Shows a speed in Mbps on the circle, against a maximum of max Mbps; with animate the value
     * climbs from the circle's current one.
     */
    public static void animateCircle(Context context, final Circle circle, float max, long speedKbps, boolean animate) {
        // 25,400 Kbps becomes 25.4 Mbps.
        float mbps = speedKbps / 1000f;
        circle.setMaxValue(max);
        circle.setUnit(context.getString(R.string.mbps));
        if (!animate) {
            circle.setValue(mbps);
            return;
        }
        // Starting from getValue lets a second call carry on from where the gauge stands rather
        // than from zero.
        ValueAnimator animator = ValueAnimator.ofFloat(circle.getValue(), mbps);
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circle.setValue((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * {"apps":[{"name", "icon_path", "performance"}]} for up to three apps picked at random from
     * the current ratings, each with the level the result gives it; null when there is none.
     */
    public static JSONObject createAppsJson(SpeedTestResult result) {
        // The entries are copied, so shuffling never reorders the ratings' own collection.
        List<ResultQuery> queries = new ArrayList<>(Application.getPerformanceRatings().entries);
        if (queries.isEmpty()) {
            return null;
        }
        Collections.shuffle(queries, random);
        try {
            JSONArray apps = new JSONArray();
            // Takes the first three of the shuffled list, or all of them when there are fewer.
            for (ResultQuery query : queries.subList(0, Math.min(SAMPLE_APPS, queries.size()))) {
                apps.put(new JSONObject()
                        .put("name", query.name)
                        .put("icon_path", "logo_" + query.name.toLowerCase().replace(' ', '_'))
                        .put("performance", query.getPerformance(result).name()));
            }
            return new JSONObject().put("apps", apps);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getVersionNameFromManifest(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package is not found.
            return "";
        }
    }

    /** Logs the throwable as an error under the tag. */
    public static void logError(String tag, Throwable t) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    /** Sleeps as {@code SystemClock.sleep} does: the whole time, an interrupt kept for the caller to see. */
    public static void sleep(long ms) {
        // Sleeps against a nanoTime deadline, so each retry after an interrupt sleeps only what is
        // left. left is counted in whole milliseconds, so the loop ends once less than 1 ms
        // remains. An ms of 0 or less returns at once.
        long end = System.nanoTime() + ms * 1_000_000L;
        boolean interrupted = false;
        for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1_000_000L) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // Thread.sleep clears the interrupt flag when it throws. The interrupt is
                // remembered here and restored after the full wait.
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** The carrier's name, never null, from getters that need no permission. */
    public static String carrierName(TelephonyManager tm) {
        // The network operator comes first. The SIM operator is used only when the network
        // operator's name is null or empty.
        String name = tm.getNetworkOperatorName();
        if (TextUtils.isEmpty(name)) {
            name = tm.getSimOperatorName();
        }
        return name == null ? "" : name;
    }
}
