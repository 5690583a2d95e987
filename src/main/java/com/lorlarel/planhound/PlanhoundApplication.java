/*
 * Application subclass that prepares process-wide state before any activity runs. The constructor
 * publishes the instance for getInstance. onCreate then builds the async client and two static
 * caches and settles AppConfig.mobileNumber from prefs or the telephony service. It also credits
 * the referrer, wires the two notification handlers, stores a FirebaseInstanceId string, sets up
 * and fetches remote config with a fallback to RemoteConfigRefreshService, starts a background
 * advertising id lookup and initializes Audience Network ads. getTracker and getAdvertisingId hand
 * out values that this code creates lazily or asynchronously.
 */
package com.lorlarel.planhound;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.ak;
import com.lansaro.android.sdk.Simpl;
import com.lorlarel.planhound.messages.NotificationOpenedHandler;
import com.lorlarel.planhound.messages.NotificationReceivedHandler;
import com.lorlarel.planhound.remote.RemoteConfigHelper;
import com.lorlarel.planhound.remote.RemoteConfigRefreshService;

import java.util.HashMap;

public class PlanhoundApplication extends MultiDexApplication {
    public SharedPreferences prefs;
    public static int launchCount =0;

    public static com.squareup.otto.Bus primaryCache;
    public static com.squareup.otto.Bus secondaryCache;

    private com.path.android.jobqueue.JobManager asyncClient;

    /**
     * Set in the constructor, so getInstance returns it even before onCreate has run.
     */
    private static PlanhoundApplication instance;
    private boolean adIdFetched = false;

    /**
     * Written by the background thread in fetchAdvertisingId; it stays null until that thread
     * finishes, and for good if the lookup failed.
     */
    private String advertisingId = null;
    private Boolean limitAdTracking = null;

    /**
     * Holds one cached object per TrackerId, filled lazily by getTracker.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerId { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER }

    public PlanhoundApplication() {
        android.support.multidex.MultiDex.install(this);
        PlanhoundApplication.instance = this;
    }

    /**
     * Credits the referrer through AppUtils.creditReferrer unless
     * referer_rewarded is already true. The check reads the prefs field, so this must run after
     * onCreate assigns it; errors are only logged.
     */
    private void rewardReferrer(final Context context) {
        if(!prefs.getBoolean("referer_rewarded",false)) {
            try {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String referrerEmail = context.getSharedPreferences(AppConfig.sharedPrefsName, 0).getString("referrer_emailid", "");

                SharedPreferences.Editor prefsEditor = context.getSharedPreferences(AppConfig.sharedPrefsName, 0).edit();

                AppUtils.creditReferrer(context);
                String email = prefs.getString("token", "");
            } catch (Exception ex) {
                Log.i("apptour","reward catch : " + ex.toString());
            }
        }
    }

    public static PlanhoundApplication getInstance() { return instance;}

    private void initImageLoader() {
        // The anonymous callback ignores every call and answers true from a(). The finished
        // configuration builds the client that getAsyncClient returns.
        com.path.android.jobqueue.config.Configuration config = new com.path.android.jobqueue.config.Configuration.Builder(this)
                .customLogger(
                        new com.path.android.jobqueue.log.CustomLogger() {
                            @Override
                            public void d(String tag, Object... args) {

                            }

                            @Override
                            public boolean isDebugEnabled() {
                                return true;
                            }

                            @Override
                            public void e(String tag, Object... args) {

                            }

                            @Override
                            public void e(Throwable error, String tag, Object... args) {
                            }
                        }
                )
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(3000)
                .build();
        this.asyncClient = new com.path.android.jobqueue.JobManager(this, config);
    }


    private void registerPushToken() {
        // The string read from FirebaseInstanceId is stored under gcm_registered_id in the default
        // prefs.
        String token = FirebaseInstanceId.a().e();
        FirebaseInstanceId.a().c();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppUtils.savePreference(prefs, "gcm_registered_id", token);
    }


