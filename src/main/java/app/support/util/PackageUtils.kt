package app.support.util

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat

object PackageUtils {
    fun getLongVersionCode(info: PackageInfo): Long = PackageInfoCompat.getLongVersionCode(info)
}
