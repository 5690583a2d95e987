// Stand-in for OneSignal (shrunk name ak): push that never delivers; tags and email stay local.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class ak {

    /** How a notification shows while the app is in front. */
    public enum k { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(ac notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(ac notification);
    }

    /** Starts the set-up. */
    public static Builder a(Context context) {
        return new Builder(context);
    }

    /** Sends a tag: nothing is delivered. */
    public static void a(String key, String value) {
        Log.d("OneSignal", "tag not sent: " + key + "=" + value);
    }

    /** Sets the user's email: nothing is delivered. */
    public static void a(String email) {
        Log.d("OneSignal", "email not sent");
    }

    public static class Builder {

        private final Context context;
        private NotificationReceivedHandler receivedHandler;
        private NotificationOpenedHandler openedHandler;
        private k displayOption = k.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder a(NotificationReceivedHandler handler) {
            this.receivedHandler = handler;
            return this;
        }

        public Builder a(NotificationOpenedHandler handler) {
            this.openedHandler = handler;
            return this;
        }

        public Builder a(k displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        /** Unsubscribe when notifications are switched off. */
        public Builder a(boolean unsubscribe) {
            this.unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        /** Finishes the set-up: no notification will ever arrive. */
        public void a() {
        }
    }
}