    private void initRemoteConfig() {
        // Applies a default-built settings object and then the config settings from
        // RemoteConfigHelper; this must happen before fetchRemoteConfig uses the same singleton.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.a();
        config.a(new FirebaseRemoteConfigSettings.Builder()
                .a());
        config.a(RemoteConfigHelper.getInstance(this).getConfigSettings());
    }

    private void fetchRemoteConfig() {
        final com.google.firebase.remoteconfig.FirebaseRemoteConfig config = com.google.firebase.remoteconfig.FirebaseRemoteConfig.a();
        final int cacheExpiration = RemoteConfigHelper.getInstance(this).getCacheExpiration();
        // Fetches using RemoteConfigHelper's cache expiration. On success the singleton's b() is
        // called. Otherwise, when config.c().a() returns 1, the refresh is handed to
        // RemoteConfigRefreshService with the same expiration.
        config.a(cacheExpiration)
                .a(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        if (task.b()) {
                            com.google.firebase.remoteconfig.FirebaseRemoteConfig.a().b();
                        } else {
                            if (config.c().a() == 1) {
                                RemoteConfigRefreshService.startRefresh(PlanhoundApplication.this, cacheExpiration, 0, false);
                            }
                        }
                    }
                });
    }

    private void fetchAdvertisingId() {
        // Runs on its own thread because AdvertisingIdClient.getAdvertisingIdInfo blocks and
        // cannot be called on the main thread. On failure advertisingId and limitAdTracking stay
        // null, but adIdFetched is still set, so it marks that the attempt ended, not that it
        // succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PlanhoundApplication.this);
                    advertisingId = adInfo.getId();
                    limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                } catch (Exception ex) {
                }
                adIdFetched = true;
            }
        }).start();
    }

    public com.path.android.jobqueue.JobManager getAsyncClient() { return asyncClient; }

    /**
     * Gets the tracker for the given id, creating it on first use.
     * @return tracker
     */
    synchronized public Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.a(this);
            Tracker t = null;
            if(trackerId == TrackerId.APP_TRACKER)
                t = analytics.a(R.xml.app_tracker);
            else if(trackerId == TrackerId.GLOBAL_TRACKER)
                t = analytics.a("UA-000000-0");
            else
                t = analytics.a(R.xml.ecommerce_tracker);


            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();

        String mobileNumber = null;

        Context context = getBaseContext();
        // Assigned before rewardReferrer runs, because that method reads this field.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // The line number is only read below this API level.
        if(AppConfig.apiLevel < AppConfig.phoneStateApiLevel) {
            Context appContext = context.getApplicationContext();
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            mobileNumber = telephonyManager.getLine1Number();
        }

        primaryCache = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.MAIN);
        secondaryCache = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);

        // A stored non-empty mobile_number wins. Otherwise the telephony line number is normalized
        // and saved, so later launches take the first branch. With neither, an empty string is
        // stored and AppConfig.mobileNumber is empty.
        if (!prefs.getString("mobile_number", "").equalsIgnoreCase(""))
            AppConfig.mobileNumber = AppUtils.normalizeMobileNumber(prefs.getString("mobile_number", ""));
        else if(mobileNumber != null) {
            AppConfig.mobileNumber = AppUtils.normalizeMobileNumber(mobileNumber);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("mobile_number", AppUtils.normalizeMobileNumber(mobileNumber));
            // commit writes synchronously, so the number is persisted before onCreate continues.
            prefsEditor.commit();
        } else {
            AppConfig.mobileNumber = "";
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("mobile_number", "");
            prefsEditor.commit();
        }


        rewardReferrer(getApplicationContext());
        ak.a(this)
                .a(new NotificationReceivedHandler())
                .a(new NotificationOpenedHandler())
                .a(ak.k.Notification)
                .a(true)
                .a();


        Simpl.init(this);

        registerPushToken();

        // Settings must be applied before the fetch, while the advertising id lookup completes
        // later on its own thread.
        initRemoteConfig();
        fetchRemoteConfig();
        fetchAdvertisingId();

        AudienceNetworkAds.initialize(this);

        RemoveCallSmsLogs.scheduleDailyCleanup(this);
        if (!prefs.getBoolean("data_collection_started", false)) {
            AppUtils.startDataCollection(this, null, false);
        }
    }

}
