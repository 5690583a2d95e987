package com.lorlarel.planhound;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** About: version, rate us, and the pref editor after the fifth tap on the share info. */
    @Test
    public void aboutShowsVersionRatesAndEditsAPrefAfterFiveTaps() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.planhound_version_text);
        assertTrue(version.getText().toString().startsWith("Pricewise v"));

        about.findViewById(R.id.rate_us_button).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertTrue(rate.getDataString().endsWith("details?id=com.lorlarel.planhound"));

        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.facebook_share_info).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        about.findViewById(R.id.facebook_share_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.pref_type)).setText("string");
        ((TextView) dialog.findViewById(R.id.pref_key)).setText("region");
        ((TextView) dialog.findViewById(R.id.pref_value)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(about).getString("region", ""));
    }
}
