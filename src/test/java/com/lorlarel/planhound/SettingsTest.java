package com.lorlarel.planhound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings: a new mobile number or circle registers the user with the backend again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule public final BackendRule backend = new BackendRule();

    @Test public void numberAndCircleChangesReRegister() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("mobile_number", "9810012345").putString("op", "1").putString("region", "13")
                .putString("gcm_registered_id", "device-1").putBoolean("recommendation_json", true).commit();
        AppConfig.appContext = RuntimeEnvironment.getApplication();   // as the usage tab sets it
        PrefsScreen screen = Robolectric.buildActivity(PrefsScreen.class).setup().get();

        Preference number = screen.findPreference("mobile_number");
        number.getOnPreferenceChangeListener().onPreferenceChange(number, "9822012345");
        awaitRegistration("mobile_number", "9822012345");
        assertEquals("9822012345", prefs.getString("mobile_number", ""));

        Store.devices.clear();
        prefs.edit().putString("region", "5").commit();
        Preference region = screen.findPreference("region");
        assertTrue(region.getOnPreferenceChangeListener().onPreferenceChange(region, "5"));
        awaitRegistration("region", "5");
        assertTrue(prefs.getBoolean("region_or_operator_preference_changed", false));
        assertEquals(false, prefs.getBoolean("recommendation_json", true));
    }

    static void awaitRegistration(String key, String value) throws Exception {
        for (int i = 0; i < 500 && !(Store.devices.containsKey("device-1") && value.equals(Store.devices.get("device-1").get(key))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(value, Store.devices.get("device-1").get(key));
    }
}
