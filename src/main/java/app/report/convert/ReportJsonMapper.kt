/*
 * Builds the upload JSON for a batch of job results as one string with installation and reports
 * keys. map casts its input to a list and calls the two builders in order. buildInstallation
 * gathers device, SIM, permission, location, task and package facts into a DeviceInfo, which
 * deviceInstallationInfoMapper turns into a JSONObject. buildReports groups the entries by taskId
 * and picks a converter for each entry by its runtime type. It merges the converted field maps
 * into flat, key-sorted report objects. buildInstallation also writes the looked-up Play Services
 * version back onto appPackageInfo.
 */
package app.report.convert

import android.content.pm.PackageManager
import android.os.Build
import app.installation.DeviceInstallationFactory
import app.report.AppInfo
import app.report.ConfigInfo
import app.data.model.CoreResultItem
import app.report.DownloadSpeedResult
import app.report.IpInfo
import app.report.LatencyInfo
import app.report.ResultGroup
import app.report.SpeedInfo
import app.report.TracerouteResult
import app.report.UdpResult
import app.report.UploadResult
import app.report.VideoResult
import app.result.device.DeviceInfo
import app.task.job.JobResultEntry
import app.result.mapping.Converter
import androidx.core.content.pm.PackageInfoCompat
import app.util.JsonValues
import org.json.JSONArray
import org.json.JSONObject
import java.security.NoSuchAlgorithmException
import kotlin.text.Charsets

/**
 * Each converter field handles one result type and returns a flat key-to-value map, except
 * deviceInstallationInfoMapper, which returns a JSONObject; deviceInstallationFactory supplies
 * permissions, telephony, location, task config and package info for the installation block.
 */
