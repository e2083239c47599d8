/*
 * Answers two yes/no questions: whether an active network is connected, and whether Google Play
 * services report success. The static methods forward to the companion, and both Play services
 * names run the same check.
 */
package com.ixtevik.mobponto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;

public final class NetworkUtils {
    public static final NetworkUtils.NetworkUtilsCompanion companion = new NetworkUtils.NetworkUtilsCompanion();
    public static boolean isNetworkAvailable(Context context) { return companion.isNetworkAvailable(context); }
    public static boolean isPlayServicesAvailable(Context context) { return companion.isPlayServicesAvailable(context); }
    public static boolean isGooglePlayServicesAvailable(Context context) { return companion.isPlayServicesAvailable(context); }

    public static final class NetworkUtilsCompanion {

        public final boolean isNetworkAvailable(Context context) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. A missing or unexpected
            // service object is turned into null below, so the method returns false instead of
            // throwing.
            Object systemService = context.getSystemService("connectivity");
            if (!(systemService instanceof ConnectivityManager)) {
                systemService = null;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)systemService;
            // getActiveNetworkInfo is null when there is no default network, which also yields
            // false.
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            return networkInfo != null && networkInfo.isConnected();
        }

        public final boolean isPlayServicesAvailable(Context context) {
            int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Any other status, such as a required update or a disabled service, counts as
            // unavailable.
            return status == ConnectionResult.SUCCESS;
        }

        public final boolean isGooglePlayServicesAvailable(Context context) { return isPlayServicesAvailable(context); }

        private NetworkUtilsCompanion() {
        }

    }
}
