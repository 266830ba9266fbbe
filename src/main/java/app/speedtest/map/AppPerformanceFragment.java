/*
 * Shows how one app, described by a ResultQuery, is expected to perform for a speed test result.
 * It displays the app's name and logo, a performance text colored by level, a tinted info
 * background, and a grid with one circular indicator per app activity. onCreateView falls back to
 * the latest stored result and rates it with performanceModel.getPerformance. It then calls
 * populatePerformances, which rates each activity and posts the grid filling to the UI queue.
 * performanceModel must be set before the view is created. The host context must be a
 * CoverageHost, which is notified once the view exists.
 */
package app.speedtest.map;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import app.util.Utils;
import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import m.a.a.a.a.a.b.d0.ResourceLookup;
import m.a.a.a.a.a.b.d0.ThemeColors;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.ratings.PerformanceLevel;
import app.speedtest.model.ratings.ResultQuery;
import app.host.CoverageHost;

public class AppPerformanceFragment extends Fragment {

    private static final String TAG = "AppPerformanceFragment";
    public GridLayout gridLayout;      // Grid to lay down all activity icons on
    public ResultQuery performanceModel;  // The app to display the data for
    public SpeedTestResult speedResult;        // The speedResult to base the result on
    public int position = -1; // Position used in the transition names
    /**
     * Set by populatePerformances and read later by its posted runnable and layout listeners when
     * sizing cells.
     */
    public int columnCount;
    public int rowCount;

