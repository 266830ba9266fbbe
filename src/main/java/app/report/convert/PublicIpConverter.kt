package app.report.convert

import app.result.mapping.Converter
import app.sdk.core.report.job.result.IpInfo
import com.google.android.material.R
import java.util.HashMap

class PublicIpConverter : Converter {
    /**
     * Input must be an IpInfo; anything else fails the cast with ClassCastException.
     */
    override fun convert(input: Any): Any {
        val result = input as IpInfo
        return HashMap<String, Any?>().apply {
            R.style.T(this, "PUBLIC_IP", result.publicIp)
            R.style.T(this, "LOCAL_IPS", result.localIps)
        }
    }
}
