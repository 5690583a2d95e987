package com.lorlarel.planhound;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorlarel.planhound.server.BackendRule;
import com.lorlarel.planhound.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /** Install referrer: stored by the receiver, credited by the Application once signed in. */
    @Test
    public void referrerIsStoredAndCreditedAtStart() throws Exception {
        Store.signUp("friend@example.com", "secret", "F", "9810012345");
        Store.Account me = Store.signUp("me@example.com", "secret", "M", "9810054321");
        PlanhoundApplication app = (PlanhoundApplication) RuntimeEnvironment.getApplication();

        new CustomCampaignTracker().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", URLEncoder.encode("utm_source=share&referrer_emailid=friend@example.com", "UTF-8")));
        SharedPreferences campaign = app.getSharedPreferences(AppConfig.sharedPrefsName, 0);
        assertEquals("friend@example.com", campaign.getString("referrer_emailid", ""));
        assertTrue(campaign.getBoolean("new_coupon_available", false));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("token", me.token).commit();
        app.onCreate();
        for (int i = 0; i < 200 && !prefs.getBoolean("referer_rewarded", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getBoolean("referer_rewarded", false));
    }

    @Test
    public void referrerWithBareKeyKeepsItsOtherPairs() throws Exception {
        PlanhoundApplication app = (PlanhoundApplication) RuntimeEnvironment.getApplication();
        new CustomCampaignTracker().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=share&promo&referrer_emailid=friend@example.com"));
        SharedPreferences campaign = app.getSharedPreferences(AppConfig.sharedPrefsName, 0);
        assertEquals("friend@example.com", campaign.getString("referrer_emailid", ""));
        assertTrue(campaign.getBoolean("new_coupon_available", false));
    }
}
