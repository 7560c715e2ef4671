/*
 * Gives each test a Context after nulling cached singletons through reflection.
 */
package com.veltetia.stylephoto;

import android.content.Context;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import com.veltetia.stylephoto.network.NetworkChecker;

/**
 * PreferenceHelper and NetworkChecker keep the first Context of the process, while Robolectric
 * gives each test a new Application: this clears both before a test.
 */
public final class TestContexts {

    public static Context fresh() throws Exception {
        for (Class<?> type : new Class<?>[] {PreferenceHelper.class, NetworkChecker.class}) {
            // Each class must keep a static field named exactly "instance"; if it is renamed,
            // getDeclaredField throws NoSuchFieldException and every test that calls fresh()
            // fails.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
        return RuntimeEnvironment.getApplication();
    }
}
