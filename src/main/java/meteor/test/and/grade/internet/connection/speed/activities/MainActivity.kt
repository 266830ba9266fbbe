/*
 * Hosts four tab fragments in one container. Each is created the first time its tab is chosen and
 * then shown, while the others are hidden rather than removed, so they keep their state between
 * switches. Fragments register as MapEventListener through CoverageHost. Leaving the coverage tab
 * tells every listener to clear its map, and entering it asks them to add their tile overlay. The
 * selected index survives recreation in the saved state, and a details screen that returns
 * RESULT_FIRST_USER makes the results map reload its markers.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.coverage.ui.CoverageFragment
import app.fragment.base.MapEventListener
import app.host.CoverageHost
import app.search.common.BaseActivity
import app.speedtest.map.HistoryFragment
import app.speedtest.map.SpeedTestFragment
import app.speedtest.map.SpeedTestMapFragment
import com.google.android.material.tabs.TabLayout
import m.a.a.a.a.a.b.h.SpeedTestResultAdapter
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The main screen: speed test, history, results map and coverage map as tabs. It hands map events
 * to the fragments that registered for them.
 */
class MainActivity : BaseActivity(), CoverageHost, TabLayout.OnTabSelectedListener {
    /**
     * Listeners are called in registration order, and register skips duplicates.
     */
    private val mapEventListeners = ArrayList<MapEventListener>()
    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs = findViewById(R.id.mainTabs)
        for (title in TAB_TITLES) {
            // Tabs are added unselected (false), so no selection event fires before this activity
            // is attached as listener; the select call below then triggers onTabSelected.
            tabs.addTab(tabs.newTab().setText(title), false)
        }
        tabs.addOnTabSelectedListener(this)
        // A fresh start selects tab 0, and after recreation the saved index is used, e.g. 3 for
        // coverage. super.onCreate has already restored the tab fragments under their tags, so
        // showTab finds them instead of adding duplicates.
        tabs.getTabAt(savedInstanceState?.getInt(KEY_TAB) ?: 0)!!.select()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, tabs.selectedTabPosition)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        showTab(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        if (tab.position == COVERAGE_TAB) {
            mapEventListeners.forEach { it.clearMap() }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    /** Shows one tab's fragment, made on first use, and hides the others. */
    private fun showTab(index: Int) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Every other tab fragment that already exists is hidden; tabs never opened have no
        // fragment under their tag and are skipped.
        for (i in TAB_TITLES.indices) {
            val fragment = fragmentManager.findFragmentByTag(TAB_TAG + i)
            if (fragment != null && i != index) {
                transaction.hide(fragment)
            }
        }
        val current = fragmentManager.findFragmentByTag(TAB_TAG + index)
        if (current == null) {
            // The tag, "tab" plus the index (e.g. "tab2" for the results map), is how later calls
            // find this fragment again.
            transaction.add(R.id.mainContainer, newTabFragment(index), TAB_TAG + index)
        } else {
            transaction.show(current)
        }
        // commitNow runs the transaction before returning instead of scheduling it for later.
        transaction.commitNow()
        if (index == COVERAGE_TAB) {
            // Posted, so that the coverage map, asked for as its view was made, is ready first.
            tabs.post { mapEventListeners.forEach { it.addTileOverlay() } }
        }
    }

    /**
     * Index 3, and any index not listed, gives the coverage fragment.
     */
    private fun newTabFragment(index: Int): Fragment = when (index) {
        0 -> SpeedTestFragment()
        1 -> HistoryFragment()
        2 -> SpeedTestMapFragment()
        else -> CoverageFragment()
    }

    /**
     * Fragments call this through CoverageHost; a listener registered twice is kept once.
     */
    override fun register(listener: MapEventListener) {
        if (!mapEventListeners.contains(listener)) {
            mapEventListeners.add(listener)
        }
    }

    override fun onFragmentViewCreated(fragment: Fragment) {
        // Any fragment that finishes making its view resumes a postponed enter transition.
        supportStartPostponedEnterTransition()
    }

    /** A renamed test (RESULT_FIRST_USER from the details screen) is shown anew on the results map. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cast is nullable, so nothing is reloaded if the results map tab was never opened.
        if (requestCode == SpeedTestResultAdapter.DETAILS_REQUEST && resultCode == RESULT_FIRST_USER) {
            (supportFragmentManager.findFragmentByTag(TAB_TAG + MAP_TAB) as SpeedTestMapFragment?)?.reloadMarkers()
        }
    }

    companion object {
        /**
         * TAB_TAG and KEY_TAB have the same value but different uses: one prefixes fragment tags,
         * the other keys the saved bundle entry.
         */
        private const val TAB_TAG = "tab"
        private const val KEY_TAB = "tab"
        private const val MAP_TAB = 2
        private const val COVERAGE_TAB = 3
        /**
         * This order fixes the tab indices that MAP_TAB, COVERAGE_TAB and newTabFragment rely on.
         */
        private val TAB_TITLES = intArrayOf(R.string.tab_speed_test, R.string.tab_history, R.string.tab_results_map, R.string.tab_coverage)
    }
}
