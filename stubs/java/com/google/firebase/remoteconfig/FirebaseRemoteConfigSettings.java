// Stand-in for Firebase's FirebaseRemoteConfigSettings (no setting matters without a server).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        /** Builds the settings. */
        public FirebaseRemoteConfigSettings a() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
