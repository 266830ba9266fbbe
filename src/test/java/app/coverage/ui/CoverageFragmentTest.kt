/*
 * Robolectric tests of the main screen's coverage tab. setUp starts the local coverage server once
 * per JVM from its source file on port 8443, with a test trust store, and records its log path in
 * a system property so later tests reuse it. Each test sets the remote-config defaults, grants
 * permissions, opens tab 3 and drives the views. Between steps it idles the main looper or polls
 * with waitFor. It then checks labels, dialogs, toasts, the map camera and the tile requests that
 * the server logged.
 */
package app.coverage.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.cache.modules.UrlTileProvider
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The coverage tab of the main screen against the coverage server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class CoverageFragmentTest {

  private lateinit var controller: ActivityController<MainActivity>
  private val activity get() = controller.get()

  @Before
  fun setUp() {
    // The log-path property marks the server as already running, so only the first test in the JVM
    // starts it; the shutdown hook destroys it at exit.
    if (System.getProperty("coverage.server.log") == null) {
      // A trust store already given on the command line is kept; the test store is set only when
      // none is present.
      if (System.getProperty("javax.net.ssl.trustStore") == null) {
        System.setProperty("javax.net.ssl.trustStore", "stubs/data/coverage/coverage-server.p12")
        System.setProperty("javax.net.ssl.trustStorePassword", "coverage-stub")
      }
      val log = File.createTempFile("coverage-server", ".log")
      // Runs the current JVM's java launcher in source-file mode. Merging stderr into the log lets
      // a crash show up in the check message.
      val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "stubs/java/stub/coverage/CoverageServer.java", "8443", "stubs/data/coverage")
        .redirectErrorStream(true).redirectOutput(log).start()
      Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
      // Started from its source file, which the JVM compiles first: this may take a while.
      while (!log.readText().contains("coverage server on")) {
        // If the process dies before it reports readiness, the check fails with its log as the
        // message instead of looping forever.
        check(server.isAlive) { log.readText() }
        Thread.sleep(100)
      }
      System.setProperty("coverage.server.log", log.path)
    }
    // Every test starts with 5G off, so the 5G checkbox is hidden unless a test turns it on.
    setConfig(fiveG = false)
  }

  /**
   * Gives the most recent request the server logged, used to check the query a tile fetch sent.
   */
  private fun lastServerRequest() = File(System.getProperty("coverage.server.log")).readLines().last { it.startsWith("GET ") }

  private fun setConfig(fiveG: Boolean) {
    // Zoom defaults 12 within limits 4 to 15; aRecreatedViewSetsUpItsNewMap checks the minimum of
    // 4.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(
      "coverage_tab_coverage_default_zoom" to 12, "coverage_tab_coverage_min_zoom" to 4,
      "coverage_tab_coverage_max_zoom" to 15, "coverage_tab_5g_enabled" to fiveG))
  }

  private fun openCoverageTab(vararg granted: String) {
    // Permissions are granted before the activity is built, so the tab sees them when it first
    // starts.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Tab index 3 holds the fragment tagged tab3 that map() looks up.
    activity.findViewById<TabLayout>(R.id.mainTabs)!!.getTabAt(3)!!.select()
    idle()
  }

  /**
   * Runs the main-looper tasks due within the next 500 ms, including delayed posts.
   */
  private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

  /**
   * Polls every 20 ms and idles the looper each round, so results posted to the main thread get
   * delivered; it fails after 15 s naming what it waited for.
   */
  private fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
      Thread.sleep(20)
      idle()
    }
  }

  private fun <T : View> find(id: Int): T = activity.findViewById<T>(id)!!

  private fun map(): GoogleMap {
    val fragment = activity.supportFragmentManager.findFragmentByTag("tab3") as CoverageFragment
    var map: GoogleMap? = null
    (fragment.childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment).getMapAsync { map = it }
    // getMapAsync delivers the map on the main looper, so it is only set after idling; map!! fails
    // if it never arrived.
    idle()
    return map!!
  }

  private fun openFilterDialog(): android.app.Dialog {
    find<View>(R.id.operatorFilterCardView).performClick()
    idle()
    return ShadowDialog.getLatestDialog()
  }

  @Test
  fun filterDialogListsServerOperatorsAndAppliesToLabelAndTiles() {
    openCoverageTab(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val operator = find<TextView>(R.id.operatorTextView)
    val types = find<TextView>(R.id.networkTypeTextView)
    // The operator label changes only after the server's operator list for the map area has
    // arrived.
    waitFor("operators of the map area") { operator.text.toString() == "Northwind Mobile" }
    // Before any filter is applied, all non-5G types are shown.
    assertEquals("2G/3G/4G", types.text.toString())

    var dialog = openFilterDialog()
    val group = dialog.findViewById<RadioGroup>(R.id.networkRadioGroup)
    // The radio buttons follow the order of the server's operator list.
    assertEquals(listOf("Northwind Mobile", "Harbour Telecom", "Meridian Net"),
      (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
    // Hidden because setUp set the 5G flag to false.
    assertEquals(View.GONE, dialog.findViewById<View>(R.id.checkBox5g).visibility)

    // No type ticked: refused with a toast, and the dialog stays open.
    dialog.findViewById<CheckBox>(R.id.checkBox2g).performClick()
    // Clicking 2G and then 4G unticks both, and with 5G hidden no type is left.
    dialog.findViewById<CheckBox>(R.id.checkBox4g).performClick()
    dialog.findViewById<View>(R.id.closeIcon).performClick()
    idle()
    assertEquals(activity.getString(R.string.coverage_map_unselected_network_type_error), ShadowToast.getTextOfLatestToast())
    assertTrue(dialog.isShowing)

    // Ticking 4G again and choosing the second operator gives a valid filter, so closing the
    // dialog applies it.
    dialog.findViewById<CheckBox>(R.id.checkBox4g).performClick()
    (group.getChildAt(1) as RadioButton).performClick()
    dialog.findViewById<View>(R.id.closeIcon).performClick()
    idle()
    assertFalse(dialog.isShowing)
    assertEquals("Harbour Telecom", operator.text.toString())
    // The label lists only the ticked types.
    assertEquals("4G", types.text.toString())

    // getTile takes x 16, y 10 and zoom 5, which the request path carries as zoom/x/y; its query
    // repeats the type flags and the chosen operator's networkId.
    val tile = KoinJavaComponent.get(UrlTileProvider::class.java).getTile(16, 10, 5)!!
    assertTrue(lastServerRequest(),
      lastServerRequest().startsWith("GET /tiles/5/16/10.png?net2g3g=false&net4g=true&net5g=false&networkId=2&"))
    // Bytes 1 to 3 of any PNG file spell PNG, so this shows that the server sent an image back.
    assertEquals("PNG", String(tile.data!!, 1, 3))

    // The 5G flag is read when the dialog opens, so the reopened dialog shows the box.
    setConfig(fiveG = true)
    dialog = openFilterDialog()
    assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.checkBox5g).visibility)
  }

  @Test
  fun aRecreatedViewSetsUpItsNewMap() {
    openCoverageTab(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val fragment = activity.supportFragmentManager.findFragmentByTag("tab3")!!
    // Detaching and reattaching rebuilds the fragment's view, and with it a new map that must be
    // set up again.
    activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
    activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
    idle()
    // The zoom limits come from remote config in onMapReady.
    assertEquals(4f, map().minZoomLevel, 0f)
  }

  @Test
  fun citySearchMovesTheCamera() {
    openCoverageTab(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val searchButton = find<View>(R.id.locationSearchButton)
    // The search button is enabled only once the city list has loaded.
    waitFor("cities") { searchButton.isEnabled }
    searchButton.performClick()
    val search = find<SearchCardView>(R.id.locationSearchView)
    assertEquals(View.VISIBLE, search.visibility)
    val text = search.binding.autoCompleteTextView
    text.setText("manch")
    // The prefix manch yields exactly one suggestion.
    waitFor("suggestions") { text.adapter.count == 1 }
    // The item listener is called directly, with a throwaway ListView holding the adapter, in
    // place of a click on the dropdown.
    text.onItemClickListener.onItemClick(ListView(activity).apply { adapter = text.adapter }, null, 0, 0L)
    idle()
    val target = map().cameraPosition.target
    // The camera must land within 0.01 degrees of the chosen city.
    assertEquals(53.479, target.latitude, 0.01)
    assertEquals(-2.245, target.longitude, 0.01)
  }

  @Test
  fun locationCardsFollowPermissionsAndSettings() {
    openCoverageTab()
    // With no location permission, the tab shows the no-permission card.
    assertEquals(View.VISIBLE, find<View>(R.id.layoutNoPermissionCoverage).visibility)

    shadowOf(RuntimeEnvironment.getApplication())
      .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // Pausing and resuming makes the tab check the newly granted permissions again.
    controller.pause().resume()
    idle()
    assertEquals(View.GONE, find<View>(R.id.layoutNoPermissionCoverage).visibility)
    // Only fine and coarse location were granted, so the background-location card appears.
    assertEquals(View.VISIBLE, find<View>(R.id.backgroundLocationPermissionView).visibility)
    find<View>(R.id.learnHowButton).performClick()
    idle()
    val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
    assertTrue(sheet.isShowing)
    assertTrue(sheet.findViewById<TextView>(R.id.messageBackgroundLocation)!!.text.contains("all the time"))

    shadowOf(activity.getSystemService(android.location.LocationManager::class.java)).setLocationEnabled(false)
    // The broadcast tells the app that location settings changed; without it the disabled state
    // would not be seen.
    activity.sendBroadcast(Intent(android.location.LocationManager.PROVIDERS_CHANGED_ACTION))
    idle()
    assertEquals(View.VISIBLE, find<View>(R.id.layoutLocationDisabled).visibility)
  }
}
