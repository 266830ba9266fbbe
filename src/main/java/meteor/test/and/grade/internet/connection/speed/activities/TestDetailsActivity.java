/*
 * Displays one stored speed test, loaded by the id in the "SPEEDTEST_ID" intent extra. onCreate
 * fills the name row, the download, upload and ping circles (scaled by the current rating
 * thresholds), the transferred data, coordinates, IP addresses and one row per app parsed from the
 * record's apps JSON, which is generated and stored first when the record has none. The edit menu
 * item switches the name between a text view and an edit field and saves the name in the
 * background; back then reports RESULT_FIRST_USER instead of RESULT_OK. A MapManager exists only
 * between onResume and onStop, and onMapReady uses it to style a gesture-free map centred near the
 * test location.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.util.Utils;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;

import java.util.ArrayList;

import app.fragment.base.MapEventListener;
import app.host.CoverageHost;
import app.speedtest.map.AppPerformanceFragment;
import app.speedtest.model.ratings.ResultQuery;
import app.search.common.BaseActivity;
import app.search.ui.EditorActionListener;
import app.search.ui.NavigationClickListener;
import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.SpeedTestResultRow;
import app.speedtest.model.ratings.PerformanceLevel;
import app.ratings.PerformanceRatings;
import app.search.model.rating.SpeedTestRating;
import app.search.share.ShareImageTask;
import app.search.share.ShareResultCard;
import app.map.MapManager;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailsActivity extends BaseActivity implements OnMapReadyCallback, CoverageHost {

    /**
     * Set once a finished edit has been written; it never goes back to false, and onBackPressed
     * reads it to pick the result code. The background write is not awaited, so it does not prove
     * that the write succeeded.
     */
    public boolean nameEdited = false;

    public View historyLayout;
    public SupportMapFragment mapFragment;
    /**
     * Created in onResume and nulled in onStop, so a null here tells onMapReady that the screen is
     * no longer started.
     */
    public MapManager mapManager;
    public View mapContainer;
    public View noMapView;
    // Name row
    public TextView nameText;
    public EditText nameEdit;
    public TextView timeAgoText;
    public CircularTextView performanceView;
    // Download data row
    public CircularTextView downloadPerformanceView;
    public Circle downloadCircle;
    /**
     * Static, so every instance sees the value from whichever instance ran onCreate last; it
     * equals the AWESOME download threshold divided by 1000 and is passed to Utils.animateCircle
     * as the circle's maximum.
     */
    public static float maxDownloadValue;
    // Upload data row
    public CircularTextView uploadPerformanceView;
    public Circle uploadCircle;
    /**
     * Set the same way as maxDownloadValue, but from the AWESOME upload threshold.
     */
    public static float maxUploadValue;
    // Ping row
    public CircularTextView pingPerformanceView;
    public Circle pingCircle;
    // Transferred data row
    public TextView downloadDataText;
    public TextView uploadDataText;
    // Location row
    public TextView latitudeText;
    public TextView longitudeText;
    // IP address row
    public TextView externalIpText;
    public TextView internalIpText;
    // Application list row
    public LinearLayout appRowLayout;
    // Test details
    public SpeedTestResult testRecord;
    /**
     * Stays null when the intent carries no id; toggleNameEditing and the share action then do
     * nothing, and onCreate skips all view filling. Its editing flag decides whether nameEdit or
     * nameText is visible.
     */
    public SpeedTestResultRow testDetails;

    /**
     * Static nested class, so it holds no implicit reference to the activity; it keeps only the
     * DAO, the record and the name captured when it is created.
     */
    public static class UpdateTestNameTask extends AsyncTask<Void, Void, Void> {

        public final SpeedTestDao dao;
        public final SpeedTestResult testRecord;
        public final String newName;

        public UpdateTestNameTask(SpeedTestDao dao, SpeedTestResult testRecord, String newName) {
            this.dao = dao;
            this.testRecord = testRecord;
            this.newName = newName;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Reads the record's id at run time and ignores the record's other fields.
            dao.updateName(testRecord.id, newName);
            return null;
        }

    }

    /**
     * Each accepted call flips testDetails.editing, swaps the two name views, and either opens the
     * keyboard or, when leaving editing, saves the name and hides the keyboard.
     */
    public final void toggleNameEditing() {
        // Without a loaded record there is no name to edit.
        if (nameEdit == null || testDetails == null) {
            return;
        }

        String newName = nameEdit.getText().toString();
        // Empty text blocks the toggle in both directions: the field keeps focus, shows an error,
        // and the editing flag stays unchanged.
        if (newName.isEmpty()) {
            nameEdit.requestFocus();
            nameEdit.setError(getResources().getString(R.string.please_write_something));
            return;
        }

        testDetails.editing = !testDetails.editing;
        // 1. Set edit-text visibility
        nameEdit.setVisibility(testDetails.editing ? View.VISIBLE : View.GONE);
        // 2. Set text view visibility
        nameText.setVisibility(testDetails.editing ? View.GONE : View.VISIBLE);
        // 3. Update name text
        nameText.setText(nameEdit.getText().toString());
        // 4. Update name in database
        if (!testDetails.editing) { // if we're going to finish editing the name
            if (!newName.isEmpty()) {
                // Updating the in-memory record first lets this activity show the new name without
                // reloading it from the database.
                testRecord.name = newName;
            }
            SpeedTestDao dao = SpeedTestDatabase.getInstance(getApplicationContext()).speedTestDao();
            // THREAD_POOL_EXECUTOR lets the write run in parallel instead of queueing behind other
            // AsyncTasks on the default serial executor.
            new UpdateTestNameTask(dao, testRecord, newName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            nameEdited = true;
        }
        // 5. Show or hide keyboard based on whether we're editing or not
        if (testDetails.editing) {
            nameEdit.requestFocus();
            // The input service comes from the Application context; when it is unavailable the
            // field is focused but no keyboard is requested.
            InputMethodManager inputMethodManager =
                    (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            Utils.hideKeyboard(nameEdit);
        }
    }

    @SuppressLint("DefaultLocale")
    public final String formatMegabytes(long bytes) {
        // Uses decimal megabytes (1,000,000 bytes) with two decimals: 2,500,000 bytes gives 2.50
        // followed by the mb string. Because the default locale is used, the separator may be a
        // comma, as in 2,50.
        return String.format("%.02f %s", (float) bytes / 1000f / 1000f, getResources().getString(R.string.mb));
    }

    /** Shows an app's expected performance for a result over the details; back returns to them. */
    public final void showAppPerformance(ResultQuery query, SpeedTestResult result, int position) {
        // The fragment's fields are set directly before it is added over android.R.id.content. The
        // back-stack entry lets onBackPressed remove it again. query can be null when no rating
        // entry matches the app name.
        AppPerformanceFragment fragment = new AppPerformanceFragment();
        fragment.performanceModel = query;
        fragment.speedResult = result;
        fragment.position = position;
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /** Nothing on this screen listens for map events. */
    @Override
    public void register(MapEventListener listener) {
    }

    @Override
    public void onBackPressed() {
        // An app performance fragment on the back stack is closed first; the activity itself
        // finishes only when nothing was popped.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        // The returned Intent carries no extras; the caller can tell a rename happened only from
        // the result code.
        setResult(nameEdited ? RESULT_FIRST_USER : RESULT_OK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Utils.logError("TestDetailsActivity", e);
        }
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.speed_test_details);

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // Initialize views
        View rootView = findViewById(R.id.rootTestDetails);
        appRowLayout = rootView.findViewById(R.id.layoutAppRow);
        findViewById(R.id.chevron).setVisibility(View.GONE);
        nameEdit = rootView.findViewById(R.id.etName);
        nameText = rootView.findViewById(R.id.tvName);
        timeAgoText = rootView.findViewById(R.id.tvTimeAgo);
        performanceView = rootView.findViewById(R.id.ctvPerformance);

        historyLayout = rootView.findViewById(R.id.layoutHistoryTestDetails);
        noMapView = rootView.findViewById(R.id.tvNoMap);
        mapContainer = rootView.findViewById(R.id.mapContainer);

        downloadPerformanceView = rootView.findViewById(R.id.ctvDownload);
        downloadCircle = rootView.findViewById(R.id.cDownload);
        uploadPerformanceView = rootView.findViewById(R.id.ctvUpload);
        uploadCircle = rootView.findViewById(R.id.cUpload);
        pingPerformanceView = rootView.findViewById(R.id.ctvPing);
        pingCircle = rootView.findViewById(R.id.cPing);

        downloadDataText = rootView.findViewById(R.id.tvDownloadDataValue);
        uploadDataText = rootView.findViewById(R.id.tvUploadDataValue);

        latitudeText = rootView.findViewById(R.id.tvLatitudeValue);
        longitudeText = rootView.findViewById(R.id.tvLongitudeValue);

        internalIpText = rootView.findViewById(R.id.tvInternalIpValue);
        externalIpText = rootView.findViewById(R.id.tvExternalIpValue);

        // Both name views get the same gravity, centred vertically and aligned to the end in RTL
        // layouts, so switching between them does not move the text.
        int gravity = Gravity.CENTER_VERTICAL;
        gravity |= getResources().getBoolean(R.bool.is_rtl_layout) ? Gravity.END : Gravity.START;
        nameEdit.setGravity(gravity);
        nameText.setGravity(gravity);

        final PerformanceRatings ratings = Application.getPerformanceRatings();
        // The ratings are updated before any threshold is read, so the circle scales come from the
        // current rating.
        ratings.update();
        final SpeedTestRating rating = ratings.rating;
        // Each threshold is cut to an int before the subtraction, so POOR 100.7 and AWESOME 20.9
        // give 100 - 20 = 80. The AWESOME value is passed on separately as the ping circle's
        // baseline.
        final int maxPingValue = (int) rating.getThreshold(PerformanceLevel.POOR).ping - (int) rating.getThreshold(PerformanceLevel.AWESOME).ping;
        pingCircle.setMaxValue(maxPingValue);
        pingCircle.setMaxAwesomePingValue((int) rating.getThreshold(PerformanceLevel.AWESOME).ping);
        // For example, an AWESOME download threshold of 50000 gives a circle maximum of 50.
        maxDownloadValue = rating.getThreshold(PerformanceLevel.AWESOME).download / 1000f;
        downloadCircle.setMaxValue(maxDownloadValue);
        maxUploadValue = rating.getThreshold(PerformanceLevel.AWESOME).upload / 1000f;
        uploadCircle.setMaxValue(maxUploadValue);

        // -1 is the default for a missing extra. In that case testRecord stays null, and only the
        // map placeholder logic at the end of onCreate runs.
        long testRecordId = getIntent().getLongExtra("SPEEDTEST_ID", -1L);
        if (testRecordId != -1L) {
            SpeedTestDao dao = SpeedTestDatabase.getInstance(this).speedTestDao();
            testRecord = dao.getById(testRecordId);
            testDetails = new SpeedTestResultRow(testRecord, true);
        }
        // Everything from here to the end of the block needs the loaded row, including the app
        // list and the rename listener.
        if (testDetails != null) {
            nameEdit.setText(testDetails.result.name);
            nameText.setText(testDetails.result.name);
            timeAgoText.setText(testDetails.timeAgo);
            performanceView.setPerformance(testDetails.performance);
            historyLayout.setVisibility(View.VISIBLE);
            nameEdit.setVisibility(testDetails.editing ? View.VISIBLE : View.GONE);
            nameText.setVisibility(testDetails.editing ? View.GONE : View.VISIBLE);

            // Both speed circles are set to zero before Utils.animateCircle receives the recorded
            // speed and the maximum set above.
            downloadCircle.setValue(0);
            uploadCircle.setValue(0);

            //// Download //////////////////////////////////////////////////////////////////////////////
            Utils.animateCircle(this, downloadCircle, maxDownloadValue, testRecord.downloadSpeed, true);
            downloadCircle.setLabel(getResources().getString(R.string.download));
            downloadCircle.setColor(testDetails.downloadColor);
            downloadPerformanceView.setPerformance(testDetails.downloadPerformance);

            //// Upload ////////////////////////////////////////////////////////////////////////////////
            Utils.animateCircle(this, uploadCircle, maxUploadValue, testRecord.uploadSpeed, true);
            uploadCircle.setLabel(getResources().getString(R.string.upload));
            uploadCircle.setColor(testDetails.uploadColor);
            uploadPerformanceView.setPerformance(testDetails.uploadPerformance);

            //// Ping //////////////////////////////////////////////////////////////////////////////////
            pingCircle.setLabel(getResources().getString(R.string.ping));
            pingCircle.setColor(testDetails.pingColor);
            // The ping circle is not animated and has only two states: full when the ping is rated
            // AWESOME, otherwise at its minimum. The measured value appears as text through
            // showPing.
            if (testDetails.pingPerformance == PerformanceLevel.AWESOME) {
                pingCircle.setValue(pingCircle.getMaxValue());
            } else {
                pingCircle.setValue(pingCircle.getMinValue());
            }
            pingCircle.showPing(testDetails.result.ping);
            pingPerformanceView.setPerformance(testDetails.pingPerformance);

            downloadDataText.setText(formatMegabytes(testDetails.result.downloadedBytes));
            uploadDataText.setText(formatMegabytes(testDetails.result.uploadedBytes));
            // Appending a double gives Java's default double text, so a missing location shows as
            // 0.0.
            latitudeText.setText(new StringBuilder().append(testDetails.result.latitude).toString());
            longitudeText.setText(new StringBuilder().append(testDetails.result.longitude).toString());
            externalIpText.setText(testDetails.result.externalIp);
            internalIpText.setText(testDetails.result.internalIp);

            // Rows are collected first and attached after parsing. If parsing throws partway, the
            // rows built before the failure are still shown.
            final ArrayList<View> appViews = new ArrayList<>();
            String appsString = testDetails.result.appsJson;
            if (appsString == null || appsString.isEmpty()) {
                // Background app data is not available, let's generate it.
                JSONObject jsonObject = Utils.createAppsJson(testRecord);
                // The generated JSON is stored and the record re-read only when generation
                // succeeded and the record has an id. Otherwise appsString keeps its null or empty
                // value.
                if (jsonObject != null && testRecord.id != -1) {
                    SpeedTestDao dao = SpeedTestDatabase.getInstance(this).speedTestDao();
                    dao.updateAppsJson(testRecord.id, jsonObject.toString());
                    SpeedTestResult newTestResult = dao.getById(testRecord.id);

                    // The row and testRecord are swapped for the freshly stored record, so its
                    // appsJson matches what is rendered and a rename reaches the share card.
                    testDetails.result = newTestResult;
                    testRecord = newTestResult;
                    appsString = jsonObject.toString();
                }
            }

            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                JSONObject appDataJson = new JSONObject(appsString);
                // The expected shape is an object with an "apps" array, each entry holding "name",
                // "icon_path" and "performance" strings. getString throws when a key is missing,
                // and that stops the loop at that entry.
                JSONArray appsJsonArray = appDataJson.getJSONArray("apps");
                for (int i = 0; i < appsJsonArray.length(); ++i) {
                    JSONObject appJsonObject = appsJsonArray.getJSONObject(i);

                    // With a null root, the attributes on the row's root layout params are not
                    // applied at inflation; the row takes its params from appRowLayout when it is
                    // added.
                    View appRowView = inflater.inflate(R.layout.history_app_performance, null, false);
                    ImageView appLogoImageView = appRowView.findViewById(R.id.ivAppLogo);
                    final ImageView appPerformanceImageView = appRowView.findViewById(R.id.ivAppPerformance);
                    final TextView appNameTextView = appRowView.findViewById(R.id.appName);

                    // getIdentifier returns 0 when no drawable has the name given in icon_path.
                    int appIconId = getResources().getIdentifier(
                            appJsonObject.getString("icon_path"), "drawable", getPackageName());
                    appLogoImageView.setImageResource(appIconId);

                    appNameTextView.setText(appJsonObject.getString("name"));
                    final String appName = appJsonObject.getString("name");
                    // Copied into a final local so each click handler keeps its own index into the
                    // apps array.
                    final int position = i;
                    appRowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The loop has no break, so the last entry whose name matches wins.
                            // testRecord is read at click time, so it is the re-read record
                            // whenever the swap above happened.
                            ResultQuery query = null;
                            for (ResultQuery entry : Application.getPerformanceRatings().entries) {
                                if (entry.name.equals(appName)) {
                                    query = entry;
                                }
                            }
                            showAppPerformance(query, testRecord, position);
                        }
                    });

                    // AWESOME, ROCKET, OK and VERY_GOOD get their own shapes; POOR and any other
                    // string get the poor shape.
                    String performance = appJsonObject.getString("performance");
                    switch (performance) {
                        case "AWESOME":
                            appPerformanceImageView.setImageResource(R.drawable.shape_circle_awesome);
                            break;
                        case "ROCKET":
                            appPerformanceImageView.setImageResource(R.drawable.shape_circle_rocket);
                            break;
                        case "OK":
                            appPerformanceImageView.setImageResource(R.drawable.shape_circle_ok);
                            break;
                        case "VERY_GOOD":
                            appPerformanceImageView.setImageResource(R.drawable.shape_circle_very_good);
                            break;
                        case "POOR":
                        default:
                            appPerformanceImageView.setImageResource(R.drawable.shape_circle_poor);
                            break;
                    }

                    appViews.add(appRowView);
                }
            } catch (JSONException | NullPointerException e) {
                Utils.logError("TestDetailsActivity", e);
            }

            appRowLayout.removeAllViews();
            for (View appView : appViews) {
                appRowLayout.addView(appView);
            }
            // Sets the weight sum to the number of app rows, for example 3 for three apps.
            appRowLayout.setWeightSum(appViews.size());

            nameEdit.setOnEditorActionListener(new EditorActionListener(this));
        }

        // Stored here because onResume, which always follows onCreate, asks this fragment for the
        // map.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is shown only when both coordinates are non-zero, and a zero in either one, or
        // no record, counts as no location.
        if (testRecord == null || !(testRecord.latitude != 0 && testRecord.longitude != 0)) { // if no location data is available for this item
            noMapView.setVisibility(View.VISIBLE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A map that arrives after onStop is left alone: onResume asks for it again.
        if (mapManager == null) {
            return;
        }
        // The map is bound first, because every step below reads mapManager.googleMap and skips when it
        // is null.
        mapManager.setMap(googleMap);
        // Customize the styling of the base map using a JSON object defined in a raw resource file.
        MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style);
        // Styling errors are logged rather than thrown, so the UI settings below are still
        // applied.
        GoogleMap styledMap = mapManager.googleMap;
        if (styledMap != null) {
            try {
                styledMap.setMapStyle(styleOptions);
            } catch (Exception e) {
                Utils.logError("GoogleMapManager", e);
            }
        }
        // Scroll and zoom gestures are turned off first, then the map toolbar and then all
        // gestures, which leaves a fixed preview.
        GoogleMap scrollMap = mapManager.googleMap;
        if (scrollMap != null) {
            scrollMap.getUiSettings().setScrollGesturesEnabled(false);
        }
        GoogleMap zoomMap = mapManager.googleMap;
        if (zoomMap != null) {
            zoomMap.getUiSettings().setZoomGesturesEnabled(false);
        }
        GoogleMap toolbarMap = mapManager.googleMap;
        if (toolbarMap != null) {
            toolbarMap.getUiSettings().setMapToolbarEnabled(false);
            mapManager.googleMap.getUiSettings().setAllGesturesEnabled(false);
        }
        GoogleMap gesturesMap = mapManager.googleMap;
        if (gesturesMap != null) {
            gesturesMap.getUiSettings().setAllGesturesEnabled(false);
        }

        mapManager.showResult(testRecord, 0f);
        // Move the camera to the test location
        SpeedTestResult record = testRecord;
        // The camera moves when at least one coordinate is non-zero and a map is bound. If there
        // is no record, it stays where it is.
        if (record != null && (record.latitude != 0.0 || record.longitude != 0.0) && mapManager.googleMap != null) {
            // Adding 0.0012 degrees of latitude puts the camera centre just north of the test, so
            // 51.5 becomes 51.5012. The camera uses zoom 12 and a 500 ms animation.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(record.latitude + 0.0012, record.longitude), 12.0F);
            mapManager.googleMap.animateCamera(update, 500, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The edit item is always handled here, even when no record is loaded, because
        // toggleNameEditing returns early in that case. Share is handled only when a row exists;
        // anything else goes to the superclass.
        if (id == R.id.action_edit_test_name) {
            toggleNameEditing();
            return true;
        } else if (id == R.id.action_share_test_result && testDetails != null) {
            ViewGroup shareContainerLayout = findViewById(R.id.shareLayoutContentPlaceholder);
            ShareResultCard shareCard = new ShareResultCard(this, shareContainerLayout, testDetails);
            // Posting to the card's view runs the image task in a later main-thread pass rather
            // than inside this menu callback.
            shareCard.contentView.post(new ShareImageTask(shareCard));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // A new manager is created on every resume, and getMapAsync then calls onMapReady on this
        // activity to bind it.
        super.onResume();
        // Prepare the map
        mapManager = new MapManager(this);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // Clearing the manager here makes a map callback that arrives after stopping return
        // without touching views.
        mapManager = null;
        super.onStop();
    }
}
