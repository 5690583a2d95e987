/*
 * Entry activity that forwards straight to CheckCallLogActivity and closes itself.
 */
package com.lorlarel.planhound;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Opens CheckCallLogActivity and finishes itself at once.
 */
public class RouterActivity extends AppCompatActivity {

    SharedPreferences defaultPrefs;
    SharedPreferences dialogPrefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preference sets are loaded but not used before the forward.
        dialogPrefs = getSharedPreferences("dialogPrefs", MODE_PRIVATE);
        
        Intent callLogIntentForwardIntent = new Intent(this, CheckCallLogActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP closes activities above a running CheckCallLogActivity instead
        // of stacking a new one.
        callLogIntentForwardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finish is called before startActivity; the call still goes through, and this activity
        // leaves the back stack.
        finish();
        startActivity(callLogIntentForwardIntent);
    }
}
