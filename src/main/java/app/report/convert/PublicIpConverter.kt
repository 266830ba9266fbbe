/*
 * Copies the public IP and the local IP list of an IpInfo into a HashMap, passing both through
 * JsonValues.putIfNotNull under fixed keys.
 */
package app.report.convert

import app.result.mapping.Converter
import app.report.IpInfo
import app.util.JsonValues
import java.util.HashMap

class PublicIpConverter : Converter<Any?, Map<String, Any?>> {
    override fun convert(input: Any): Any {
        val result = input as IpInfo
        return HashMap<String, Any?>().apply {
            JsonValues.putIfNotNull(this, "PUBLIC_IP", result.publicIp)
            JsonValues.putIfNotNull(this, "LOCAL_IPS", result.localIps)
        }
    }
}
