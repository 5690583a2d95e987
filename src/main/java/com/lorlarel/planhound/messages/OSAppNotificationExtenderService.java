/*
 * Each time a() runs, it stores this service in AppConfig.extenderService and copies the saved
 * "email" preference, or an empty string, into MessageInbox.userEmail. It also replaces the static
 * MessageInbox.inbox with a new instance and always returns false.
 */
package com.lorlarel.planhound.messages;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.onesignal.ac;
import com.onesignal.q;
import com.lorlarel.planhound.AppConfig;

public class OSAppNotificationExtenderService extends q {
    private SharedPreferences preferences;
    @Override
    protected boolean a(ac notification) {

        //Set reference for later use
        AppConfig.extenderService = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        MessageInbox.userEmail = preferences.getString("email", "");

        MessageInbox.inbox = new MessageInbox(OSAppNotificationExtenderService.this);

        return false;
    }
}
