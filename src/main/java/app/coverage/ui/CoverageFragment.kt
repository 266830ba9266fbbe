/*
 * Shows a coverage map: a Google Map with a tile overlay drawn from an injected tile provider,
 * with cards over it for missing location permission, disabled location, a background-location
 * prompt, city search and an operator and network-type filter. Data flows one way. The view model
 * publishes CoverageViewState values, which updateViewState renders, and one-off
 * CoverageViewAction values, which performViewAction carries out. The fragment feeds back
 * permission results, camera-idle map bounds and clicks. Permission results from both
 * EasyPermissions and framework requests pass through onRequestPermissionsResult into
 * onPermissionsGranted or onPermissionsDenied, which re-read and republish the location state. The
 * map is usable only after onMapReady assigns it, so methods that touch it check that it is
 * initialized first.
 */
package app.coverage.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope

import com.google.android.libraries.maps.CameraUpdateFactory
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.libraries.maps.model.LatLng
import com.google.android.libraries.maps.model.MapStyleOptions
import com.google.android.libraries.maps.model.TileOverlay
import com.google.android.libraries.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import timber.log.Timber

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

import app.cache.model.City
import app.cache.model.CityList
import app.cache.model.CoverageMapFilterSettings
import app.cache.model.NetworkQueryParams
import app.cache.modules.UrlTileProvider
import app.coverage.viewmodel.CoverageLocationState
import app.coverage.viewmodel.CoverageViewModel
import app.coverage.viewmodel.CoverageUiState
import app.coverage.viewmodel.CoverageViewAction
import app.coverage.viewmodel.CoverageViewState
import app.databinding.BackgroundLocationBinding
import app.databinding.CoverageBinding
import app.databinding.LegendBinding
import app.databinding.LocationDisabledBinding
import app.databinding.NetworkFilterDialogBinding
import app.databinding.NoPermissionBinding
import app.databinding.OperatorFilterBinding
import app.fragment.base.MapEventListener
import app.fragment.base.MviFragment
import app.host.CoverageHost
import app.map.MapManager
import app.permission.PermissionChecker
import app.remoteconfig.RemoteConfigSource
import app.util.dipToPx
import app.util.hideKeyboard
import app.util.toStyledText

/**
 * Besides map readiness, camera idle and EasyPermissions callbacks, the class implements
 * MapEventListener, whose clearMap and addTileOverlay overrides act on the map only once it
 * exists.
 */