    public AppPerformanceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_performance, container, false);
        // Without a result, the latest stored one feeds the performance text and the grid below.
        if (speedResult == null) {
            speedResult = SpeedTestDatabase.getInstance(getContext()).speedTestDao().latestResult();
        }
        // A NullPointerException anywhere in this block, such as an unset performanceModel, is
        // passed to Utils.logError. The view is still returned, possibly only partly filled.
        try {

            gridLayout = v.findViewById(R.id.activityPerformancesGridLayout);
            TextView expectedPerformanceTitle = v.findViewById(R.id.tvExpected_performance_title);
            TextView appNameTextView = v.findViewById(R.id.tvName);
            TextView performanceTextView = v.findViewById(R.id.tvExpected_performance_value);
            int color;
            appNameTextView.setText(performanceModel.name);
            PerformanceLevel performanceLevel = performanceModel.getPerformance(speedResult);

            // Levels map to a text and a color: 0 is awesome (color4), 1 is very good and 2 is
            // good (both color1), and 4 is rocket (color5). Level 3 and any other value fall to
            // poor with color1.
            switch (performanceLevel.getValue()) {
                case 0:
                    color = R.color.circular_text_view_color4;
                    performanceTextView.setText(getContext().getResources().getString(R.string.result_awesome));
                    break;
                case 1:
                    color = R.color.circular_text_view_color1;
                    performanceTextView.setText(getContext().getResources().getString(R.string.result_very_good));
                    break;
                case 2:
                    color = R.color.circular_text_view_color1;
                    performanceTextView.setText(getContext().getResources().getString(R.string.result_good));
                    break;
                case 4:
                    color = R.color.circular_text_view_color5;
                    performanceTextView.setText(getContext().getResources().getString(R.string.result_rocket));
                    break;
                default:
                    color = R.color.circular_text_view_color1;
                    performanceTextView.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
            }

            // getColor takes the resource id chosen above, and the same color goes on the value,
            // the app name and the title.
            performanceTextView.setTextColor(getResources().getColor(color));
            appNameTextView.setTextColor(getResources().getColor(color));
            expectedPerformanceTitle.setTextColor(getResources().getColor(color));

            int logoResource = performanceModel.getLogoResource(getContext());

            ((ImageView) v.findViewById(R.id.ivAppLogo)).setImageResource(logoResource);

            // The info container's background is tinted with the level's theme color using
            // SRC_ATOP. From API 29 this goes through a BlendModeColorFilter, and earlier through
            // the PorterDuff overload.
            View infoContainer = v.findViewById(R.id.appInfoContainer);
            Drawable infoDrawable = infoContainer.getBackground();
            int performanceColor = ThemeColors.INSTANCE.getColorForPerformance(performanceLevel);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                infoDrawable.setColorFilter(new BlendModeColorFilter(performanceColor, BlendMode.SRC_ATOP));
            } else {
                //noinspection deprecation
                infoDrawable.setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP);
            }

            // Called inside the try, so a NullPointerException while building the activity map is
            // caught as well. Exceptions thrown later by the posted runnable are not caught here.
            populatePerformances(v);
        } catch (NullPointerException e) {
            Utils.logError(TAG, e);
        }

        // Transition names are built from position and are set only from API 21. With the default
        // position of -1 they become Icon_-1 and Name_-1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + position);
            v.findViewById(R.id.tvName).setTransitionName("Name_" + position);
        }

        ((CoverageHost) getContext()).onFragmentViewCreated(this);

        return v;
    }

    /**
     * Rates every activity of performanceModel against speedResult, sizes the grid to match, then
     * posts a runnable that inflates one cell per rated activity.
     */
    public final void populatePerformances(final View v) {
        Map<ResultQuery.AppActivity, PerformanceLevel> map;
        if (speedResult == null) {
            map = null;
        } else {
            // A HashMap decides the cell order, not the order of performanceModel.activities.
            // Activities that are equal as keys collapse into one cell.
            map = new HashMap<>();
            for (ResultQuery.AppActivity appActivity : performanceModel.activities) {
                map.put(appActivity, ResultQuery.performanceFor(appActivity.requirement, speedResult));
            }
        }

        final GridLayout grid = v.findViewById(R.id.activityPerformancesGridLayout);
        // Clearing first keeps repeated calls from stacking cells on top of the previous ones.
        grid.removeAllViews();
        grid.destroyDrawingCache();

        // One activity gives 1 column and 1 row, and three give 2 columns and 2 rows. Five give 2
        // columns and 3 rows, since (5 + 1) / 2 = 3. Exactly two activities are the exception
        // below: they are stacked in 1 column and 2 rows.
        columnCount = map.keySet().size() > 1 ? 2 : 1;
        rowCount = (map.keySet().size() + 1) / 2;

        if (map.keySet().size() == 2) {
            rowCount = 2;
            columnCount = 1;
        }

        grid.setColumnCount(columnCount);
        grid.setRowCount(rowCount);
        final Map<ResultQuery.AppActivity, PerformanceLevel> performances = map;
        // Cells are added in a posted runnable, so grid.getWidth() is read after the current UI
        // work instead of during onCreateView.
        grid.post(new Runnable() {
            @Override
            public void run() {

                LayoutInflater layoutInflater = LayoutInflater.from(getContext());

                for (ResultQuery.AppActivity appActivity : performances.keySet()) {
                    // Inflated without a parent, the cell gets its layout params from addView
                    // below, which in a GridLayout are GridLayout.LayoutParams; the cast after
                    // addView relies on this.
                    final LinearLayout activityLayout = (LinearLayout) layoutInflater.inflate(R.layout.app_performance_single_activity, null);
                    CircularTextView performanceTextView = activityLayout.findViewById(R.id.ctvPerformance);
                    TextView activityTextView = activityLayout.findViewById(R.id.tvActivity_name);

                    performanceTextView.setPerformance(performances.get(appActivity));
                    performanceTextView.setStyle(true);

                    // The lowercased activity name is looked up as a string resource. An id below
                    // 1 means no match, and the raw name is shown instead.
                    int id = ResourceLookup.getResourceId(appActivity.name.toLowerCase(), String.class, getContext());
                    if (id < 1) {
                        activityTextView.setText(appActivity.name);
                    } else {
                        activityTextView.setText(id);
                    }

                    grid.addView(activityLayout);

                    final GridLayout.LayoutParams params = (GridLayout.LayoutParams) activityLayout.getLayoutParams();

                    // Cells split the grid width evenly, so a 1000 px grid with 2 columns gives
                    // 500 px cells.
                    params.width = grid.getWidth() / columnCount;
                    params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    params.bottomMargin = Utils.dpToPx(getContext(), 8);
                    params.topMargin = getMargin(AppPerformanceFragment.this);

                    activityLayout.setLayoutParams(params);
                    activityLayout.invalidate();

                    // remove margins when the grid gets full
                    final int height = gridLayout.getHeight();
                    // The check runs only once gridLayout has a measured height. Each cell adds a
                    // one-shot listener that removes itself before acting.
                    if (height > 0) {
                        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // If the rows plus a top and bottom margin per row overflow the
                                // grid, cells shrink to an equal share with no margins. For
                                // example, a 600 px grid with 3 rows of 200 px cells and 16 px
                                // margins needs 696 px, so each cell becomes 200 px with margins
                                // of 0.
                                if ((activityLayout.getHeight() * rowCount) + (rowCount * getMargin(AppPerformanceFragment.this) * 2) > height) {
                                    params.height = height / rowCount;
                                    params.bottomMargin = 0;
                                    params.topMargin = 0;
                                    activityLayout.setLayoutParams(params);
                                    activityLayout.invalidate();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Converts 8 dp to pixels with the fragment's context; the same value serves as the top margin
     * and in the overflow check.
     */
    public static int getMargin(AppPerformanceFragment fragment) {
        return Utils.dpToPx(fragment.getContext(), 8);
    }

}
