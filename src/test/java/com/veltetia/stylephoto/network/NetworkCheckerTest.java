/*
 * Checks NetworkChecker.isNetworkAvailable against Robolectric's shadow ConnectivityManager. It
 * must return true with the default connected network, false once the active network reports
 * DISCONNECTED, and false when there is no active network. The same checker instance sees each
 * change, so it must read the current state on every call.
 */
package com.veltetia.stylephoto.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.veltetia.stylephoto.TestContexts;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckerTest {

    @Test
    public void availableOnlyWithAConnectedActiveNetwork() throws Exception {
        // fresh() clears the cached checker so it binds to this test's application.
        Context context = TestContexts.fresh();
        NetworkChecker checker = NetworkChecker.getInstance(context);
        assertTrue(checker.isNetworkAvailable());

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network stays marked available (the true argument) but its state is DISCONNECTED, so
        // availability alone is not enough to return true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertFalse(checker.isNetworkAvailable());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(checker.isNetworkAvailable());
    }
}
