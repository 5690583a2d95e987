/*
 * Runs the settings screen: preferences loaded from R.xml.prefs get listeners that write extra
 * flags to the default shared preferences and start or cancel background alarms. A region or
 * operator change marks the usage data for recomputation, clears the recommendation flag and
 * refreshes the engagement registration. Frequency and time changes cancel or reschedule the
 * notification alarm, and the recommendations checkbox schedules the recommendation alarm only
 * once a database exists. Every listener shares the prefs and prefsEditor fields created in
 * onCreate, so they work only after onCreate has run. A "caller" intent extra can clear a tray
 * notification or open the frequency list when the screen starts.
 */
package com.lorlarel.planhound;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorlarel.planhound.recommendations.RecommendationsReceiver;
import com.lorlarel.planhound.user_engagement.EngagementHelper;

/*
 * Preference screen for planHound
 * This has options for user to change region, operator, notification settings, mobile number and recommendations
 */

public class PrefsScreen extends PreferenceActivity {

    /**
     * Default shared preferences of the app context, read by every listener below; assigned in
     * onCreate before any listener can fire.
     */
    SharedPreferences prefs;
    /**
     * One editor shared by all listeners; each write is followed by commit, so values are on disk
     * before the alarms or helpers that read them are called.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Read from "region" and "op" with "1" as the fallback when nothing is stored yet.
     */
    String regionValue;
    String operatorValue;
    ListPreference regionPref;
    ListPreference operatorPref;
    ListPreference frequencyPref;
    private PreferenceScreen preferenceScreen;
    /**
     * Position of the frequency preference in the screen, used to simulate a tap on it when the
     * "CheckCallLogActivity" caller opens this screen.
     */
    private int frequencyOrder;

    private Preference notificationTimePref;
    /**
     * Built near the end of onCreate; the time-picker click listener reads this field only when
     * tapped, so it is already set by then.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private EditTextPreference mobileNumberPref;
    CheckBoxPreference recommendationSwitch;

    /**
     * Shared by the region and operator lists: any change to either invalidates data computed for
     * the old choice.
     */
    class RegionOperatorListener implements Preference.OnPreferenceChangeListener{

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Warns the user that the usage data will be recomputed for the new choice.
            Toast t=Toast.makeText(getApplicationContext(), "The usage data will be recomputed based on chosen region/operator.This will take a moment.", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            t.show();

            //since the region/operator preference is modified,mark this to true
            prefsEditor.putBoolean("region_or_operator_preference_changed", true);
            // The flag is committed at once so that code reading it later sees the change even if
            // the activity is closed right away.
            prefsEditor.commit();

            //since region or operator is changed set recommendations json present to false
            if(prefs.getBoolean("recommendation_json", false)){
                // Marks the stored recommendations as stale so they are fetched again for the new
                // region or operator.
                prefsEditor.putBoolean("recommendation_json", false);
                prefsEditor.commit();
            }

            // The engagement registration is refreshed so it reflects the new region or operator.
            EngagementHelper engagementHelper = new EngagementHelper(getApplicationContext());
            engagementHelper.refreshRegistration();
            // Returning true lets the framework store newValue under the preference key.
            return true;
        }

    }// end regionChangeListener

