/*
 * Exercises the results-map tab of the main screen. It covers markers and stats for stored results
 * under the All, Best and Worst filters, a fresh map after the view is recreated, and the
 * permission and location panels with the locate-me button. openMapTab selects the third tab and
 * waits for its map. waitUntil polls a condition while advancing both real time and the main
 * looper, so work on other threads and posted work can both finish. Robolectric only records
 * permission requests, so tests answer them by calling onRequestPermissionsResult themselves,
 * after setting the shadow grants.
 */
package app.speedtest.map

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.map.MapFilters
import app.speedtest.model.SpeedTestResult
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedTestMapFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * timeStamp is set to now minus age, so a smaller age means a newer result.
     */
    private fun result(name: String, download: Long, lat: Double, lng: Double, type: Int, age: Long) =
        SpeedTestResult().apply {
            this.name = name
            downloadSpeed = download
            latitude = lat
            longitude = lng
            connectionType = type
            timeStamp = System.currentTimeMillis() - age
        }

    /**
     * Gives up after 10 s of real time with an IllegalStateException that names what was awaited;
     * each round sleeps 20 ms and runs 100 ms of looper time.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** The main screen with its results-map tab selected, as a user opens it. */
    private fun openMapTab(): Pair<MainActivity, SpeedTestMapFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.mainTabs).getTabAt(2)!!.select()
        val fragment = activity.supportFragmentManager.findFragmentByTag("tab2") as SpeedTestMapFragment
        // Markers and the camera are read through mapManager.googleMap, so nothing can be checked
        // until it is set.
        waitUntil("the map") { fragment.mapManager.googleMap != null }
        return activity to fragment
    }

    private fun grantLocation(enabled: Boolean) {
        // Both location permissions are granted on the shadow application, and enabled switches
        // the device location setting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setLocationEnabled(enabled)
    }

    /**
     * Throws if the map is not ready yet, so callers first wait through openMapTab.
     */
    private fun SpeedTestMapFragment.cameraTarget() = mapManager.googleMap!!.cameraPosition.target

    @Test
    fun filtersShowTheirMarkersAndStatsCountTheResults() {
        val dao = SpeedTestDatabase.getInstance(app).speedTestDao()
        // The three rows give each filter a different answer: home is the newest, street is the
        // fastest and the only mobile one, and cafe is the slowest.
        val newest = result("home", 20_000, 51.50, -0.12, ConnectivityManager.TYPE_WIFI, 1_000)
        val onCell = result("street", 50_000, 48.85, 2.35, ConnectivityManager.TYPE_MOBILE, 2_000)
        val slowest = result("cafe", 5_000, 40.41, -3.70, ConnectivityManager.TYPE_WIFI, 3_000)
        listOf(newest, onCell, slowest).forEach { dao.insert(it) }

        val (activity, fragment) = openMapTab()
        val view = fragment.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        waitUntil("the stats") { text(R.id.tvTopStatsPercentWifiValue).isNotEmpty() }
        // Three tests at three places: one of three is mobile, 33%, and two of three are Wi-Fi,
        // 67% after rounding.
        assertEquals(listOf("3", "3", "33%", "67%"), listOf(R.id.tvTopStatsTestsValue, R.id.tvTopStatsPlacesValue,
            R.id.tvTopStatsPercentCellValue, R.id.tvTopStatsPercentWifiValue).map(::text))

        // All: a marker per result, newest drawn on top, camera just north of the newest. Both
        // onViewCreated and onMapReady load All; the second load cancels the first.
        waitUntil("the camera on the newest") { fragment.cameraTarget().longitude == newest.longitude }
        // The camera sits 0.0012 degrees of latitude north of the newest result, 51.5012 here, on
        // the same longitude.
        assertEquals(newest.latitude + 0.0012, fragment.cameraTarget().latitude, 1e-9)
        // z-index counts down by age, from 2 for the newest to 0 for the oldest.
        assertEquals(listOf(newest.latitude to 2f, onCell.latitude to 1f, slowest.latitude to 0f),
            fragment.mapManager.markers.map { it.position.latitude to it.zIndex })

        // Best keeps only the highest download (street, 50000) and Worst only the lowest (cafe,
        // 5000); each waits first for the single marker and then for the camera at its longitude.
        for ((id, expected) in listOf(R.id.tvBestResult to onCell, R.id.tvWorstResult to slowest)) {
            view.findViewById<View>(id).performClick()
            waitUntil("one marker at ${expected.name}") {
                fragment.mapManager.markers.map { it.position.longitude } == listOf(expected.longitude)
            }
            waitUntil("the camera on ${expected.name}") { fragment.cameraTarget().longitude == expected.longitude }
        }
        assertEquals(MapFilters.MapFilter.WORST, MapFilters.getInstance().currentFilter)
        val selected = activity.getColor(R.color.filter_selected_text_color)
        val unselected = activity.getColor(R.color.filter_unselected_text_color)
        // Only the filter chosen last, Worst, has the selected text colour.
        assertEquals(listOf(unselected, unselected, selected),
            listOf(R.id.tvAllResults, R.id.tvBestResult, R.id.tvWorstResult).map { view.findViewById<TextView>(it).currentTextColor })
    }

    @Test
    fun aRecreatedViewTakesItsOwnMap() {
        val (activity, fragment) = openMapTab()
        val first = fragment.mapManager.googleMap
        // Detaching and attaching destroys and rebuilds the fragment's view, so the map bound to
        // the new view must be a different object from the first one.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil("the new view's map") { fragment.mapManager.googleMap !== first }
    }

    @Test
    fun withoutPermissionThePanelOpensSettingsAndADenialHidesLocateMe() {
        val (activity, fragment) = openMapTab()
        val view = fragment.requireView()
        val panel = view.findViewById<View>(R.id.layoutNoPermission)
        assertEquals(View.VISIBLE, panel.visibility)

        panel.findViewById<View>(R.id.btSettingsPermissionMapFragment).performClick()
        // The settings button opens this app's own details page in the system settings.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)

        // Locate-me asks for the permission; denying it keeps the panel and hides the button.
        view.findViewById<View>(R.id.fabLocation).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Only the low 16 bits are compared, since they carry the code the fragment asked with.
        assertEquals(2402, request.requestCode and 0xffff)
        // The request is answered with a denial for every permission it named.
        fragment.onRequestPermissionsResult(2402, arrayOf(*request.requestedPermissions),
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.fabLocation).visibility)
    }

    @Test
    fun grantingThePermissionHidesThePanelAndMovesTheCameraToTheFix() {
        shadowOf(locationManager).setLocationEnabled(true)
        val (activity, fragment) = openMapTab()
        val view = fragment.requireView()
        view.findViewById<View>(R.id.fabLocation).performClick()
        val request = shadowOf(activity).lastRequestedPermission

        // The grants are set before the answer is delivered, and a last known GPS fix is stored,
        // so the permissions read as granted and the fix gives the camera its target.
        grantLocation(enabled = true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.33; longitude = 18.07 })
        fragment.onRequestPermissionsResult(request.requestCode and 0xffff, arrayOf(*request.requestedPermissions),
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitUntil("the camera on the fix") { fragment.cameraTarget().latitude == 59.33 }
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutNoPermission).visibility)
    }

    @Test
    fun withPermissionAndLocationOffTheGpsPanelShows() {
        // The permissions are granted but the location setting is off, so the GPS panel shows
        // instead of the permission panel and locate-me stays hidden.
        grantLocation(enabled = false)
        val (_, fragment) = openMapTab()
        val view = fragment.requireView()
        // One more idle lets posted panel updates run before the visibilities are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layoutGpsSwitchedOn).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layoutNoPermission).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.fabLocation).visibility)
    }

    @Test
    fun aFixMovesTheCameraOnceAndLocateMeMovesItToTheLatest() {
        grantLocation(enabled = true)
        val (_, fragment) = openMapTab()
        // Builds a GPS fix at the given coordinates, stamped with the current time.
        fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            time = System.currentTimeMillis()
        }

        shadowOf(locationManager).simulateLocation(fix(52.52, 13.40))
        waitUntil("the camera on the first fix") { fragment.cameraTarget().latitude == 52.52 }
        // The first fix also sets the zoom to 12.
        assertEquals(12f, fragment.mapManager.googleMap!!.cameraPosition.zoom)

        // One fix per request: a later fix waits for locate-me.
        shadowOf(locationManager).simulateLocation(fix(41.90, 12.49))
        shadowOf(Looper.getMainLooper()).idle()
        // After the idle the camera must still be on the first fix.
        assertEquals(52.52, fragment.cameraTarget().latitude, 0.0)
        fragment.requireView().findViewById<View>(R.id.fabLocation).performClick()
        waitUntil("the camera on the latest fix") { fragment.cameraTarget().latitude == 41.90 }
    }
}