class ReportJsonMapper(
    val speedResultMapper: Converter<SpeedInfo?,                 Map<String, Any?>>,
    val downloadSpeedResultMapper: Converter<DownloadSpeedResult?, Map<String, Any?>>,
    val uploadSpeedResultMapper: Converter<UploadResult?,        Map<String, Any?>>,
    val latencySpeedResultMapper: Converter<LatencyInfo?,        Map<String, Any?>>,
    val videoSpeedResultMapper: Converter<VideoResult.VideoSpeedResult?, Map<String, Any?>>,
    val coreResultItemMapper: Converter<CoreResultItem?,         Map<String, Any?>>,
    val dailyResultMapper: Converter<AppInfo?,                   Map<String, Any?>>,
    val udpResultMapper: Converter<UdpResult?,                   Map<String, Any?>>,
    val publicIpResultUploadMapper: Converter<IpInfo?,           Map<String, Any?>>,
    val deviceInstallationInfoMapper: Converter<DeviceInfo?,     JSONObject>,
    val deviceInstallationFactory: DeviceInstallationFactory,
    val reflectionResultUploadMapper: Converter<ConfigInfo?,     Map<String, Any?>>,
    val tracerouteResultUploadMapper: Converter<TracerouteResult?,Map<String, Any?>>
) : Converter<Any?,Any?> {
    /**
     * Returns the JSON as a String, not a JSONObject. The input must be a List or the cast throws
     * before the try is reached; element types are not checked by the cast, since generics are
     * erased.
     */
    override fun map(input: Any?): Any {

        val results: List<JobResultEntry> = input as List<JobResultEntry>
        var root = JSONObject()
        try {
            // Installation is built first, so if it throws, the returned string is just an empty
            // object.
            var installation = buildInstallation()
            root.put("installation", installation)

            var reports = JSONArray()
            // reports is attached to root only after buildReports returns, so a failure inside it
            // leaves installation alone in the output.
            buildReports(reports, results)
            root.put("reports", reports)
        } catch (e: Exception) {
            // 실패하면 그때까지 채운 내용만 반환한다.
        }
        return root.toString()
    }

    /**
     * Entries are grouped by taskId, and each task yields one report per index of its largest
     * ResultGroup. Plain entries of a task are merged into each of those reports, and a group's
     * i-th result into the i-th, where the group has one. For example, a ResultGroup of 3 plus a
     * plain SpeedInfo gives 3 reports, each holding the SpeedInfo fields and the group's i-th result.
     */
    fun buildReports(array: JSONArray, resultList: List<JobResultEntry>) {
        // A HashMap does not keep insertion order, so reports of different tasks come out in hash
        // order rather than input order, while each task's entries keep their input order.
        val entriesByTask = HashMap<Long,ArrayList<JobResultEntry>>()
        resultList.forEach{
            val tempList = entriesByTask[it.taskId] ?: arrayListOf()
            tempList.add(it)
            entriesByTask[it.taskId] = tempList
        }

        val resultMap = HashMap<Long,ArrayList<ReportData>>()
        entriesByTask.keys.forEach{taskId ->
            //테스트 별로 반복
            //리포트 수를 찾는다. ResultGroup이면 포함된 결과 수, 아니면 1
            val count = entriesByTask[taskId]?.maxOf {
                // Every list holds at least one entry, so maxOf always has elements; a ResultGroup
                // with no results counts 0, so a task whose only entries are empty groups yields
                // no report, while an empty group next to a plain entry still gives one.
                if(it is ResultGroup)
                    it.results.size
                else
                    1
            } ?:0

            // Example: entries [group of 2, SpeedInfo, group of 3] give count 3; report index 2
            // gets the SpeedInfo fields and the larger group's third result, and nothing from the
            // group of 2.
            for(reportIndex in 0..<count){   //test수에 따라서 다수의 report(reportEntry)를 만든다.
                // reportFields is fresh for each report index, so fields never carry over between
                // reports; within one report a later entry overwrites an earlier one on a shared
                // key, since putAll replaces.
                val reportFields = HashMap<String,Any?>()
                //세분화된 결과별로 반복
                entriesByTask[taskId]?.forEach{ resultItem->
                    //ResultGroup은 reportIndex 번째 결과를 처리한다.
                    // A group with fewer results than reportIndex + 1 adds nothing to this report.
                    val item = if (resultItem is ResultGroup) resultItem.results.getOrNull(reportIndex) ?: return@forEach else resultItem
                    // An item of any type not listed adds no fields but still sets NAME below.
                    val data:Map<String,Any?> = when (item) {  //it 결과에 따라서 분기한다. 동일 테스트별로 정리된 결과임
                        is CoreResultItem -> coreResultItemMapper.map(item)
                        is SpeedInfo -> speedResultMapper.map(item)
                        is AppInfo -> dailyResultMapper.map(item)
                        is UdpResult -> udpResultMapper.map(item)
                        is LatencyInfo -> latencySpeedResultMapper.map(item)
                        is DownloadSpeedResult -> downloadSpeedResultMapper.map(item)
                        is UploadResult -> uploadSpeedResultMapper.map(item)
                        is VideoResult.VideoSpeedResult -> videoSpeedResultMapper.map(item)
                        is IpInfo -> publicIpResultUploadMapper.map(item)
                        is ConfigInfo -> reflectionResultUploadMapper.map(item)
                        is TracerouteResult -> tracerouteResultUploadMapper.map(item)
                        else -> mapOf()
                    }

                    reportFields.putAll(data)
                    // NAME is rewritten for every entry processed, so the report ends with the
                    // taskName of the last entry that reached this line.
                    reportFields["NAME"] = item.taskName
                }
                //reportEntry를 reportMap에 추가한다.
                if(resultMap[taskId]==null)
                    resultMap[taskId] = arrayListOf()
                // Keys are sorted alphabetically and copied into a LinkedHashMap, which keeps that
                // order; each value goes through JsonValues.putIfNotNull rather than a plain put.
                val keys = reportFields.keys.toList().sorted()
                val result = LinkedHashMap<String, Any?>()
                keys.forEach { key ->
                    JsonValues.putIfNotNull(result, key, reportFields[key])
                }
                // LinkedHashMap extends HashMap, so it fits ReportData's HashMap parameter and
                // keeps the sorted key order.
                resultMap[taskId]?.add(ReportData(result))
            }
        }

        //각 results를 Json으로 작성한다.
        resultMap.keys.forEach{
            // Reports are appended task by task in resultMap key order, and within a task in
            // reportIndex order.
            resultMap[it]?.forEach{ reportData ->
                array.put(JSONObject(reportData.data.toMap()))
            }
        }

    }

    fun buildInstallation(): JSONObject {
        val hasReadPhoneStatePermission = deviceInstallationFactory.permissionChecker.hasPhoneStatePermission()
        val hasFineLocationPermission = deviceInstallationFactory.permissionChecker.hasFineLocationPermission()
        val hasCoarseLocationPermission = deviceInstallationFactory.permissionChecker.hasCoarseLocationPermission()
        val hasBackgroundLocationPermission = deviceInstallationFactory.permissionChecker.hasBackgroundLocationPermission()
        // Each flag is true when the task repository holds a task with that name, for core, speeds
        // and speeds_wifi.
        val coreTaskEnabled = deviceInstallationFactory.taskRepository.hasTask("core")
        val speedsTaskEnabled = deviceInstallationFactory.taskRepository.hasTask("speeds")
        val speedsWifiTaskEnabled = deviceInstallationFactory.taskRepository.hasTask("speeds_wifi")
        val telephony = deviceInstallationFactory.telephony
        val subscriptionDescription = telephony.subscriptions.describe(deviceInstallationFactory.subscriptionIndex)

        // IMEI를 해시한다. 알고리즘이 없으면 대체 인코딩을 사용한다.
        val hashGenerator = deviceInstallationFactory.hashGenerator
        // Null when telephony has no IMEI; then neither the digest nor the fallback runs.
        val imeiHash = telephony.imei()?.let { imei ->
            val bytes = imei.toByteArray(Charsets.UTF_8)
            try {
                val digest = hashGenerator.messageDigest()
                digest.update(bytes)
                val builder = StringBuilder()
                for (b in digest.digest()) {
                    // Masking turns the signed byte into 0..255, so that -1 gives "ff" rather than
                    // "ffffffff"; two digits each, so that 10 gives "0a".
                    builder.append(String.format("%02x", b.toInt() and 0xff))
                }
                // The hex string has two characters per digest byte, so a 32-byte digest gives 64
                // characters.
                builder.toString()
            } catch (e: NoSuchAlgorithmException) {
                hashGenerator.logger.error("NoSuchAlgorithmException : $e")
                hashGenerator.fallbackEncoder.encode("", bytes)
            }
        }

        // Both coordinates are null unless the last location has coordinates; lastLocation is
        // called again for each check and each read.
        val latitude = if (deviceInstallationFactory.locationRepository.lastLocation().hasCoordinates()) deviceInstallationFactory.locationRepository.lastLocation().latitude else null
        val longitude = if (deviceInstallationFactory.locationRepository.lastLocation().hasCoordinates()) deviceInstallationFactory.locationRepository.lastLocation().longitude else null
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        // Read only on Android Q and later, and null there too when no TelephonyManager is
        // available.
        val manufacturerCode = if (telephony.sdkChecker.isAtLeastQ()) telephony.telephonyManager?.manufacturerCode else null
        val appVersionCode = deviceInstallationFactory.appPackageInfo.versionCode().toString()
        val simOperator = telephony.simOperator()
        val simOperatorName = telephony.simOperatorName()
        val simCountryIso = telephony.simCountryIso()
        // Wall-clock milliseconds at build time, as a decimal string.
        val time = System.currentTimeMillis().toString()
        // Falls back to an empty string when no installation is stored.
        val installationId = deviceInstallationFactory.installationRepository.installation()?.id ?: ""
        val sdkVersion = deviceInstallationFactory.sdkInfo.version()
        val buildInfo = deviceInstallationFactory.buildInfo
        // Q and later always give unknown; before O the Build.SERIAL field is read directly; on O
        // up to P Build.getSerial is called only with phone-state permission, so API 27 without it
        // gives unknown.
        val serial = when (buildInfo.sdkChecker.isAtLeastQ()) {
            true -> "unknown"
            else -> when (buildInfo.sdkChecker.isAtLeastO()) {
                false -> Build.SERIAL
                true -> when (buildInfo.permissionChecker.hasPhoneStatePermission()) {
                    true -> Build.getSerial()
                    else -> "unknown"
                }
            }
        }
        // On Q and later the code comes from TelephonyManager, or null without one; earlier it is
        // cut from the IMEI, where an IMEI shorter than 8 characters is used whole so substring
        // stays in range, and a null IMEI gives null.
        val typeAllocationCode = if (telephony.sdkChecker.isAtLeastQ()) {
            telephony.telephonyManager?.typeAllocationCode
        } else {
            // TAC는 IMEI의 앞 8자리이다.
            telephony.imei()?.let { if (it.length >= 8) it.substring(0, 8) else it }
        }
        val configId = deviceInstallationFactory.taskRepository.config().id.toString()
        val appVersionName = deviceInstallationFactory.appPackageInfo.versionName()
        val targetSdkVersion = deviceInstallationFactory.appPackageInfo.targetSdkVersion().toString()

        // Play Services 버전이 -1이면 조회해서 저장한다.
        val appPackageInfo = deviceInstallationFactory.appPackageInfo
        // -1 marks a version not yet looked up; when Play Services is missing the lookup stores -1
        // again, so the lookup is retried on every call.
        if (appPackageInfo.playServicesVersionCode == -1L) {
            var versionCode = -1L
            try {
                versionCode = PackageInfoCompat.getLongVersionCode(appPackageInfo.context.packageManager.getPackageInfo("com.google.android.gms", 0))
            } catch (e: PackageManager.NameNotFoundException) {
                // Play Services가 설치되어 있지 않다.
            }
            appPackageInfo.playServicesVersionCode = versionCode
        }
        // getLongVersionCode puts versionCodeMajor in the high 32 bits, and toInt keeps only the
        // low 32 bits, the plain versionCode.
        val playServicesVersion = appPackageInfo.playServicesVersionCode.toInt()
        val networkOperatorName = telephony.telephonyManager?.networkOperatorName
        val networkOperator = telephony.networkOperator()
        // Stays -1 below Android M or without a TelephonyManager.
        var phoneCount = -1
        if (telephony.sdkChecker.isAtLeastM()) {
            val telephonyManager = telephony.telephonyManager
            if (telephonyManager != null) {
                phoneCount = telephonyManager.phoneCount
            }
        }
        // These four Build fields exist only from Android S, so older devices report null for
        // each.
        val socManufacturer = if (buildInfo.sdkChecker.isAtLeastS()) Build.SOC_MANUFACTURER else null
        val socModel = if (buildInfo.sdkChecker.isAtLeastS()) Build.SOC_MODEL else null
        val sku = if (buildInfo.sdkChecker.isAtLeastS()) Build.SKU else null
        val odmSku = if (buildInfo.sdkChecker.isAtLeastS()) Build.ODM_SKU else null
        val tags = Build.TAGS

        // Arguments are positional, so their order must match DeviceInfo's constructor; many
        // neighbours are Strings or Booleans, so a swap would still compile.
        val deviceInfo = DeviceInfo(
            model,
            manufacturer,
            manufacturerCode,
            appVersionCode,
            simOperator,
            simOperatorName,
            simCountryIso,
            time,
            installationId,
            imeiHash,
            sdkVersion,
            serial,
            typeAllocationCode,
            configId,
            appVersionName,
            targetSdkVersion,
            hasReadPhoneStatePermission,
            hasFineLocationPermission,
            hasCoarseLocationPermission,
            hasBackgroundLocationPermission,
            coreTaskEnabled,
            speedsTaskEnabled,
            speedsWifiTaskEnabled,
            subscriptionDescription,
            playServicesVersion,
            latitude,
            longitude,
            networkOperatorName,
            networkOperator,
            phoneCount,
            4,
            socManufacturer,
            socModel,
            sku,
            odmSku,
            tags
        )
        // The resulting JSONObject becomes the installation value in map.
        return deviceInstallationInfoMapper.map(deviceInfo)
    }
    /**
     * Holds one report's fields; buildReports passes a LinkedHashMap, so iterating data yields the
     * keys in sorted order.
     */
    class ReportData(val data:HashMap<String,Any?> = HashMap<String,Any?>())
}
