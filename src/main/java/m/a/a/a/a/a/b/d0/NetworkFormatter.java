/*
 * Builds the label for the current connection from a NetworkUiState. Wi-Fi shows its SSID, mobile
 * shows the carrier followed by the generation, and any other type shows the no-network string.
 * Null or empty names fall back to generic string resources.
 */
package m.a.a.a.a.a.b.d0;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.network.state.NetworkType;
import app.network.state.NetworkUiState;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The label of a connection: the Wi-Fi's name, or the carrier and the mobile generation.
 */
public final class NetworkFormatter {

    private NetworkFormatter() {
    }

    public static String format(Context context, NetworkUiState state) {
        if (state.type == NetworkType.WIFI) {
            return state.ssid == null || state.ssid.isEmpty()
                    ? context.getString(R.string.network_wifi) : state.ssid;
        }
        if (state.type == NetworkType.MOBILE) {
            String carrier = state.carrierName == null || state.carrierName.isEmpty()
                    ? context.getString(R.string.network_mobile) : state.carrierName;
            String generation = generation(state.networkSubtype);
            // An unknown subtype adds no suffix. A carrier on LTE reads as the carrier's name plus
            // " 4G"; on an unknown type it is just the carrier's name.
            return generation == null ? carrier : carrier + " " + generation;
        }
        return context.getString(R.string.network_none);
    }

    private static String generation(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case -1:
                return null;
            // Any subtype not listed, such as UMTS or HSPA, counts as 3G. Types this switch does
            // not name also show 3G.
            default:
                return "3G";
        }
    }
}