class CoverageFragment : MviFragment<CoverageViewState, CoverageViewAction>(),
  OnMapReadyCallback,
  GoogleMap.OnCameraIdleListener,
  EasyPermissions.PermissionCallbacks,
  MapEventListener {

  /**
   * Handlers in this class often write viewModel.uiState.locationState directly and then publish a
   * UiStateChanged wrapping the same uiState object, so the view model's copy and the rendered
   * state stay in step.
   */
  override val viewModel: CoverageViewModel by viewModel()

  /**
   * This names the same layout that onCreateView inflates by hand.
   */
  override val layoutId: Int = R.layout.fragment_coverage

  private val permissionChecker: PermissionChecker by inject()
  private val remoteConfig: RemoteConfigSource by inject()
  /**
   * This provider is shared with the tile overlay. displayNetworkFilterState writes the current
   * filter into it, so later tile requests use that filter.
   */
  private val tileProvider: UrlTileProvider by inject()

  /**
   * The starting value of 12 holds only until onMapReady replaces it with the remote-config zoom.
   * The initial camera and every moveCameraTo use it.
   */
  private var defaultZoom: Float = 12f
  /**
   * This is refreshed on each camera idle and sent as the zoom in the coverage query.
   */
  private var currentZoom = 0f

  /**
   * The binding is set in onCreateView and cleared in onDestroyView. Every use goes through !!, so
   * each caller assumes the view is still alive.
   */
  internal var binding: CoverageBinding? = null
  /**
   * A new binding is built each time the filter dialog is shown, replacing the previous one.
   */
  private var networkFilterDialogBinding: NetworkFilterDialogBinding? = null
  /**
   * This dialog is created the first time ShowBackgroundPermissionDialog is handled and reused
   * afterwards. dismissBackgroundDialog checks isInitialized before touching it.
   */
  private lateinit var backgroundLocationPermissionDialog: BottomSheetDialog

  /**
   * These params are built once in onViewCreated and shared by every operator radio button. Each
   * button is full width with a 20dp bottom margin.
   */
  private lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams
  private lateinit var map: GoogleMap
  private var mapFragment: SupportMapFragment? = null
  /**
   * This stays null until addTileOverlay runs with a ready map. Until then, the tile-cache clear
   * in displayNetworkFilterState is skipped.
   */
  private var tileOverlay: TileOverlay? = null
  private lateinit var searchViewAdapter: SearchViewAdapter
  /**
   * This is the backing list handed to CityList for the search adapter. Later city updates go
   * through the adapter's clear and addAll.
   */
  private val cities: ArrayList<City> = ArrayList()
  internal lateinit var filtersDialog: AlertDialog

  // background permission dialog state properties
  private var needsBackgroundSettings: Boolean = false
  /**
   * The flag is set when a background request starts and cleared when the thanks snackbar is
   * shown. In the code shown, onResume only logs it.
   */
  private var shouldShowThanksMessage: Boolean = false
  /**
   * This holds the callback to run when the no-permission card finishes sliding out. A call made
   * mid-animation overwrites it, so only the newest one runs. The default does nothing.
   */
  private var onNoPermissionCardGone: () -> Unit = {}

  @SuppressLint("MissingPermission")
  override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    Timber.d("onPermissionsGranted() called with: requestCode = $requestCode, perms = $perms")
    when (requestCode) {
      BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
        viewModel.uiState.locationState = viewModel.currentLocationState()
        viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
        viewModel.sendAction(CoverageViewAction.ShowThanksMessage)
      }
      LOCATION_PERMISSION_REQUEST_CODE -> {
        viewModel.uiState.locationState = viewModel.currentLocationState()
        viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
        viewModel.refresh()
      }
    }
  }

  /**
   * For a denied background request, the user is sent to app settings only when the rationale
   * check was false both before the request (needsBackgroundSettings) and now. Otherwise the state
   * is just refreshed. A denied foreground request also cancels any deferred refresh.
   */
  override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    Timber.d("onPermissionsDenied() called with: requestCode = $requestCode, perms = $perms")
    when (requestCode) {
      BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE -> {
        if (needsBackgroundSettings &&
          !permissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
          openAppSettings()
        } else {
          viewModel.uiState.locationState = viewModel.currentLocationState()
          viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
        }
      }
      LOCATION_PERMISSION_REQUEST_CODE -> {
        // Clearing refreshPending stops a later addTileOverlay from calling refresh without
        // location permission.
        viewModel.refreshPending = false
        viewModel.uiState.locationState = viewModel.currentLocationState()
        viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
      }
    }
  }

  /**
   * This renders each state the view model publishes. UiStateChanged drives the permission cards,
   * camera and filters, and the other cases each touch one part of the screen.
   */
  override fun updateViewState(viewState: CoverageViewState) {
    Timber.d("updateViewState() called with: viewState = $viewState")
    when (viewState) {
      is CoverageViewState.CitiesLoaded -> {
        // The search button becomes usable only once a city list has arrived.
        binding!!.locationSearchButton.isEnabled = true
        // The adapter's contents are replaced rather than appended to, so a repeated CitiesLoaded
        // does not duplicate entries.
        searchViewAdapter.clear()
        searchViewAdapter.addAll(viewState.cities)
      }
      is CoverageViewState.CitySelected -> {
        moveCameraTo(viewState.city.location)
        // After the camera moves, showSearchView folds the search card away and restores the
        // search button and filter card.
        showSearchView()
      }
      CoverageViewState.UnselectedNetworkType -> {
        Toast.makeText(
          requireContext(),
          getString(R.string.coverage_map_unselected_network_type_error), Toast.LENGTH_SHORT
        ).show()
      }
      is CoverageViewState.UiStateChanged -> {
        updateUiState(viewState.uiState)
      }
      is CoverageViewState.FilterSettingsChanged -> {
        // This updates the filter labels and the tile filter without touching the location cards.
        displayNetworkFilterState(viewState.filterSettings)
      }
    }
  }

  /**
   * This runs one-off actions such as permission requests, dialogs, app settings and the snackbar.
   * It does not change the published state itself.
   */
  override fun performViewAction(viewAction: CoverageViewAction) {
    Timber.d("performViewAction() called with: viewAction = $viewAction")
    when (viewAction) {
      CoverageViewAction.RequestLocationPermission -> {
        val permissions = arrayOf(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION)
        // If both permissions are already held, no request is made. The state is republished and
        // coverage refreshed at once, as in the granted branch of onPermissionsGranted.
        if (!permissionChecker.arePermissionsGranted(*permissions)) {
          // EasyPermissions shows the themed rationale when needed. The result comes back through
          // onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
          EasyPermissions.requestPermissions(
            PermissionRequest.Builder(
              this,
              LOCATION_PERMISSION_REQUEST_CODE,
              *permissions
            ).setRationale(R.string.missing_location_permissions_rationale_label)
              .setTheme(R.style.AlertDialogCustom)
              .build())
        } else {
          viewModel.uiState.locationState = viewModel.currentLocationState()
          viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
          viewModel.refresh()
        }
      }
      CoverageViewAction.ShowBackgroundPermissionDialog -> {
        // The bottom sheet is built only once; later actions of this type just show it again.
        if (!::backgroundLocationPermissionDialog.isInitialized) {
          val view = requireActivity().layoutInflater.inflate(
            R.layout.background_permission_request_dialog,
            null)
          backgroundLocationPermissionDialog =
            BottomSheetDialog(requireContext(), R.style.TransparentBottomSheetDialog).apply {
              setContentView(view)
              with(view.findViewById<TextView>(R.id.messageBackgroundLocation)) {
                // The scrolling movement method lets a long message scroll inside its own text
                // view.
                movementMethod = ScrollingMovementMethod()
                text = toStyledText(
                  this@CoverageFragment.resources.getString(R.string.message_background_location_permission))
              }
              // The sheet cannot be cancelled, so it leaves the screen only through its dismiss or
              // iAmIn buttons, each of which sends an action back through the view model.
              setCancelable(false)
              view.findViewById<View>(R.id.dismissButton).setOnClickListener {
                viewModel.sendAction(CoverageViewAction.DismissBackgroundPermissionDialog)
              }
              view.findViewById<View>(R.id.iAmInButton).setOnClickListener {
                viewModel.sendAction(CoverageViewAction.RequestBackgroundPermission)
              }
            }
        }
        // Each show re-applies these settings, so the sheet opens fully expanded and cannot be
        // dragged down.
        with(backgroundLocationPermissionDialog.behavior) {
          isDraggable = false
          state = BottomSheetBehavior.STATE_EXPANDED
        }
        backgroundLocationPermissionDialog.show()
      }
      CoverageViewAction.DismissBackgroundPermissionDialog -> {
        dismissBackgroundDialog()
      }
      CoverageViewAction.OpenAppSettings -> {
        openAppSettings()
      }
      CoverageViewAction.OpenAppSettingsAndDismissDialog -> {
        // The settings screen is launched before the sheet is dismissed.
        openAppSettings()
        dismissBackgroundDialog()
      }
      CoverageViewAction.RequestBackgroundPermission -> {
        // Only the flag is set here. The snackbar itself appears later through the
        // ShowThanksMessage action sent from onPermissionsGranted.
        shouldShowThanksMessage = true
        val perms = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // This is read before the request is made. If the system would show no rationale either
        // before or after the user denies, onPermissionsDenied sends them to app settings instead
        // of just refreshing state.
        needsBackgroundSettings =
          !permissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // This uses the framework request rather than EasyPermissions. The result still reaches
        // onPermissionsGranted or onPermissionsDenied with
        // BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE, because onRequestPermissionsResult forwards
        // to EasyPermissions.
        requestPermissions(perms, BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE)
        dismissBackgroundDialog()
      }
      is CoverageViewAction.ShowNetworkFilters -> {
        showNetworkFiltersDialog(viewAction.filterSettings, viewAction.operatorList)
      }
      CoverageViewAction.ShowThanksMessage -> {
        // Clearing the flag first marks the thanks message as delivered.
        shouldShowThanksMessage = false
        val snackbar = Snackbar
          .make(requireView(), R.string.background_location_thanks_message, Snackbar.LENGTH_LONG)
        val primaryTextColor =
          resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
        // The message text is reached by casting the snackbar view's first child to
        // SnackbarContentLayout. Its text colour and the snackbar background are then tinted with
        // the permission colours.
        val snackbarContent =
          (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
        with(snackbarContent.messageView) {
          setTextColor(primaryTextColor)
        }
        snackbar.view.backgroundTintList = ColorStateList.valueOf(
          resources.getColor(R.color.backgroundLocationPermissionColor))
        snackbar.show()
      }
    }
  }

  /**
   * The request codes 10 and 20 tell the foreground and background permission flows apart in the
   * callbacks. HIDE_ANIM_TIME_MS sets the length of every slide animation.
   */
  companion object {
    private const val HIDE_ANIM_TIME_MS = 230L
    private const val LOCATION_PERMISSION_REQUEST_CODE = 10
    private const val BACKGROUND_LOCATION_PERMISSION_REQUEST_CODE = 20
  }

  /**
   * The layout is inflated and each nested binding is assembled by looking up its views by ID. Any
   * missing view throws at once, naming its resource, so a broken layout fails here rather than on
   * first use.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_coverage, container, false)

    val backgroundLocationView = view.findViewById<View>(R.id.backgroundLocationPermissionView)
      ?: throw missingView(view, R.id.backgroundLocationPermissionView)
    val learnHowButton = backgroundLocationView.findViewById<Button>(R.id.learnHowButton)
      ?: throw missingView(backgroundLocationView, R.id.learnHowButton)
    val minimiseButton = backgroundLocationView.findViewById<TextView>(R.id.minimiseButton)
      ?: throw missingView(backgroundLocationView, R.id.minimiseButton)
    val shortMessageBackgroundLocation =
      backgroundLocationView.findViewById<TextView>(R.id.shortMessageBackgroundLocation)
        ?: throw missingView(backgroundLocationView, R.id.shortMessageBackgroundLocation)
    val backgroundLocationBinding = BackgroundLocationBinding(
      backgroundLocationView as CardView,
      learnHowButton,
      minimiseButton,
      shortMessageBackgroundLocation)

    val legendView = view.findViewById<View>(R.id.coverageMapLegend)
      ?: throw missingView(view, R.id.coverageMapLegend)
    val legend = legendView.findViewById<View>(R.id.legend)
      ?: throw missingView(legendView, R.id.legend)
    val textViewBad = legendView.findViewById<TextView>(R.id.textViewBad)
      ?: throw missingView(legendView, R.id.textViewBad)
    val legendBinding = LegendBinding(legendView as RelativeLayout, legend, textViewBad)

    val locationDisabledView = view.findViewById<View>(R.id.layoutLocationDisabled)
      ?: throw missingView(view, R.id.layoutLocationDisabled)
    val locationDisabledTextView =
      locationDisabledView.findViewById<TextView>(R.id.locationDisabledTextView)
        ?: throw missingView(locationDisabledView, R.id.locationDisabledTextView)
    val locationDisabledBinding =
      LocationDisabledBinding(locationDisabledView as CardView, locationDisabledTextView)

    val noPermissionView = view.findViewById<View>(R.id.layoutNoPermissionCoverage)
      ?: throw missingView(view, R.id.layoutNoPermissionCoverage)
    val btSettingsPermissionMapFragment =
      noPermissionView.findViewById<Button>(R.id.btSettingsPermissionMapFragment)
        ?: throw missingView(noPermissionView, R.id.btSettingsPermissionMapFragment)
    val messageNoPermission = noPermissionView.findViewById<TextView>(R.id.messageNoPermission)
      ?: throw missingView(noPermissionView, R.id.messageNoPermission)
    // The same card is passed twice below, so two fields of NoPermissionBinding refer to one view.
    // updateUiState and hideNoPermissionCard reach it through both.
    val noPermissionCard = noPermissionView as CardView
    val noPermissionBinding = NoPermissionBinding(
      noPermissionCard,
      btSettingsPermissionMapFragment,
      messageNoPermission,
      noPermissionCard)

    val locateMeButton = view.findViewById<FloatingActionButton>(R.id.locateMeButton)
      ?: throw missingView(view, R.id.locateMeButton)
    val locationPermissionMapImage = view.findViewById<ImageView>(R.id.locationPermissionMapImage)
      ?: throw missingView(view, R.id.locationPermissionMapImage)
    val locationSearchButton = view.findViewById<FloatingActionButton>(R.id.locationSearchButton)
      ?: throw missingView(view, R.id.locationSearchButton)
    val locationSearchView = view.findViewById<SearchCardView>(R.id.locationSearchView)
      ?: throw missingView(view, R.id.locationSearchView)

    val operatorFilterView = view.findViewById<View>(R.id.operatorFilterCardView)
      ?: throw missingView(view, R.id.operatorFilterCardView)
    val changeFilterButton = operatorFilterView.findViewById<Button>(R.id.changeFilterButton)
      ?: throw missingView(operatorFilterView, R.id.changeFilterButton)
    val networkTypeTextView = operatorFilterView.findViewById<TextView>(R.id.networkTypeTextView)
      ?: throw missingView(operatorFilterView, R.id.networkTypeTextView)
    // As with the no-permission card, operatorFilterCard fills two fields of
    // OperatorFilterBinding.
    val operatorFilterCard = operatorFilterView as CardView
    val operatorTextView = operatorFilterView.findViewById<TextView>(R.id.operatorTextView)
      ?: throw missingView(operatorFilterView, R.id.operatorTextView)
    val showNetworkRankButton = operatorFilterView.findViewById<Button>(R.id.showNetworkRankButton)
      ?: throw missingView(operatorFilterView, R.id.showNetworkRankButton)
    val operatorFilterBinding = OperatorFilterBinding(
      operatorFilterCard,
      changeFilterButton,
      networkTypeTextView,
      operatorFilterCard,
      operatorTextView,
      showNetworkRankButton)

    val topBarBarrier = view.findViewById<Barrier>(R.id.topBarBarrier)
      ?: throw missingView(view, R.id.topBarBarrier)

    binding = CoverageBinding(
      view as ConstraintLayout,
      backgroundLocationBinding,
      legendBinding,
      locationDisabledBinding,
      noPermissionBinding,
      locateMeButton,
      locationPermissionMapImage,
      locationSearchButton,
      locationSearchView,
      operatorFilterBinding,
      topBarBarrier
    )
    return binding!!.root
  }

  /**
   * The exception message uses the full resource name of the missing ID.
   */
  private fun missingView(parent: View, id: Int) =
    NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

  override fun onDestroyView() {
    // The binding is dropped before super.onDestroyView, so it does not hold the old view
    // hierarchy.
    binding = null
    super.onDestroyView()
  }

  @SuppressLint("MissingPermission")
  override fun onMapReady(googleMap: GoogleMap) {
    map = googleMap
    with(remoteConfig.coverageConfig) {
      // Inside with, the bare defaultZoom is the config's value, so the qualifier is needed to
      // assign the fragment's field.
      this@CoverageFragment.defaultZoom = defaultZoom
      Timber.d("defaultZoom: $defaultZoom")
      Timber.d("minZoom    : $minZoom")
      Timber.d("maxZoom    : $maxZoom")
      Timber.d("is5gEnabled: $is5gEnabled")

      googleMap.apply {
        setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))
        setMinZoomPreference(minZoom)
        setMaxZoomPreference(maxZoom)
        uiSettings.run {
          isMyLocationButtonEnabled = false
          isZoomControlsEnabled = false
        }
        // The my-location layer is enabled only if foreground permission is held now. A grant that
        // arrives later does not enable it here.
        if (permissionChecker.hasForegroundPermissions()) {
          isMyLocationEnabled = true
        }
        // From this point, each pan or zoom that settles triggers onCameraIdle and a new coverage
        // fetch.
        setOnCameraIdleListener(this@CoverageFragment)
        // The camera starts at MapManager.DEFAULT_LOCATION. A location in a later UI state moves it
        // from there.
        animateCamera(
          CameraUpdateFactory.newLatLngZoom(MapManager.DEFAULT_LOCATION, this@CoverageFragment.defaultZoom))
      }
    }
  }

  override fun clearMap() {
    // Until onMapReady has run, there is nothing to clear.
    if (::map.isInitialized) {
      map.clear()
    }
  }

  /**
   * The overlay is added without fade-in, so tiles appear at once. A refresh that was marked
   * pending runs here, even when the map was not ready to take the overlay.
   */
  override fun addTileOverlay() {
    if (::map.isInitialized) {
      tileOverlay = map.addTileOverlay(
        TileOverlayOptions()
          .fadeIn(false)
          .tileProvider(this.tileProvider))
    }
    if (viewModel.refreshPending) {
      viewModel.refresh()
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    Timber.d("onRequestPermissionsResult() called with: requestCode = $requestCode, permissions = $permissions, grantResults = $grantResults")
    // Handing the result to EasyPermissions routes both the EasyPermissions request and the
    // framework background request to onPermissionsGranted or onPermissionsDenied on this
    // fragment.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * The location state is re-read on every resume, so changes made in system settings, such as a
   * permission granted or location switched on, show once the user returns. Coverage is refreshed
   * only with foreground permission.
   */
  override fun onResume() {
    super.onResume()
    Timber.d("onResume() called with: shouldShowThanksMessage = $shouldShowThanksMessage")
    val hasLocationPermission = viewModel.permissionChecker.hasForegroundPermissions()
    viewModel.uiState.locationState = viewModel.currentLocationState()
    viewModel.publishState(CoverageViewState.UiStateChanged(viewModel.uiState))
    if (hasLocationPermission) {
      viewModel.refresh()
    }
    // isPaused is cleared only after the state has been republished and any refresh started.
    viewModel.isPaused = false
  }

  @SuppressLint("MissingPermission")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // If the context is non-null but not a CoverageHost, this cast throws. A null context skips
    // registration.
    val hostingActivity = context as CoverageHost?
    hostingActivity?.register(this)

    mapFragment =
      childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment

    radioButtonLayoutParams =
      LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)
    // For example, on a device with density 2.0, this margin is 40px.
    radioButtonLayoutParams.bottomMargin = requireContext().dipToPx(20)

    // The map callback is requested for each view, since a recreated view holds a new map.
    mapFragment?.getMapAsync(this)

    // Posting defers the task until after the current main-thread message, by which point the
    // filter card has been attached and laid out.
    binding!!.operatorFilterCardView.operatorFilterCardView.post(FoldSearchViewTask(this))

    searchViewAdapter = SearchViewAdapter(
      requireContext(),
      CityList(cities))

    binding!!.locationSearchView.run {
      adapter = searchViewAdapter
      editorActionListener = { textView, _, _ -> textView.hideKeyboard() }
      closeClick = { showSearchView() }
      // A tapped city is published as CitySelected straight from the fragment, and updateViewState
      // then moves the camera to it.
      itemClick = { city -> viewModel.publishState(CoverageViewState.CitySelected(city)) }
    }
    binding!!.locateMeButton.setOnClickListener(LocateMeClickListener(this))
    binding!!.locationSearchButton.setOnClickListener(SearchButtonClickListener(this))
    binding!!.operatorFilterCardView.root.setOnClickListener(FilterCardClickListener(this))
    binding!!.backgroundLocationPermissionView.learnHowButton.setOnClickListener(LearnHowClickListener(this))
    binding!!.backgroundLocationPermissionView.minimiseButton.setOnClickListener(MinimiseClickListener(this))

    binding!!.layoutNoPermissionCoverage.messageNoPermission.text =
      resources.getString(R.string.message_no_permission_coverage_map)
    binding!!.layoutLocationDisabled.locationDisabledTextView.text =
      resources.getString(R.string.message_location_disabled_coverage_map)

    binding!!.layoutNoPermissionCoverage.btSettingsPermissionMapFragment.setOnClickListener(SettingsClickListener(this))
    // The background prompt starts hidden. Only the BackgroundPermissionNeeded state shows it.
    binding!!.backgroundLocationPermissionView.root.visibility = View.GONE

    // Being clickable with no listener lets the image take taps without acting on them, so they do
    // not reach the views underneath.
    binding!!.locationPermissionMapImage.run {
      visibility = View.GONE
      isClickable = true
      setOnClickListener(null)
    }
  }

  /**
   * This moves the view relative to its current translation, with overshoot, for
   * HIDE_ANIM_TIME_MS. Passing a null listener also replaces any listener left on the view's
   * animator by an earlier call.
   */
  private fun animateTranslationY(
    view: View,
    yBy: Float,
    listener: AnimatorListenerAdapter?
  ) {
    val overshootInterpolator = OvershootInterpolator()
    view.animate()
      .translationYBy(yBy)
      .setInterpolator(overshootInterpolator)
      .setListener(listener)
      .setDuration(HIDE_ANIM_TIME_MS)
  }

  internal fun hideLocationPrompts() {
    // If the prompt card is already gone, nothing is moved, so repeated calls do not shift the
    // views further.
    if (binding!!.backgroundLocationPermissionView.root.isGone) {
      return
    }
    // Both views move down by the image's height. For example, with a 300px image, each ends up at
    // translationY +300 until updateUiState resets them.
    animateTranslationY(
      binding!!.locationPermissionMapImage,
      binding!!.locationPermissionMapImage.height.toFloat(),
      null)
    animateTranslationY(
      binding!!.backgroundLocationPermissionView.root,
      binding!!.locationPermissionMapImage.height.toFloat(),
      null)

    binding!!.locationPermissionMapImage.visibility = View.GONE
    binding!!.backgroundLocationPermissionView.root.visibility = View.GONE
  }

  private fun hideNoPermissionCard(onViewGone: () -> Unit) {
    val noPermissionCard = binding!!.layoutNoPermissionCoverage.root
    // When the card is already gone, the callback runs at once instead of waiting for an
    // animation.
    if (noPermissionCard.isGone) {
      onViewGone()
      return
    }

    // The tag stops a second slide-out from stacking on one already running. While it is set, a
    // later onViewGone callback replaces the earlier one, so the latest state's runs at the end.
    onNoPermissionCardGone = onViewGone
    val isAnimating = noPermissionCard.getTag(R.id.IS_ANIMATING_TAG) as? Boolean ?: false
    if (isAnimating) {
      return
    }
    noPermissionCard.setTag(R.id.IS_ANIMATING_TAG, true)
    // The card slides up by its own height, for example by -240px for a 240px card. Once the slide
    // ends, the tag is cleared, the card is hidden and the newest callback runs.
    animateTranslationY(
      view = noPermissionCard,
      yBy = -noPermissionCard.height.toFloat(),
      listener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          noPermissionCard.setTag(R.id.IS_ANIMATING_TAG, false)
          noPermissionCard.visibility = View.GONE
          onNoPermissionCardGone()
        }
      }
    )
  }

  @SuppressLint("MissingPermission")
  private fun updateUiState(state: CoverageUiState) {
    Timber.d("updateUiState() called with: state = $state")
    when (val locationState = state.locationState) {
      CoverageLocationState.NoPermission -> {
        binding!!.layoutNoPermissionCoverage.noPermissionLayoutContainer.let { noPermissionCard ->
          if (noPermissionCard.isVisible) {
            noPermissionCard.startAnimation(
              AnimationUtils.loadAnimation(
                context,
                R.anim.anim_shake))
          } else {
            // A slide-out left the card moved up by its height.
            noPermissionCard.translationY = 0f
            noPermissionCard.visibility = View.VISIBLE
            binding!!.layoutLocationDisabled.root.visibility = View.GONE
          }
        }
        // The disabled card is hidden in both branches, so NoPermission never shows it alongside
        // the permission card.
        binding!!.layoutLocationDisabled.root.visibility = View.GONE
        hideLocationPrompts()
      }
      is CoverageLocationState.LocationDisabled -> {
        // The disabled card appears only after the permission card has fully slid away.
        hideNoPermissionCard {
          animateLocationDisabled()
        }
        hideLocationPrompts()
      }
      is CoverageLocationState.BackgroundPermissionNeeded -> {
        // The prompt views are made visible at once here, and again by the callback once the
        // permission card has gone.
        hideNoPermissionCard { animateBackgroundPermissionNeeded() }
        // hideLocationPrompts left them moved down by the image's height.
        binding!!.locationPermissionMapImage.translationY = 0f
        binding!!.backgroundLocationPermissionView.root.translationY = 0f
        binding!!.locationPermissionMapImage.visibility = View.VISIBLE
        binding!!.backgroundLocationPermissionView.root.visibility = View.VISIBLE
      }
    }
    state.location?.let {
      moveCameraTo(it)
    }
    state.filterSettings?.let {
      displayNetworkFilterState(it)
    }
  }

  /**
   * If the card is already visible, a repeated LocationDisabled shakes it instead of showing it
   * again.
   */
  private fun animateLocationDisabled() {
    val locationDisabledCard = binding!!.layoutLocationDisabled.root
    when {
      locationDisabledCard.isVisible -> {
        locationDisabledCard.startAnimation(
          AnimationUtils.loadAnimation(
            context,
            R.anim.anim_shake))
      }
      else -> {
        locationDisabledCard.visibility = View.VISIBLE
      }
    }
  }

  /**
   * This runs as the callback after the no-permission card has gone.
   */
  private fun animateBackgroundPermissionNeeded() {
    binding!!.locationPermissionMapImage.apply {
      visibility = View.VISIBLE
    }
    binding!!.backgroundLocationPermissionView.root.apply {
      visibility = View.VISIBLE
    }
  }

  /**
   * The filter labels are updated and the filter is handed to the tile provider. Clearing the
   * overlay's tile cache makes the map request tiles again under the new filter. With no overlay
   * yet, only the provider changes.
   */
  private fun displayNetworkFilterState(filterSettings: CoverageMapFilterSettings) {
    Timber.d("displayNetworkFilterState() called with: filterSettings = $filterSettings")
    binding!!.operatorFilterCardView.operatorTextView.text = filterSettings.selectedNetworkName
    binding!!.operatorFilterCardView.networkTypeTextView.text = filterSettings.selectedNetworkTypeDisplay
    tileProvider.coverageFilter = filterSettings
    tileOverlay?.clearTileCache()
  }

  /**
   * This folds the search card away and brings the search button and filter card back. The button
   * returns to full scale and opacity over 400ms, the card rotates to -90° on X over 200ms and is
   * then hidden, and the filter card grows back after a 100ms delay.
   */
  private fun showSearchView() {
    view.hideKeyboard()
    binding!!.locationSearchButton.run {
      visibility = View.VISIBLE
      animate()
        .scaleX(1.0f)
        .scaleY(1.0f)
        .alpha(1.0f)
        .setDuration(400)
        .setListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding!!.locationSearchButton.visibility = View.VISIBLE
          }
        })
    }
    // The search view is disabled before its fold starts, so it ignores input while it turns away.
    binding!!.locationSearchView.isEnabled = false
    binding!!.locationSearchButton.visibility = View.VISIBLE
    binding!!.locationSearchView.animate()
      .rotationX(-90f)
      .setDuration(200)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding!!.locationSearchView.visibility = View.GONE
        }
      })
    // The filter card is re-enabled only when its animation ends.
    binding!!.operatorFilterCardView.operatorFilterCardView.animate()
      .scaleY(1.0f)
      .alpha(1.0f)
      .setDuration(100)
      .setStartDelay(100)
      .setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding!!.operatorFilterCardView.operatorFilterCardView.visibility = View.VISIBLE
          binding!!.operatorFilterCardView.operatorFilterCardView.isEnabled = true
        }
      })
  }

  private fun dismissBackgroundDialog() {
    // The dialog is dismissed only if it has been created and is showing, so calls before the
    // first show are safe no-ops.
    if (::backgroundLocationPermissionDialog.isInitialized &&
      backgroundLocationPermissionDialog.isShowing) {
      backgroundLocationPermissionDialog.dismiss()
    }
  }

  private fun openAppSettings() {
    // Nothing happens when the fragment is not attached to an activity. Otherwise, this opens the
    // system details screen for this app's package in a new task.
    if (activity != null) {
      val packageName = context?.packageName
      val uri = Uri.parse("package:$packageName")
      val intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri).apply {
          addCategory(Intent.CATEGORY_DEFAULT)
          flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
      startActivity(intent)
    }
  }

  /**
   * When the camera settles, this records the zoom and centre and turns the visible corners into a
   * bounding box. It then starts a coverage fetch on the view model's scope, so the fetch is tied
   * to the view model rather than to this view. Each idle starts a new fetch.
   */
  override fun onCameraIdle() {
    with(map) {
      currentZoom = cameraPosition.zoom
      Timber.d("Current zoom: $currentZoom")
      val target = cameraPosition.target
      // The adapter is given the current map centre on every idle.
      searchViewAdapter.mapCentre = target

      // The far-left and near-right corners give the box's north-west and south-east. For example,
      // farLeft (51.6, -0.3) and nearRight (51.4, 0.1) give north 51.6, south 51.4, east 0.1 and
      // west -0.3.
      val farLeft: LatLng = projection.visibleRegion.farLeft
      val nearRight: LatLng = projection.visibleRegion.nearRight
      val north = farLeft.latitude
      val south = nearRight.latitude
      val east = nearRight.longitude
      val west = farLeft.longitude

      // The arguments go in the order north, east, south, west and zoom, followed by two empty
      // lists.
      val networkQueryParams = NetworkQueryParams(
        north,
        east,
        south,
        west,
        currentZoom,
        emptyList(),
        emptyList())

      viewModel.viewModelScope.launch {
        viewModel.fetchCoverage(networkQueryParams)
      }
    }
  }

  /**
   * Before the map is ready, this does nothing. Otherwise it animates to the location at
   * defaultZoom, whatever the current zoom is.
   */
  private fun moveCameraTo(location: Location) {
    try {
      if (::map.isInitialized) {
        map.animateCamera(
          CameraUpdateFactory.newLatLngZoom(
            LatLng(location.latitude, location.longitude),
            defaultZoom))
      }
    } catch (e: NullPointerException) {
      // ignored
    }
  }

  @SuppressLint("MissingPermission")
  private fun showNetworkFiltersDialog(
    filterSettings: CoverageMapFilterSettings,
    operatorList: List<OperatorNetwork>
  ) {
    Timber.d("showNetworkFiltersDialog() called with: filterSettings = $filterSettings, operatorList = $operatorList")
    val dialogView = layoutInflater.inflate(
      R.layout.coverage_map_network_filter_dialog,
      null,
      false)

    val checkBox2g = dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox2g)
      ?: throw missingView(dialogView, R.id.checkBox2g)
    val checkBox4g = dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox4g)
      ?: throw missingView(dialogView, R.id.checkBox4g)
    val checkBox5g = dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox5g)
      ?: throw missingView(dialogView, R.id.checkBox5g)
    val closeIcon = dialogView.findViewById<ImageView>(R.id.closeIcon)
      ?: throw missingView(dialogView, R.id.closeIcon)
    val guideline1 = dialogView.findViewById<Guideline>(R.id.guideline1)
      ?: throw missingView(dialogView, R.id.guideline1)
    val guideline3 = dialogView.findViewById<Guideline>(R.id.guideline3)
      ?: throw missingView(dialogView, R.id.guideline3)
    val infoIcon = dialogView.findViewById<ImageView>(R.id.infoIcon)
      ?: throw missingView(dialogView, R.id.infoIcon)
    val networkRadioGroup = dialogView.findViewById<RadioGroup>(R.id.networkRadioGroup)
      ?: throw missingView(dialogView, R.id.networkRadioGroup)
    val operatorLabel = dialogView.findViewById<TextView>(R.id.operatorLabel)
      ?: throw missingView(dialogView, R.id.operatorLabel)
    val typeLabel = dialogView.findViewById<TextView>(R.id.typeLabel)
      ?: throw missingView(dialogView, R.id.typeLabel)

    networkFilterDialogBinding = NetworkFilterDialogBinding(
      dialogView as CardView,
      checkBox2g,
      checkBox4g,
      checkBox5g,
      closeIcon,
      guideline1,
      guideline3,
      infoIcon,
      networkRadioGroup,
      operatorLabel,
      typeLabel
    )

    val radioGroup = networkFilterDialogBinding!!.networkRadioGroup
    // Removing all views clears any radio buttons left in the inflated layout.
    radioGroup.removeAllViews()

    operatorList.forEach { networkOperator ->
      val styledRadioButton =
        LayoutInflater.from(requireContext())
          .inflate(R.layout.styled_radio_button, null) as AppCompatRadioButton
      styledRadioButton.text = networkOperator.name
      styledRadioButton.tag = networkOperator
      radioGroup.addView(styledRadioButton, radioButtonLayoutParams)
      // The operator whose networkId matches the saved selection is checked. If none matches, no
      // button is checked.
      if (filterSettings.selectedNetworkId == networkOperator.networkId) {
        radioGroup.check(styledRadioButton.id)
      }
    }
    // The listener is attached after the initial check, so restoring the saved operator does not
    // count as a user change.
    radioGroup.setOnCheckedChangeListener(
      OperatorCheckListener(filterSettings, this))

    // As with the radio group, each checkbox's state is set before its listener, so the initial
    // values do not trigger the listeners.
    networkFilterDialogBinding!!.checkBox2g.isChecked = filterSettings.is2g3gSelected
    networkFilterDialogBinding!!.checkBox2g.setOnCheckedChangeListener(
      CheckBox2g3gListener(this, filterSettings))

    networkFilterDialogBinding!!.checkBox4g.isChecked = filterSettings.is4gSelected
    networkFilterDialogBinding!!.checkBox4g.setOnCheckedChangeListener(
      CheckBox4gListener(this, filterSettings))

    Timber.d("showNetworkFiltersDialog() firebase config = ${remoteConfig.coverageConfig}")

    // The 5G box is hidden unless remote config enables 5G, but its checked state is still
    // restored from filterSettings.
    networkFilterDialogBinding!!.checkBox5g.visibility =
      if (remoteConfig.coverageConfig.is5gEnabled) View.VISIBLE else View.GONE
    networkFilterDialogBinding!!.checkBox5g.isChecked = filterSettings.is5gSelected
    networkFilterDialogBinding!!.checkBox5g.setOnCheckedChangeListener(
      CheckBox5gListener(this, filterSettings))

    networkFilterDialogBinding!!.infoIcon.setOnClickListener(EmptyClickListener.INSTANCE)
    // The close icon is wired to ApplyFilterClickListener, and the info icon gets an empty
    // listener.
    networkFilterDialogBinding!!.closeIcon.setOnClickListener(ApplyFilterClickListener(this))

    val dialogCard = networkFilterDialogBinding!!.root

    val location = IntArray(2)
    binding!!.operatorFilterCardView.operatorFilterCardView.getLocationOnScreen(location)
    // location[1] is the filter card's top edge on screen. For example, a card at 200px that is
    // 150px tall gives a window y of 200 - 150 = 50.
    val y = location[1]
    val viewHeight = binding!!.operatorFilterCardView.operatorFilterCardView.height

    val builder = AlertDialog.Builder(requireContext())
    builder.setView(dialogCard)
    // Each call replaces filtersDialog with a new dialog. A title-less window with a transparent
    // background lets the card's own shape show.
    filtersDialog = builder.create()
    filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    filtersDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // Place the dialog at the top, offset from the operator filter card's screen position
    filtersDialog.window?.attributes?.apply {
      gravity = Gravity.TOP
      this.y = y - viewHeight
    }
    filtersDialog.show()
  }
}
