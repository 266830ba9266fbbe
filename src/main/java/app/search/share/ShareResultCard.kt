/*
 * Builds a shareable summary card for one speed test result by inflating a layout into a parent
 * view and filling it, all inside the constructor. The init block copies speeds, colours,
 * performance levels and the top rating thresholds from the result row. It parses the row's
 * tested-apps JSON into TestedApp objects, then binds three gauge circles, a header, a subtitle
 * and an app grid. Speeds are held in Kbps, and bindSpeedCircle rescales each one to Kbps, Mbps or
 * Gbps together with its gauge maximum. width and height only mirror the public measuredWidth and
 * measuredHeight fields.
 */
package app.search.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.speedtest.model.SpeedTestResultRow
import app.speedtest.model.ratings.PerformanceLevel
import app.search.apps.TestedApp
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import org.json.JSONArray
import org.json.JSONObject

class ShareResultCard(
    val context: Context,
    parentView: ViewGroup,
    speedTestResultRow: SpeedTestResultRow
) {
    /**
     * Starts at zero, so width and height read zero until other code assigns these fields.
     */
    var measuredWidth: Int = 0
    var measuredHeight: Int = 0
    val width: Int get() = measuredWidth
    val height: Int get() = measuredHeight

    private val networkName: String

    private val downloadSpeed: Long // Kbps
    private val uploadSpeed: Long // Kbps
    private val ping: Long
    private val downloadColor: Int
    private val uploadColor: Int
    private val pingColor: Int
    private val downloadMaxMbps: Float
    private val uploadMaxMbps: Float
    private val date: Long
    private val downloadPerformance: PerformanceLevel
    private val uploadPerformance: PerformanceLevel
    private val pingPerformance: PerformanceLevel
    /**
     * Locale.US keeps English month abbreviations and AM/PM markers whatever the device locale is.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy h:mm a", Locale.US)
    private val testedApps: MutableList<TestedApp> = mutableListOf()

    // Layout for the share information
    val shareLayout: View

    // Download views
    private val downloadCircle: Circle
    private val downloadLabel: CircularTextView

    // Upload views
    private val uploadCircle: Circle
    private val uploadLabel: CircularTextView

    // Ping views
    private val pingCircle: Circle
    private val pingLabel: CircularTextView

    init {
        // Results info
        networkName = speedTestResultRow.speedTestResult.name
        downloadSpeed = speedTestResultRow.speedTestResult.speedDownload
        uploadSpeed = speedTestResultRow.speedTestResult.speedUpload
        ping = speedTestResultRow.speedTestResult.ping
        downloadColor = speedTestResultRow.downloadColor
        uploadColor = speedTestResultRow.uploadColor
        pingColor = speedTestResultRow.pingColor
        // The AWESOME threshold is divided by 1000 to turn Kbps into Mbps, and becomes the gauge's
        // full scale. For example, 50000 becomes 50 Mbps.
        downloadMaxMbps = speedTestResultRow.testRating.getThreshold(PerformanceLevel.AWESOME).minDownloadSpeed / 1000f
        uploadMaxMbps = speedTestResultRow.testRating.getThreshold(PerformanceLevel.AWESOME).minUploadSpeed / 1000f
        date = speedTestResultRow.speedTestResult.timeStamp

        // Performances
        downloadPerformance = speedTestResultRow.downloadPerformance
        uploadPerformance = speedTestResultRow.uploadPerformance
        pingPerformance = speedTestResultRow.pingPerformance

        // Inflate the share layout into the parent
        shareLayout = LayoutInflater.from(context).inflate(R.layout.layout_share, parentView, true)

        // Set the tested apps
        speedTestResultRow.speedTestResult.testedApps?.let {
            // A missing "apps" key throws JSONException and a value of the wrong type throws
            // ClassCastException, so the whole constructor fails.
            val data = JSONObject(it)
            // Parse the tested app information from the JSON Blob
            val apps = data["apps"] as JSONArray
            val numApps = apps.length()
            if (numApps > 0) {
                for (i in 0 until numApps) {
                    val app = apps.getJSONObject(i)
                    val name = app["name"] as String
                    val iconPath = app["icon_path"] as String
                    // valueOf throws IllegalArgumentException for any name that is not a
                    // PerformanceLevel constant.
                    val performance = PerformanceLevel.valueOf(app["performance"] as String)
                    testedApps.add(
                        TestedApp(
                            name = name,
                            iconPath = iconPath,
                            performance = performance
                        )
                    )
                }
            }
        }

        // Listen for layout passes of the share layout
        shareLayout.viewTreeObserver.addOnGlobalLayoutListener(ShareLayoutListener(this))

        // Set the speeds and performance
        downloadCircle = shareLayout.findViewById(R.id.cDownload)
        downloadCircle.setColor(downloadColor)
        downloadLabel = shareLayout.findViewById(R.id.ctvDownload)
        downloadLabel.setPerformance(downloadPerformance)

        uploadCircle = shareLayout.findViewById(R.id.cUpload)
        uploadCircle.setColor(uploadColor)
        uploadLabel = shareLayout.findViewById(R.id.ctvUpload)
        uploadLabel.setPerformance(uploadPerformance)

        pingCircle = shareLayout.findViewById(R.id.cPing)
        pingCircle.setColor(pingColor)
        pingLabel = shareLayout.findViewById(R.id.ctvPing)
        pingLabel.setPerformance(pingPerformance)

        // Update the circles to the proper values and units
        bindSpeedCircle(downloadCircle, downloadMaxMbps, downloadSpeed)
        bindSpeedCircle(uploadCircle, uploadMaxMbps, uploadSpeed)
        // Ping gets its raw value with no unit scaling or maximum set here.
        pingCircle.setValue(ping.toFloat())

        // Set the header
        val header = shareLayout.findViewById<TextView>(R.id.share_header_text)
        // The localized string acts as a format pattern that takes the network name.
        header.text = String.format(context.getText(R.string.share_network_name).toString(), networkName)

        // Set the subtitle
        val numApps = testedApps.size
        val dateString = dateFormat.format(Date(date))
        val subtitle = shareLayout.findViewById<TextView>(R.id.tested_with_x_apps_header)
        subtitle.text = String.format(context.getText(R.string.share_date_apps).toString(), numApps, dateString)

        // Bind the tested apps
        bindTestedApps()
    }

    @JvmField val contentView: View = shareLayout

    /**
     * This method will bind the apps we tested with
     */
    private fun bindTestedApps() {
        // Holds every app unless there are more than six, in which case it is cut to a view of the
        // first five.
        var appsInfo: MutableList<TestedApp> = testedApps
        // Pick the app slots to fill for the number of tested apps
        val appViewIds: List<Int> = when (testedApps.size) {
            0 -> return
            // Too few apps to show
            1, 2 -> return
            3 -> listOf(R.id.app2, R.id.app3, R.id.app5)
            4 -> listOf(R.id.app2, R.id.app3, R.id.app4, R.id.app5)
            5 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5)
            6 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
            // Only the first 5 apps are shown
            else -> {
                // Eight apps, for example, give five entries, so slots app1 to app5 are filled and
                // app6 keeps its current visibility.
                appsInfo = testedApps.subList(0, 5)
                listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
            }
        }

        val testedAppsGroup = shareLayout.findViewById<Group>(R.id.testedAppsGroup)
        // This runs only when at least three apps are shown.
        testedAppsGroup.visibility = View.VISIBLE

        // Set the icon and performance for every app slot in the grid
        for ((index, appShown) in appsInfo.withIndex()) {
            // The drawable is looked up by the name in iconPath. getIdentifier yields 0 when no
            // match is found, and the elvis gives 0 when resources is null.
            val iconId =
                context.resources?.getIdentifier(appShown.iconPath, "drawable", context.packageName) ?: 0
            // The index stays in range because appsInfo never has more entries than appViewIds.
            val item = shareLayout.findViewById<ConstraintLayout>(appViewIds[index])
            item.visibility = View.VISIBLE

            val icon = item.findViewById<ImageView>(R.id.ivAppLogo)
            icon?.setImageResource(iconId)

            val performance = item.findViewById<ImageView>(R.id.ivAppPerformance)
            performance?.setImageResource(
                when (appShown.performance) {
                    PerformanceLevel.ROCKET -> R.drawable.shape_circle_rocket
                    PerformanceLevel.AWESOME -> R.drawable.shape_circle_awesome
                    PerformanceLevel.VERY_GOOD -> R.drawable.shape_circle_very_good
                    PerformanceLevel.OK -> R.drawable.shape_circle_ok
                    PerformanceLevel.POOR -> R.drawable.shape_circle_poor
                }
            )
        }
    }

    /**
     * Method to set the speed, max speed, and unit of the circle based on the speed that was tested.
     */
    private fun bindSpeedCircle(circle: Circle, maxMbps: Float, speed: Long) {
        // Converting once means all the range checks below compare floats.
        val speedToCompare = speed.toFloat()

        // Below 1 Mbps the gauge shows whole Kbps, so the maximum is scaled back to Kbps. For
        // example, 750 Kbps against a 50 Mbps threshold gives a value of 750 and a maximum of
        // 50000.
        if (speedToCompare < 1000) { // 1000 Kbps = 1 Mbps
            circle.numberFormat = DecimalFormat.getIntegerInstance(Locale.US)
            circle.setMaxValue(maxMbps * 1000f)
            circle.setUnit(circle.context.getString(R.string.kbps))
            circle.setValue(speed.toFloat())
        } else if (speedToCompare < 1000 * 1000L) {
            val mbps = speed / 1000f
            if (mbps >= 100) circle.applyLargeValueFormat() else circle.applySmallValueFormat()
            circle.setMaxValue(maxMbps)
            circle.setUnit(circle.context.getString(R.string.mbps))
            circle.setValue(mbps)
        } else {
            // Here 2500000 Kbps becomes 2.5 Gbps, and a 50 Mbps maximum becomes 0.05. In that case
            // the value lies past the maximum.
            val gbps = speed / (1000f * 1000f)
            if (gbps >= 100) circle.applyLargeValueFormat() else circle.applySmallValueFormat()
            circle.setMaxValue(maxMbps / 1000f)
            circle.setUnit(circle.context.getString(R.string.gbps))
            circle.setValue(gbps)
        }
    }
}
