/*
 * Caches one instance holding the first context passed and answers, through ConnectivityManager,
 * whether an active network is connected and usable.
 */
package com.veltetia.stylephoto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {

    private static NetworkChecker instance = null;
    private Context context = null;

    private NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the cached instance and ignore their context argument.
     */
    public static NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    // Check for network availability
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        // With no active network the info is null; otherwise it returns true only when the network
        // is both connected and available.
        if (activeNetworkInfo == null) {
            return false;
        } else if (activeNetworkInfo.isConnected() == false) {
            return false;
        } else if (activeNetworkInfo.isAvailable() == false) {
            return false;
        } else {
            return true;
        }
    }
}
