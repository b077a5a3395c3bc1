/*
 * Reads the active network from ConnectivityManager to report whether it is connected or to name
 * it. getConnectName maps the transport type and, for mobile, the radio subtype onto a generation
 * label. Both public methods treat a null context, a missing service or a query that throws as no
 * connection.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class AppCompatNetUtil {

    /**
     * False for a null context, a refused query, no active network, or one that is not yet
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的名称：wifi、2g、3g、4g、5g、mobile（未知制式的移动网络）、ethernet，
     * 其他连接为other，没有连接时为none
     */
    public static String getConnectName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is still connecting is reported as "none" as well.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile connections look at the subtype; wifi and ethernet are named by type
                // alone.
                return getMobileName(info.getSubtype());
            default:
                return "other";
        }
    }

    /**
     * Groups TelephonyManager network-type codes by generation; any code not listed,
     * NETWORK_TYPE_UNKNOWN included, falls to "mobile".
     */
    private static String getMobileName(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE under "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            // Without ACCESS_NETWORK_STATE the query throws; treat that as no connection.
            return null;
        }
    }
}
