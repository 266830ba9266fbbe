/*
 * detect parses the host and then blocks on a DNS lookup. A URL with no host gives (null, null),
 * and a failed lookup gives (host, null).
 */
package sdk.core.lib.data.network

import android.net.Uri
import java.net.InetAddress
import java.net.UnknownHostException

/** Resolves the host of a URL and that host's IP address; either is null when it can't be had. */
class IpHostDetector {
    fun detect(url: String): Pair<String?, String?> {
        val host = Uri.parse(url).host ?: return null to null
        val ip = try {
            InetAddress.getByName(host).hostAddress
        } catch (e: UnknownHostException) {
            null
        }
        return host to ip
    }
}