    //This method shows the notification time picker dialog to the user
    private void showNotificationTimePicker(){
        // Hour and minute are stored as decimal strings; without a stored time the dialog opens at
        // 22:00 (hour "22", minute "00"), and a stored value that is not a number makes parseInt
        // throw.
        int hour = Integer.parseInt(prefs.getString("notification_hour", "22"));
        int minute  = Integer.parseInt(prefs.getString("notification_minute","00"));

        // The final true selects a 24-hour picker; the chosen time reaches timeSetListener, which
        // stores it and reschedules the alarm.
        TimePickerDialog dialog = new TimePickerDialog(PrefsScreen.this, timeSetListener, hour, minute, true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this,false);
        setTitle("Settings");
        addPreferencesFromResource(R.xml.prefs);
        setContentView(R.layout.preferencelayout);

        // The root screen is kept so that onCreate can later open one of its items by position.
        preferenceScreen = (PreferenceScreen) findPreference("planHound Preferences");

        RegionOperatorListener regionOperatorListener = new RegionOperatorListener();

        // The shared app context is set only if no other component set it first; the alarm helpers
        // below use it.
        if (AppConfig.appContext == null)
            AppConfig.appContext = getApplicationContext();

        // The preferences come from the app context, which yields the same default file the
        // preference widgets write to.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppConfig.appContext);
        prefsEditor = prefs.edit();

        recommendationSwitch = (CheckBoxPreference) findPreference("recommendation_switch");

        //Initialize the notification settings widgets
        notificationTimePref = findPreference("notification_time");
        // The summary shows the stored time as hour:minute, with 22:00 when none has been chosen.
        notificationTimePref.setSummary(prefs.getString("notification_hour","22") + ":" + prefs.getString("notification_minute","00"));

        mobileNumberPref = (EditTextPreference) findPreference("mobile_number");
        mobileNumberPref
                .setSummary(prefs.getString("mobile_number", "Active Mobile Number"));

        // These fields are only read at start and are not updated when the lists change.
        regionValue = prefs.getString("region", "1");
        operatorValue = prefs.getString("op", "1");

        regionPref = (ListPreference) findPreference("region");
        operatorPref = (ListPreference) findPreference("op");
        frequencyPref = (ListPreference) findPreference("notification_frequency");

        // One listener instance serves both lists, since a change to either has the same effect.
        regionPref.setOnPreferenceChangeListener(regionOperatorListener);
        operatorPref.setOnPreferenceChangeListener(regionOperatorListener);

        //Set a listener on frequencyPref for event when user changes frequency
        frequencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The old value is read before the write so the code can tell whether the
                // frequency really changed.
                String originalFrequency = prefs.getString("notification_frequency","daily");

                // The new value is committed by hand before the checks below, because the
                // framework stores it only after this method returns.
                prefsEditor.putString("notification_frequency", newValue.toString());
                prefsEditor.commit();

                //If the notification frequency has been set as OFF then cancel the alarm
                if(!prefs.contains("notification_frequency") || prefs.getString("notification_frequency", "").equalsIgnoreCase("off")){
                    // Choosing "off" stops the notification alarm; the toast asks the user to
                    // reconsider.
                    NotificationsReceiver.cancelAlarm(AppConfig.appContext);
                    Toast.makeText(getApplicationContext(),"Are you sure?\nThese data could be really insightful.", Toast.LENGTH_LONG)
                            .show();
                }else{
                    //We've enabled the notifications, but changed the frequency
                    //So restart the alarm, with the new frequency.
                    if(!prefs.getString("notification_frequency","").equalsIgnoreCase(originalFrequency)){
                        // The alarm is rescheduled only if the frequency differs from the old one,
                        // e.g. "daily" to "weekly"; picking the same value again leaves it alone.
                        NotificationsReceiver.scheduleAlarm(AppConfig.appContext);
                    }

                    Toast.makeText(getApplicationContext(),"You will receive your usage notification on a " + newValue.toString() + " basis." ,Toast.LENGTH_LONG)
                            .show();
                }

                // True lets the framework also store the value and update the list display.
                return true;
            }
        });

        // Tapping the time entry opens a picker rather than an editor.
        notificationTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog does not block, so the summary set right after it still shows the old
                // time; onTimeSet updates it once a time is picked.
                showNotificationTimePicker();
                notificationTimePref.setSummary(prefs.getString("notification_hour","22") + ":" + prefs.getString("notification_minute", "00"));
                // False lets the framework go on with its own click handling.
                return false;
            }
        });

        // The number is checked and normalized before it is stored.
        mobileNumberPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Only input of exactly 10 characters is accepted; anything else, including null,
                // changes nothing and leaves the old number.
                if (newValue != null && newValue.toString().length() == 10){
                    // The normalized form, not the raw input, is what is stored, shown in the edit
                    // box and shown as summary.
                    String normalizedNumber = AppUtils.normalizeMobileNumber(newValue.toString());
                    //persist the normalized number
                    prefsEditor.putString("mobile_number", normalizedNumber);
                    prefsEditor.commit();
                    // Updates the edit box so reopening it shows the normalized number.
                    mobileNumberPref.setText(normalizedNumber);

                    //register with planhound for engagement
                    EngagementHelper engagementHelper =  new EngagementHelper(getApplicationContext());

                    //Register
                    engagementHelper.registerGcmId(prefs.getString("gcm_registered_id", ""));

                    // With no number stored the summary reads "Active Mobile Number".
                    mobileNumberPref.setSummary(prefs.getString("mobile_number", "Active Mobile Number"));
                }

                // False stops the framework from storing the raw input over the normalized number
                // written above.
                return false;
            }
        });

        //Initialize the timePicker Listener
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // A new editor is used here; writing both keys before commit stores hour and
                // minute together.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("notification_hour",String.valueOf(hour));
                editor.putString("notification_minute",String.valueOf(minute));
                // The time is committed before the alarm is rescheduled, so the rescheduling sees
                // the new hour and minute.
                editor.commit();

                //Show the newly chosen time
                notificationTimePref.setSummary(prefs.getString("notification_hour","22") + ":" + prefs.getString("notification_minute", "00"));

                //Re-Schedule notification for the new time
                NotificationsReceiver.scheduleAlarm(AppConfig.appContext);
            }
        };

        //Logic to enable or disable the intelligent recommendations
        recommendationSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // The checkbox state has already flipped when this runs, so isChecked gives the new
            // state.
            @Override
            public boolean onPreferenceClick(Preference preference) {

                //if after click the switch is unchecked, then disable the recommender alarm
                if(!recommendationSwitch.isChecked()){
                    //disable the recommender alarm
                    prefsEditor.putBoolean("get_recommendations", false);
                    // get_recommendations is committed first, so the on/off choice is stored even
                    // if cancelling the alarm fails.
                    prefsEditor.commit();

                    try{
                        // The alarm is cancelled only if this screen recorded creating it; the
                        // flag is cleared first, and any exception from the cancel is swallowed.
                        if(prefs.getBoolean("recommendation_alarm_created",false)){
                            prefsEditor.putBoolean("recommendation_alarm_created", false);
                            prefsEditor.commit();
                            // The app context is passed so the alarm is cancelled with the same
                            // context used to schedule it.
                            RecommendationsReceiver.cancelRecommendations(AppConfig.appContext);
                        }
                    }catch (Exception ex){
                        //ignored
                    }
                }else{
                    //enable the recommender alarm
                    prefsEditor.putBoolean("get_recommendations", true);
                    // The recommendation alarm is started only when a database exists and no alarm
                    // is recorded, so toggling on twice does not schedule it twice.
                    prefsEditor.commit();

                    //check if there is db and has already been created
                    if(prefs.contains("database_created")
                            && prefs.getBoolean("database_created", false)
                            && !prefs.getBoolean("recommendation_alarm_created", false)){
                        //start the recommender alarm

                        try{
                            // recommendation_alarm_created is set only after scheduling returns;
                            // if scheduling throws, the flag stays false and a later toggle tries
                            // again.
                            RecommendationsReceiver.scheduleRecommendations(AppConfig.appContext);
                            prefsEditor.putBoolean("recommendation_alarm_created", true);
                            prefsEditor.commit();
                        }catch (Exception ex){
                            //ignored
                        }
                    }
                }
                // True tells the framework the click was handled.
                return true;
            }
        });

        // The stored number becomes the edit box default only when a non-empty "mobile_screen"
        // value is stored.
        if (!prefs.getString("mobile_screen", "").equalsIgnoreCase(""))
            mobileNumberPref.setDefaultValue(prefs.getString("mobile_number",""));


        //Other screens can open this activity with a "caller" extra.

        Intent intent = this.getIntent();
        // Other screens state where they came from in a "caller" extra, which decides an extra
        // step on entry.
        if(intent != null){
            // Without the extra the screen opens normally.
            if(intent.hasExtra("caller")){
                //Check if the caller is BalanceNotification
                if(intent.getStringExtra("caller").equalsIgnoreCase("BalanceNotification")){
                    //Clear the notification in the tray
                    ((NotificationManager) this.getApplicationContext().getSystemService(this.getApplicationContext().NOTIFICATION_SERVICE)).cancel(111);
                }else if(intent.getStringExtra("caller").equalsIgnoreCase("CheckCallLogActivity")){
                    //Get the positional order of the notification_frequency preference
                    frequencyOrder = findPreference("notification_frequency").getOrder();
                    //Call the click on the tree in position notification_frequency preference
                    preferenceScreen.onItemClick(null, null, frequencyOrder, 0L);
                }
            }
        }
    }//end of onCreate()

    /**
     * The lifecycle overrides only call the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
