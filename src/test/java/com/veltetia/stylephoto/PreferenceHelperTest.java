/*
 * Tests that PreferenceHelper writes ints, strings and booleans to the app's private shared
 * preferences and reads them back, and that absent keys give 0, "", false or the caller's default.
 * Each test calls TestContexts.fresh() first, so the singleton binds to that test's Robolectric
 * application and not to an earlier one.
 */
package com.veltetia.stylephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void storedValuesReadBackFromThePrivateFile() throws Exception {
        Context context = TestContexts.fresh();
        PreferenceHelper ph = PreferenceHelper.getInstance(context);
        ph.putInt("count", 7);
        ph.putInt("other", -3);
        ph.putString("name", "photo");
        ph.putBoolean("on", true);

        assertEquals(7, ph.getInt("count"));
        assertEquals(-3, ph.getInt("other"));
        assertEquals("photo", ph.getString("name"));
        assertTrue(ph.getBoolean("on"));
        // The stored 7 wins over the default 1, so a default only applies when the key is absent.
        assertEquals(7, ph.getIntWithDefault("count", 1));
        // Reading the named file directly, not through the helper, proves the value was written to
        // that private preferences file rather than kept only in the helper.
        assertEquals(7, context.getSharedPreferences("PITU7103_PREFERENCE_MANAGER",
                Context.MODE_PRIVATE).getInt("count", 0));
    }

    @Test
    public void missingKeysReadAsEmptyOrTheGivenDefault() throws Exception {
        PreferenceHelper ph = PreferenceHelper.getInstance(TestContexts.fresh());

        assertEquals(0, ph.getInt("missing"));
        assertEquals("", ph.getString("missing"));
        assertFalse(ph.getBoolean("missing"));
        assertEquals(5, ph.getIntWithDefault("missing", 5));
        assertEquals("d", ph.getStringWithDefault("missing", "d"));
        assertTrue(ph.getBooleanWithDefault("missing", true));
    }
}
