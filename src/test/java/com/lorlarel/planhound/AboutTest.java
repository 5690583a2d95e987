package com.lorlarel.planhound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutTest.PlatformTextToast.class)
public class AboutTest {

    /**
     * Robolectric's text toasts have no view. As on a device, this one gets the platform's text
     * toast view when the app targets an SDK below 30, where apps may still reach it.
     */
    @Implements(Toast.class)
    public static class PlatformTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
                toast.setView(ToastPresenter.getTextToastView(context, text));
            }
            return toast;
        }
    }

    /** About: version, the logo's toast, rate us, and the pref editor after the fifth tap on the share info. */
    @Test
    public void aboutShowsVersionRatesAndEditsAPrefAfterFiveTaps() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = (TextView) about.findViewById(R.id.planhound_version_text);
        assertTrue(version.getText().toString().startsWith("Pricewise v"));

        about.findViewById(R.id.planhound_logo).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Version Code: "));
        TextView toastText = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(Gravity.CENTER, toastText.getGravity());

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
