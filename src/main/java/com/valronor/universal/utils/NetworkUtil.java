/*
 * Maps the active network into the app's NetworkType. First it checks whether any network is
 * connected at all, then it branches on the transport type, and for cellular it branches again on
 * the radio subtype to pick a generation. NetStateChangeReceiver uses the result to tell connected
 * from not connected and to pass the type on to observers.
 */
package com.valronor.universal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valronor.universal.model.NetworkType;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * The type of the active network, or NETWORK_NO when none is connected.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null guard on the manager means a missing service reads as no network instead of
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // An active network that is still connecting, not connected, also counts as NETWORK_NO.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // For cellular, the transport type alone does not give a generation, so the radio
                // subtype decides it.
                return getMobileType(info.getSubtype());
            // Any other transport, such as Bluetooth tethering, is reported as connected but of
            // unknown type.
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    /**
     * Groups each radio subtype into a generation. For example, HSPAP gives 3G, LTE gives 4G and
     * NR gives 5G. IWLAN, cellular calling carried over Wi-Fi, is grouped with 4G. Any subtype not
     * listed, including TelephonyManager.NETWORK_TYPE_UNKNOWN, gives NETWORK_UNKNOWN.
     */
    private static NetworkType getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_5G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
