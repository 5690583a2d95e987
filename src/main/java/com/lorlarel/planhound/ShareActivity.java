package com.lorlarel.planhound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.onesignal.ak;

/**
 * Opened by the usage notifications' "Share!" action: offers the app's store link to a sharing
 * app and closes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share"));
        ak.a("app_share_attempted", "yes");
        finish();
    }
}
