/*
 * Shows a map of stored speed test results with three filters (all, best and worst), summary
 * counts, and prompts when location permission is missing or location is switched off. onCreate
 * builds the location-settings LiveData, the shake animation and the map manager. onViewCreated
 * then fetches the repository, asks for the map, binds the views, starts the stats load, injects
 * the permission helpers and wires the buttons. onMapReady styles the map, reloads markers and
 * asks the tracker for a location. Every marker load goes through loadResults, which cancels the
 * previous AsyncTask and clears the map before starting another; permission outcomes arrive
 * through EasyPermissions under request code 2402.
 */
package app.speedtest.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.util.Utils
import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MapStyleOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.permission.AppPermissionChecker
import app.network.monitor.LocationSettingsLiveData
import app.speedtest.model.FilterButton
import app.speedtest.model.SpeedTestResult
import app.speedtest.model.ratings.ResultQuery
import app.location.LocationSettingsState
import app.fragment.base.MapEventListener
import app.location.LocationListener
import app.location.PermissionTracker
import app.speedtest.map.SpeedTestRepository.BestWorstLoadTask
import app.speedtest.map.SpeedTestRepository.RecentResultsLoadTask
import app.speedtest.map.SpeedTestRepository.ResultFilter
import app.map.MapManager
import app.map.MapFilters
import app.map.MapFilters.MapFilter
import app.speedtest.stats.TestStats
import app.host.CoverageHost
import app.speedtest.util.TimeRange
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

class SpeedTestMapFragment:Fragment(), OnMapReadyCallback, LocationListener,
    pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks,MapEventListener {
    /**
     * Emits location-settings states; it is observed only between onResume and onPause, and its
     * gpsEnabled flag drives the GPS-off view.
     */
    lateinit var   locationSettingsLiveData: LiveData<LocationSettingsState>
    var mapFragment:SupportMapFragment? = null
    lateinit var mapManager: MapManager
    @JvmField val handler: Handler = Handler()
    lateinit var permissionChecker: AppPermissionChecker
    lateinit var permissionTracker: PermissionTracker
    var allResultsText: TextView? = null
    var bestResultText: TextView? = null
    var worstResultText: TextView? = null
    var percentCellText: TextView? = null
    var percentWifiText: TextView? = null
    var testsText: TextView? = null
    var placesText: TextView? = null
    var noPermissionLayout: View? = null
    var gpsOffLayout: View? = null
    lateinit var locationFab: FloatingActionButton
    var repository: SpeedTestRepository? = null
    lateinit var shakeAnimation: Animation
    var rootView: View? = null
    /**
     * Read once from the MapFilters singleton when the fragment is constructed; onViewCreated uses
     * it to highlight the matching button and load that filter's results.
     */
    var currentFilter: MapFilter = MapFilters.getInstance().getCurrentFilter()
    /**
     * The most recent marker load, kept so that loadResults can cancel it before starting another.
     */
    private var loadTask: AsyncTask<*, *, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any view exists, so that onResume can observe it with the view
        // lifecycle owner.
        locationSettingsLiveData = LocationSettingsLiveData(requireContext())
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
        // Built in onCreate because onViewCreated (through selectFilterButton and loadResults) and
        // onMapReady both use it.
        mapManager = MapManager(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)
        return rootView
    }

    override fun onDestroyView() {
        // permissionTracker is lateinit and assigned in onViewCreated, so this relies on that
        // method having run.
        permissionTracker.release()
        // The guard is needed because mapManager is lateinit; clearing the markers and the map
        // drops state tied to the destroyed view.
        if (::mapManager.isInitialized) {
            mapManager.markers?.clear()
            mapManager.googleMap?.clear()
        }
        super.onDestroyView()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        // The fragment has its own location button (locationFab), so the map's built-in button and
        // zoom controls are hidden.
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = false
        // The my-location layer is turned on only when permission is held; the SuppressLint above
        // covers this call.
        if (permissionChecker.hasLocationPermission()) googleMap.isMyLocationEnabled = true
        mapManager.setMap(googleMap)
        val mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
            context, R.raw.map_style
        )
        // A style failure is logged, and the map keeps its default look instead of aborting the
        // rest of this callback.
        try {
            mapManager.googleMap?.setMapStyle(mapStyleOptions)
        } catch (e: Exception) {
            Utils.logError("GoogleMapManager", e)
        }
        // Starts at the default location at zoom 12 without animation; a later location fix can
        // animate the camera in moveCameraToLocation.
        mapManager.googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                MapManager.DEFAULT_LOCATION,
                12.0f
            )
        )
        // This call cancels any load that onViewCreated started and clears the map before loading
        // again.
        reloadMarkers()
        permissionTracker.requestLocation()
    }

    override fun onPause() {
        // Each onResume adds a new Observer, so removing them here keeps observers from piling up
        // across resume cycles.
        locationSettingsLiveData.removeObservers(viewLifecycleOwner)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Set to false once a 2402 request is denied, which stops the no-argument onPermissionsGranted
     * from requesting location again.
     */
    var shouldRequestLocation = true
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
        // 2402 is the code that requestLocation uses; denials under any other code are ignored.
        if (requestCode == 2402) {
            shouldRequestLocation = false
            // Goes by the checker's current answer rather than by the denied list: it shows the
            // no-permission view and hides the button, or does the reverse.
            if (!permissionChecker.hasLocationPermission()) {
                showViewAnimated(noPermissionLayout!!)
                locationFab.visibility = View.GONE
            } else {
                noPermissionLayout!!.visibility = View.GONE
                locationFab.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hides the no-permission view if permission was granted while the fragment was not
        // resumed.
        if (permissionChecker.hasLocationPermission()) {
            noPermissionLayout!!.visibility = View.GONE
        }
        locationSettingsLiveData.observe(viewLifecycleOwner, Observer { state ->

            // permission granted but location switched off
            if (permissionChecker.hasLocationPermission() && !state.gpsEnabled) {
                // showViewAnimated shakes a view that is already visible, so each emission with
                // GPS still off shakes it again.
                showViewAnimated(gpsOffLayout!!)
                locationFab.visibility = View.GONE
            } else {
                gpsOffLayout!!.visibility = View.GONE
                locationFab.visibility = View.VISIBLE
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before loadStats below, which reads it with !!.
        repository = org.koin.java.KoinJavaComponent.get(SpeedTestRepository::class.java)

        // inject widgets
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        // Asked for each view, since a recreated view holds a new map.
        if (mapFragment != null) {
            mapFragment!!.getMapAsync(this)
        }
        allResultsText = rootView!!.findViewById<TextView>(R.id.tvAllResults)
        bestResultText = rootView!!.findViewById<TextView>(R.id.tvBestResult)
        worstResultText = rootView!!.findViewById<TextView>(R.id.tvWorstResult)
        percentCellText = rootView!!.findViewById<TextView>(R.id.tvTopStatsPercentCellValue)
        percentWifiText = rootView!!.findViewById<TextView>(R.id.tvTopStatsPercentWifiValue)
        testsText = rootView!!.findViewById<TextView>(R.id.tvTopStatsTestsValue)
        placesText = rootView!!.findViewById<TextView>(R.id.tvTopStatsPlacesValue)
        // Called after the stat text views are bound, because the result handler writes to them
        // with !!.
        loadStats()

        // inject instances
        permissionChecker = org.koin.java.KoinJavaComponent.get(AppPermissionChecker::class.java)
        permissionTracker = org.koin.java.KoinJavaComponent.get(PermissionTracker::class.java)
        // The tracker reports back to this fragment as its LocationListener.
        permissionTracker.setListener(this)

        // setup buttons
        val filterButtons: MutableList<FilterButton> = ArrayList<FilterButton>(3)
        filterButtons.add(FilterButton(allResultsText!!, MapFilter.ALL))
        filterButtons.add(FilterButton(bestResultText!!, MapFilter.BEST))
        filterButtons.add(FilterButton(worstResultText!!, MapFilter.WORST))
        var i = 0
        for (button in filterButtons) {
            button.view.isClickable = true
            button.view.setOnClickListener(FilterClickListener(this, filterButtons, i))
            // Only the button that matches currentFilter is highlighted, and selecting it loads
            // that filter's markers.
            if (currentFilter == button.filter) {
                selectFilterButton(button)
            }
            i++
        }

        // setup permission not granted view
        noPermissionLayout = rootView!!.findViewById(R.id.layoutNoPermission)
        val message = noPermissionLayout!!.findViewById<TextView>(R.id.messageNoPermission)
        message.setText(resources.getText(R.string.message_no_permission))
        val settings = noPermissionLayout!!.findViewById<View>(R.id.btSettingsPermissionMapFragment)
        settings.setOnClickListener(PermissionSettingsClickListener(this))

        // setup location switched off view
        gpsOffLayout = rootView!!.findViewById(R.id.layoutGpsSwitchedOn)
        val locationDisabledTextView =
            gpsOffLayout!!.findViewById<TextView>(R.id.locationDisabledTextView)
        locationDisabledTextView.setText(resources.getText(R.string.map_no_gps_message))
        locationFab = rootView!!.findViewById<FloatingActionButton>(R.id.fabLocation)
        // The button re-runs the full permission and location-mode check rather than calling the
        // tracker directly.
        locationFab.setOnClickListener { v -> requestLocation() }
        (context as CoverageHost).addMapEventListener(this)
    }

    /**
     * A null location is ignored; the camera animates to zoom 12 only when the map's maximum zoom
     * is at least 12, so a maximum of 11 leaves the camera where it is.
     */
    override fun moveCameraToLocation(location: Location?) {
        if (location != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            val map = mapManager.googleMap
            if (map != null && !(12.0f > map.maxZoomLevel)) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f))
            }
        }
    }

    override fun onPermissionsGranted() {
        // Skipped after a 2402 denial, so a user who declined is not asked again through this
        // path.
        if (shouldRequestLocation) {
            requestLocation()
        }
    }

    /**
     * Uses the filter held by the MapFilters singleton, which can differ from currentFilter if the
     * singleton changed after construction.
     */
    fun reloadMarkers() {
        loadResults(MapFilters.getInstance().getCurrentFilter())
    }

    /**
     * Hands the supplied [SpeedTestResult] and marker [zIndex] to the map manager,
     * provided the result is found among the current performance ratings.
     */
    fun addResultMarker(result: SpeedTestResult?, zIndex: Float) {
        if (result != null) {
            val ratings =
                Application.getPerformanceRatings()
            // Ratings are refreshed before the lookup, so a marker appears only if the result is
            // among the updated entries.
            ratings.update()
            if (ResultQuery.find(ratings.entries, result) != null) {
                mapManager.showResult(result, zIndex)
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // Location is requested here without checking shouldRequestLocation, since permission was
        // just granted.
        if (requestCode == 2402) {
            requestLocation()
        }
    }

    override fun onStringEvent(event: String?) {
    }

    override fun onVoidEvent() {
    }


    fun requestLocation() {
        if (permissionChecker.hasLocationPermission()) {
            noPermissionLayout!!.visibility = View.GONE
            val context: Context = requireContext()

            // check for gps enabled
            val locationOn: Boolean
            // On KitKat and later the LOCATION_MODE setting decides; a missing setting is logged
            // and counted as off, which shows the GPS-off view.
            locationOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    val locationMode = Settings.Secure.getInt(
                        context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE
                    )
                    locationMode != Settings.Secure.LOCATION_MODE_OFF
                } catch (e:Settings.SettingNotFoundException) {
                    Utils.logError("Utils", e)
                    false
                }
            } else {
                // Older releases store the allowed providers as a string; an empty or null string
                // counts as location off.
                try {
                    val locationProviders =
                        Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED
                        )
                    !TextUtils.isEmpty(locationProviders)
                } catch (e: Exception) {
                    Utils.logError("Utils", e)
                    false
                }
            }
            // The tracker is asked for a location only when the mode check passes; otherwise the
            // GPS-off view appears or shakes.
            if (locationOn) {
                permissionTracker.requestLocation()
            } else {
                showViewAnimated(gpsOffLayout!!)
            }
        } else {

            // ask for permissions
            val perms = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            // The helper is used only for its context, to look up the dialog strings.
            val helper: pub.devrel.easypermissions.helper.PermissionHelper<Fragment> = pub.devrel.easypermissions.helper.PermissionHelper.newInstance(this)
            var rationale = helper.context.getString(R.string.missing_location_permissions_rationale_label)
            if (rationale == null) {
                rationale = helper.context.getString(R.string.rationale_ask)
            }
            // The request code here must match the 2402 checks in onPermissionsDenied and onPermissionsGranted, or their results are
            // ignored.
            val request = pub.devrel.easypermissions.PermissionRequest.Builder(this, 2402, *perms)
                .setRationale(rationale)
                .setPositiveButtonText(helper.context.getString(android.R.string.ok))
                .setNegativeButtonText(helper.context.getString(android.R.string.cancel))
                .setTheme(R.style.AlertDialogCustom)
                .build()
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(request)
        }
    }

    /**
     * Loads currentFilter, not button.filter; in onViewCreated the two match because the button
     * was chosen by comparing them.
     */
    fun selectFilterButton(button: FilterButton) {
        button.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
        button.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
        loadResults(currentFilter)
    }

    fun loadStats() {
        // With an empty context, resumeWith runs on whichever thread finishes the suspend block,
        // and after withContext(Dispatchers.IO) that need not be the main thread; hence
        // runOnUiThread below.
        val continuation = object : Continuation<TestStats> {
            override val context: CoroutineContext
                get() = EmptyCoroutineContext

            override fun resumeWith(result: Result<TestStats>) {
                // A failed result yields null and leaves the texts unchanged; activity is null
                // once the fragment is detached, and then the update is dropped.
                val stats = result.getOrNull()
                if (stats != null) {
                    activity?.runOnUiThread {
                        testsText!!.text = String.format(Locale.US, "%d", stats.totalTests)
                        placesText!!.text = String.format(Locale.US, "%d", stats.distinctLocations)
                        // The two percentages are rounded separately, so cellShare 0.375 gives 38%
                        // cell and 63% Wi-Fi, which sum to 101.
                        percentCellText!!.text =
                            Math.round(stats.cellShare * 100.0f).toString() + "%"
                        percentWifiText!!.text =
                            Math.round((1.0f - stats.cellShare) * 100.0f).toString() + "%"
                    }
                }
            }
        }
        val repository = this.repository!!
        // startCoroutine runs the block on the calling thread until its first suspension.
        suspend { StatsLoader(repository).load() }.startCoroutine(continuation)
    }

    fun loadResults(filter: MapFilter) {
        // The DAO comes from the database singleton, not from repository.dao.
        val dao = SpeedTestDatabase.getInstance(context).speedTestDao()
        // Markers are cleared before the async load, and the previous load is cancelled, so the
        // previous filter's markers do not stay alongside the new ones.
        loadTask?.cancel(false)
        mapManager.markers?.clear()
        mapManager.googleMap?.clear()
        when (filter) {
            MapFilter.ALL -> {
                // Subtracts the length of ALL_TIME from the current time to get the earliest
                // timestamp passed to resultsSince.
                val cutoffTimestamp = System.currentTimeMillis() - TimeRange.ALL_TIME.lengthMillis
                val task = RecentResultsLoadTask(
                    dao, ResultListCallback(this), cutoffTimestamp
                )
                // THREAD_POOL_EXECUTOR runs tasks in parallel rather than serially. Rapid filter
                // changes can overlap, and only the last one's callback runs.
                loadTask = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            MapFilter.BEST -> {
                // BEST and WORST each load a single result and hand it to a different callback
                // type.
                val task = BestWorstLoadTask(
                    dao, CameraMoveCallback(this), ResultFilter.BEST
                )
                loadTask = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            MapFilter.WORST -> {
                val task = BestWorstLoadTask(
                    dao, WorstResultCallback(this), ResultFilter.WORST
                )
                loadTask = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    fun showViewAnimated(view: View) {
        // A view that is already shown is shaken to draw attention; a hidden one is only made
        // visible, without animation.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(shakeAnimation)
        } else {
            view.setVisibility(View.VISIBLE)
        }
    }
    companion object{
        const val DEFAULT_FILTER_INDEX = 0
    }

}
