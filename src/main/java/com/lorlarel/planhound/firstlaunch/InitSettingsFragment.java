/*
 * Runs a first-launch settings form that collects the user's mobile number, operator, region,
 * prepaid or postpaid connection type, data network type and SMS upload choice, and writes each
 * answer to the default SharedPreferences as soon as its widget changes. onStart may first fill
 * "op" and "region" from the SIM in slot 0. onCreateView wires each widget to a listener that
 * writes its key. onResume then restores the widgets from the stored keys and from values held by
 * the FirstLaunchScreen activity. Typing a number of length 5 or 10 starts a Volley lookup whose
 * reply moves the operator and region spinners, and their selection listeners save those keys
 * again.
 */
package com.lorlarel.planhound.firstlaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.CleanupHelper;
import com.lorlarel.planhound.FirstLaunchScreen;
import com.lorlarel.planhound.OperatorRegionLookup;
import com.lorlarel.planhound.R;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a listener for every preference change, registered in onCreate, so that the
 * allowDataRoam key is copied into AppConfig whenever any key in prefs is written.
 */
public class InitSettingsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public CheckBox dataRoamCheckBox;
    public CheckBox smsUploadCheckBox;
    /**
     * The default shared preferences. Both the one-argument constructor and onCreate set it, so
     * every callback below reads and writes the same store.
     */
    SharedPreferences prefs;
    SharedPreferences smsPrefs;
    /**
     * Either passed to the one-argument constructor or, when still null in onCreate, taken as the
     * host activity's application context.
     */
    Context context;
    Spinner operatorSpinner;
    Spinner regionSpinner;
    RadioGroup connectionTypeGroup;
    RadioButton prepaidButton;
    RadioButton postpaidButton;
    RadioButton selectedDataButton;
    View spinnerView;
    View rootView;
    /**
     * Holds the text of the last checked connection radio button and starts as "prepaid".
     */
    String connectionType = "prepaid";
    RadioButton twoGButton;
    RadioButton threeGButton;
    RadioButton fourGButton;
    private TextView customSpinnerTextView;
    private Bundle savedState;
    private EditText mobileNumberField;
    private String mobileNumber = "";
    private RequestQueue requestQueue = null;
    /**
     * Operator and region codes from the last lookup reply; a -1 in the reply leaves the matching
     * spinner and key untouched.
     */
    private int operatorCode = -1;
    private int regionCode = -1;
    private InputMethodManager inputMethodManager;
    private CleanupHelper cleanupHelper;
    String lastMobileNumber = "";
    /**
     * Set to true before a lookup that typing starts, and cleared when that lookup gets a reply
     * or fails. Typing therefore starts at most one lookup at a time, although onResume calls
     * fetchNumberInfo without checking this flag.
     */
    private boolean lookupInFlight = false;

    /**
     * The framework re-creates the fragment through this constructor; context and prefs stay null
     * until onCreate fills them.
     */
    public InitSettingsFragment() {
    }

    /**
     * Takes the context early so that prefs can be read before onCreate runs.
     */
    public InitSettingsFragment(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Maps a stored network number to the data radio button to check. 2 gives the 2G button. 3
     * gives the 4G button only when "datanettype_user_says" is "4". Any other value, including 4
     * itself, gives the 3G button. For example, a datanettype of 3 with the marker "4" checks 4G,
     * while the same 3 with an empty marker checks 3G.
     */
    private int getDataViewId(int networkType) {
        int viewId = R.id.threegdata;
        if (networkType == 2) {
            viewId = R.id.twogdata;
        } else if (networkType == 3 && prefs.getString("datanettype_user_says", "").equalsIgnoreCase("4")) {
            viewId = R.id.fourgdata;
        }
        return viewId;
    }

    /**
     * Turns a data button label into "2", "3" or "4", matching case-insensitively. As a side
     * effect it commits the "datanettype_user_says" marker: "4" for the 4G label and empty for
     * every other label. An unknown label falls back to "3" with an empty marker.
     */
    private String convertDataType(String dataType) {
        String returnChoice = "3";
        SharedPreferences.Editor editor = prefs.edit();
        if (dataType.equalsIgnoreCase("2G Data")) {
            returnChoice = "2";
            editor.putString("datanettype_user_says", "");
        } else if (dataType.equalsIgnoreCase("3G Data")) {
            returnChoice = "3";
            editor.putString("datanettype_user_says", "");
        } else if (dataType.equalsIgnoreCase("4G Data")) {
            returnChoice = "4";
            // datanettype keeps 3 for 4G, so remember that the user chose 4G.
            editor.putString("datanettype_user_says", "4");
        } else {
            editor.putString("datanettype_user_says", "");
        }
        // commit writes synchronously, so the marker is stored before the caller writes
        // datanettype.
        editor.commit();
        return returnChoice;
    }


    /**
     * Sends the number, or its first digits, to the server as the id parameter. On success it
     * moves both spinners and stores "op" and "region". The reply arrives later on the main
     * thread, so the user may have changed the spinners by then. A failed request is ignored and
     * leaves everything as it was. An empty argument sends nothing, though the request queue is
     * still created first if none exists.
     */
    public void fetchNumberInfo(String mobileNumberOrStub) {
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(context);
        }
        if (!mobileNumberOrStub.isEmpty() && !mobileNumberOrStub.equalsIgnoreCase("")) {
            // The argument is added to the query string as given, without URL encoding.
            String fetchURL = AppConfig.baseUrl + "/convertnumber.json?id=" + mobileNumberOrStub;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    fetchURL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            lookupInFlight = false;
                            if (response != null) {
                                try {
                                    // Both "o" and "r" must be present integers. If "r" is
                                    // missing, getInt throws after operatorCode has already been
                                    // updated, and nothing is saved to prefs.
                                    JSONObject rootJobj = new JSONObject(response);
                                    operatorCode = rootJobj.getInt("o");
                                    regionCode = rootJobj.getInt("r");
                                    try {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        if (operatorCode != -1) {
                                            // The operator code is found in operatorValues to get
                                            // the spinner position, because
                                            // OperatorSelectionListener uses the same index into
                                            // that array. For example, if the code is the third
                                            // entry, position 2 is selected. A code that is not in
                                            // the array gives an indexOf result of -1.
                                            int spinnerPosition = Arrays.asList(getResources().getStringArray(R.array.operatorValues)).indexOf(String.valueOf(operatorCode));
                                            // Changing the selection also fires
                                            // OperatorSelectionListener, which writes "op" again
                                            // from the new position.
                                            operatorSpinner.setSelection(spinnerPosition);
                                            editor.putString("op", Integer.toString(operatorCode));

                                        }
                                        // Region codes are 1-based and spinner positions 0-based,
                                        // so region 5 selects position 4; RegionSelectionListener
                                        // adds the 1 back when it saves.
                                        if (regionCode != -1) {
                                            // net result is to offset position by 1
                                            regionSpinner.setSelection(regionCode - 1);
                                            editor.putString("region", Integer.toString(regionCode));
                                        }
                                        editor.commit();
                                    } catch (Exception e) {
                                        Log.i("InitSettingsFragment", "Error: " + e.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            lookupInFlight = false;
                        }
                    }
            );
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Resolves context and prefs, then commits fixed defaults on every creation: recommendations
     * on, the classify_bug_fixed flag true, daily notifications at hour 22 minute 0, and
     * recommendation_time set to the current time as text from Date.toString. Because these are
     * written every time, earlier values of these keys are overwritten.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves context null, so the activity's application context
        // is used instead.
        if (context == null) {
            context = getActivity().getApplicationContext();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("get_recommendations", true);
        editor.putBoolean("classify_bug_fixed", true);
        editor.putString("recommendation_time", Calendar.getInstance().getTime().toString());
        editor.putString("notification_frequency", "daily");
        editor.putString("notification_hour", "22");
        editor.putString("notification_minute", "0");
        editor.commit();
        // Registered after the defaults above are committed, so those writes do not reach
        // onSharedPreferenceChanged, but every later write in this class does.
        prefs.registerOnSharedPreferenceChangeListener(this); // register handler

        this.savedState = savedInstanceState;
    }

    /**
     * Inflates the form and attaches a listener to each widget so that each user change is written
     * to prefs at once. The checked radio buttons and spinner positions are restored later in
     * onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so no container supplies layout parameters for the root of
        // init_settings.
        rootView = inflater.inflate(R.layout.init_settings, null, false);

        mobileNumberField = (EditText) rootView.findViewById(R.id.mobile_number);

        // the checkbox for allowing data roaming.
        dataRoamCheckBox = (CheckBox) rootView.findViewById(R.id.checkDataRoam);
        dataRoamCheckBox.setTypeface(AppUtils.getTypeface(context));

        //SMS
        // the checkbox to allow upload of sms texts.
        smsUploadCheckBox = (CheckBox) rootView.findViewById(R.id.sms_upload_checkbox);
        smsUploadCheckBox.setTypeface(AppUtils.getTypeface(context));

        //SMS
        smsUploadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Reads the default preferences again through the activity at click time; this is
                // the same default store as prefs.
                smsPrefs = PreferenceManager.getDefaultSharedPreferences(
                        getActivity().getApplicationContext());
                SharedPreferences.Editor editor = smsPrefs.edit();
                if (buttonView.isChecked()) {
                    editor.putBoolean("upload_sms", true);
                } else {
                    editor.putBoolean("upload_sms", false);
                }
                editor.commit();
            }
        });

        //SMS
        if (prefs.getBoolean("upload_sms", true)) {
            smsUploadCheckBox.setChecked(true);
        } else {
            smsUploadCheckBox.setChecked(false);
        }

        Typeface type = null;
        AppUtils.applyFont(rootView, R.id.mobile_number, context, false);
        AppUtils.applyFont(rootView, R.id.mobile_number_prefix, context, false);
        AppUtils.applyFont(rootView, R.id.type_label, context, false);
        AppUtils.applyFont(rootView, R.id.data_label, context, false);

        // The font is loaded from the app assets by file name; createFromAsset throws if the asset
        // is not found.
        type = Typeface.createFromAsset(getResources().getAssets(), AppUtils.FONT_ASSET);
        spinnerView = inflater.inflate(R.layout.custom_planhound_spinner, null, false);
        customSpinnerTextView = (TextView) spinnerView.findViewById(R.id.custom_planhound_textview);
        customSpinnerTextView.setTypeface(type);
        AppUtils.applyFont(spinnerView, R.id.custom_planhound_textview, context, false);

        // A stored number is put back into the field. The TextWatcher is attached further down, so
        // this restore does not save the number again or start a lookup.
        if (!prefs.getString("mobile_number", "").equalsIgnoreCase("")) {
            mobileNumberField.setText(prefs.getString("mobile_number", ""), TextView.BufferType.EDITABLE);
        } else {
            // simulate a tap on the empty number field
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends a down event and then an up event at (0,0) into the empty field. The
                    // 200 ms delay makes this run after onCreateView has returned.
                    MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                    mobileNumberField.dispatchTouchEvent(motionEvent);

                    motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                    mobileNumberField.dispatchTouchEvent(motionEvent);
                }
            }, 200);
        }


        mobileNumberField.addTextChangedListener(new TextWatcher() {

            // Runs after every edit. Once the text has 5 or more characters, the normalized number
            // is saved to prefs and to AppConfig.mobileNumber. A lookup starts only when the
            // normalized length is exactly 5 or 10 and no lookup started by typing is still
            // waiting for its reply.
            @Override
            public void afterTextChanged(Editable s) {
                mobileNumber = s.toString();
                // with at least 5 digits, save the number and look up its operator and region.
                if (mobileNumber.length() >= 5) {
                    mobileNumber = AppUtils.normalizeMobileNumber(mobileNumber);
                    AppConfig.mobileNumber = mobileNumber;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("mobile_number", mobileNumber);
                    editor.commit();
                    // The lengths here are those of the normalized value, which can differ from
                    // the length of the typed text.
                    if (mobileNumber.length() >= 5 && !lookupInFlight && (mobileNumber.length() == 5 || mobileNumber.length() == 10)) {
                        lookupInFlight = true;
                        fetchNumberInfo(mobileNumber);
                    }
                }
                // Ten characters closes the soft keyboard. This uses the normalized value when the
                // typed text had 5 or more characters, and the raw text otherwise.
                if (mobileNumber.length() == 10) {
                    inputMethodManager = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(
                            mobileNumberField.getWindowToken(), 0
                    );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Positions follow the order of the regions array; the saved region is position + 1.
        regionSpinner = (Spinner) rootView.findViewById(R.id.region);
        ArrayAdapter<CharSequence> regionSpinnerAdapter = ArrayAdapter.createFromResource(
                context, R.array.regions, R.layout.custom_planhound_spinner);
        regionSpinnerAdapter.setDropDownViewResource(R.layout.custom_planhound_spinner);
        regionSpinner.setAdapter(regionSpinnerAdapter);
        regionSpinner.setOnItemSelectedListener(new InitSettingsFragment.RegionSelectionListener());

        connectionTypeGroup = ((RadioGroup) rootView.findViewById(R.id.connectiontypegroup)); // initiate a radio button group
        prepaidButton = (RadioButton) rootView.findViewById(R.id.prepaid); // get instance of prepaid button
        postpaidButton = (RadioButton) rootView.findViewById(R.id.postpaid); // get instance of postpaid button
        // Decides by the checked button's visible text. Only a label equal to "prepaid", ignoring
        // case, is stored as prepaid; any other label is stored as postpaid and highlighted as
        // such.
        connectionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This listener will track the radio button that is selected.
                RadioButton connectionRadioButton = (RadioButton) rootView.findViewById(checkedId);
                connectionType = connectionRadioButton.getText().toString();
                SharedPreferences.Editor editor = prefs.edit();
                // If the text for the prepaid radio button was selected, update the connection type value in the preferences.
                if (connectionType.equalsIgnoreCase("prepaid")) {
                    editor.putString("conntype", "prepaid");
                    prepaidButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    postpaidButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    prepaidButton.setBackgroundResource(R.drawable.custom_platform_selected);
                    postpaidButton.setBackgroundResource(R.drawable.custom_platform);
                } else {
                    editor.putString("conntype", "postpaid");
                    prepaidButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    postpaidButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    prepaidButton.setBackgroundResource(R.drawable.custom_platform);
                    postpaidButton.setBackgroundResource(R.drawable.custom_platform_selected);
                }
                editor.commit();
            }
        });

        // A spinner position indexes both the operators labels and the operatorValues codes, so
        // the two arrays must keep the same length and order.
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operatorspin);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.operators, R.layout.custom_planhound_spinner);
        adapter.setDropDownViewResource(R.layout.custom_planhound_spinner);
        operatorSpinner.setAdapter(adapter);
        operatorSpinner.setOnItemSelectedListener(new InitSettingsFragment.OperatorSelectionListener()); // link the spinner to the listener that will track the selection.


        RadioGroup dataGroup = ((RadioGroup) rootView.findViewById(R.id.datagroup)); // initiate a radio button group for the data network type.
        twoGButton = (RadioButton) rootView.findViewById(R.id.twogdata); // initiate a 2G data instance.
        threeGButton = (RadioButton) rootView.findViewById(R.id.threegdata); // initiate a 3G data instance.
        fourGButton = (RadioButton) rootView.findViewById(R.id.fourgdata); // initiate a 4G data instance.

        // store the selected data type and highlight the selected button
        dataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton dataType = (RadioButton) rootView.findViewById(checkedId);
                CharSequence selectedDataType = dataType.getText(); // get the text of the radio button.
                SharedPreferences.Editor editor = prefs.edit();
                // convertDataType has already committed the user_says marker before datanettype is
                // written below.
                String networkType = convertDataType(selectedDataType.toString()); // convert the text found during the selection to a numeric value.
                // Save the numeric value as datanettype key in shared preferences.
                String selectedNetworkType = "3";
                // Only "2" is stored as 2. Both 3G and 4G are stored as 3, and 4G is told apart
                // only by the marker. For example, tapping 4G leaves datanettype "3" and
                // datanettype_user_says "4".
                if (networkType.equalsIgnoreCase("2")) {
                    selectedNetworkType = "2";
                }
                editor.putString("datanettype", selectedNetworkType);
                editor.commit();
                // Based on the type of data selected by our user, we must update the UI accordingly.
                if (networkType.equalsIgnoreCase("2")) {
                    twoGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    threeGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    fourGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGButton.setBackgroundResource(R.drawable.custom_platform_selected);
                    threeGButton.setBackgroundResource(R.drawable.custom_platform);
                    fourGButton.setBackgroundResource(R.drawable.custom_platform);
                } else if (networkType.equalsIgnoreCase("4")) { // '4' is for users who indicate 4G, rather than us automatically detect it.
                    twoGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    fourGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    twoGButton.setBackgroundResource(R.drawable.custom_platform);
                    threeGButton.setBackgroundResource(R.drawable.custom_platform);
                    fourGButton.setBackgroundResource(R.drawable.custom_platform_selected);
                } else if (networkType.equalsIgnoreCase("3")) {
                    twoGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    fourGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGButton.setBackgroundResource(R.drawable.custom_platform);
                    threeGButton.setBackgroundResource(R.drawable.custom_platform_selected);
                    fourGButton.setBackgroundResource(R.drawable.custom_platform);
                } else {
                    twoGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    fourGButton.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGButton.setBackgroundResource(R.drawable.custom_platform);
                    threeGButton.setBackgroundResource(R.drawable.custom_platform_selected);
                    fourGButton.setBackgroundResource(R.drawable.custom_platform);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cleanupHelper != null) cleanupHelper.close();
        if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the form from stored state each time the fragment resumes, then writes the
     * resulting values back. The data button is set first from the activity's detected type, then
     * from any stored datanettype, and the button left checked decides the final datanettype and
     * marker. Spinners are then set from the activity's SIM values, a number lookup, or stored
     * keys, in that order of priority.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // The host must be a FirstLaunchScreen, or this cast throws. A value of -1 means no
        // detected type, and the data buttons are left as they are.
        int networkTypeInt = ((FirstLaunchScreen) getActivity()).networkType;

        if (networkTypeInt != -1) {
            ((RadioButton) rootView.findViewById(getDataViewId(networkTypeInt))).setChecked(true);
        }

        String dataNetType = prefs.getString("datanettype", null);
        // A stored value overrides the detected one, and parseInt throws on non-numeric text.
        // Checking a button fires the dataGroup listener, which rewrites datanettype and the
        // marker from the button's label.
        if (dataNetType != null && dataNetType.length() >= 1) {
            selectedDataButton = (RadioButton) rootView.findViewById(getDataViewId(Integer.parseInt(dataNetType)));
            selectedDataButton.setChecked(true);
        }


        RadioButton dataTwo = ((RadioButton) rootView.findViewById(R.id.twogdata)); // initiate a 2G data instance.
        RadioButton dataThree = ((RadioButton) rootView.findViewById(R.id.threegdata)); // initiate a 3G data instance.
        RadioButton dataFour = ((RadioButton) rootView.findViewById(R.id.fourgdata)); // initiate a 4G data instance.

        // set the default datanettype value to 2G/3G depending on what has been selected for us.
        SharedPreferences.Editor editor = prefs.edit();
        // Reads back whichever button ended up checked. With none checked, the keys take the same
        // values as for 3G.
        if (dataTwo.isChecked()) {
            editor.putString("datanettype", "2");
            editor.putString("datanettype_user_says", "");
        }
        else if (dataFour.isChecked()) {
            editor.putString("datanettype", "3");
            editor.putString("datanettype_user_says", "4");
        } else if (dataThree.isChecked()) {
            editor.putString("datanettype", "3");
            editor.putString("datanettype_user_says", "");
        } else {
            editor.putString("datanettype", "3");
            editor.putString("datanettype_user_says", "");
        }
        editor.commit();


        // Restores the connection type, defaulting to prepaid. Any stored value other than
        // "prepaid", ignoring case, is treated and saved again as postpaid. Checking the button
        // fires the group listener, which also sets the button colors.
        String connectionTypeText = prefs.getString("conntype", "prepaid");
        SharedPreferences.Editor editorPrepaid = prefs.edit();
        RadioButton prepaidButton = null;
        if (connectionTypeText.equalsIgnoreCase("prepaid")) {
            prepaidButton = (RadioButton) rootView.findViewById(R.id.prepaid);
            editorPrepaid.putString("conntype", "prepaid");
        } else {
            prepaidButton = (RadioButton) rootView.findViewById(R.id.postpaid);
            editorPrepaid.putString("conntype", "postpaid");
        }
        editorPrepaid.commit();
        prepaidButton.setChecked(true);

        AppUtils.applyFont(rootView, R.id.prepaid, context, false);
        AppUtils.applyFont(rootView, R.id.postpaid, context, false);
        AppUtils.applyFont(rootView, R.id.twogdata, context, false);
        AppUtils.applyFont(rootView, R.id.threegdata, context, false);
        AppUtils.applyFont(rootView, R.id.fourgdata, context, false);

        // SIM values kept by the activity, where 0 means none. simCarrierCode1 is used as a
        // 1-based region number and simCarrierId1 as an operator code.
        int simCarrierIdDuringOnCreate = ((FirstLaunchScreen) getActivity()).simCarrierId1;
        int simCarrierCodeDuringOnCreate = ((FirstLaunchScreen) getActivity()).simCarrierCode1;

        // Region source, in priority order: the SIM code when no region is stored; otherwise a
        // lookup when a number but no region is stored; otherwise the stored region. For example,
        // a SIM code of 3 with no stored region selects position 2. In the last branch, an absent
        // region key shows the toast and then uses the default "1", selecting position 0.
        if (simCarrierCodeDuringOnCreate != 0 && prefs.getString("region", "").equalsIgnoreCase("")) {
            regionSpinner.setSelection(simCarrierCodeDuringOnCreate - 1);
        } else if (!prefs.getString("mobile_number", "").equalsIgnoreCase("") && prefs.getString("region", "").equalsIgnoreCase("")) {
            // if we have a mobile number but not a region yet, trigger a lookup.
            fetchNumberInfo(prefs.getString("mobile_number", ""));
        } else {
            if (prefs.getString("region", "").equalsIgnoreCase("")) {
                Toast.makeText(context, "We couldn't identify your Region/Telecom Circle", Toast.LENGTH_LONG).show();
            }
            // net result is to offset position by 1
            regionSpinner.setSelection(Integer.parseInt(prefs.getString("region", "1")) - 1);
        }
        // Operator source: the SIM id when no operator is stored. Otherwise the stored operator is
        // used when one exists, or when no number is stored, with "1" as the default when the key
        // is absent. When a number is stored but no operator, neither branch runs and the spinner
        // is left unchanged here.
        if (simCarrierIdDuringOnCreate != 0 && prefs.getString("op", "").equalsIgnoreCase("")) {
            int spinnerPosition = Arrays.asList(getResources().getStringArray(R.array.operatorValues)).indexOf(String.valueOf(simCarrierIdDuringOnCreate));
            operatorSpinner.setSelection(spinnerPosition);
        } else if (prefs.getString("mobile_number", "").equalsIgnoreCase("") || !prefs.getString("op", "").equalsIgnoreCase("")) {
            if (prefs.getString("op", "").equalsIgnoreCase("")) {
                Toast.makeText(context, "We couldn't identify your Telecom Operator", Toast.LENGTH_LONG).show();
            }
            int spinnerPosition = Arrays.asList(getResources().getStringArray(R.array.operatorValues)).indexOf(prefs.getString("op", "1"));
            operatorSpinner.setSelection(spinnerPosition);
        }

        //SMS
        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Writes the box's current state back to upload_sms, so the key exists after the first
        // resume even if the user never touched the box.
        if (smsUploadCheckBox.isChecked()) {
            SharedPreferences.Editor smsEditor = preferences.edit();
            smsEditor.putBoolean("upload_sms", true);
            smsEditor.commit();
        } else {
            SharedPreferences.Editor smsEditor = preferences.edit();
            smsEditor.putBoolean("upload_sms", false);
            smsEditor.commit();
        }

    }

    /**
     * Runs for a change to any key in prefs, not only roaming, and each time rereads allowDataRoam
     * with a default of true. While that value is false, every key change calls
     * AppUtils.onRoamingDisabled with AppConfig.roamingHandle.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // keep the roaming setting in sync with the preferences.
        AppConfig.allowDataRoam = prefs.getBoolean("allowDataRoam", true);
        if (!AppConfig.allowDataRoam) {
            AppUtils.onRoamingDisabled(AppConfig.roamingHandle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume and only when both op and region fail AppUtils.isNotEmpty; one valid
        // key skips the SIM check. The mobile country and network codes of the slot 0 subscription
        // go through OperatorRegionLookup, and only positive results are saved, so onResume then
        // restores them. Any exception is only logged; examples are a null subscription list or a
        // SecurityException when the phone state permission is not granted.
        if (!AppUtils.isNotEmpty(prefs.getString("op", "")) &&
                !AppUtils.isNotEmpty(prefs.getString("region", ""))) {
            try {
                // identify operator and region from the SIM in the first slot
                if (AppUtils.supportsSubscriptionInfo()) {
                    for (SubscriptionInfo subscriptionInfo : SubscriptionManager.from(getContext()).getActiveSubscriptionInfoList()) {
                        if (subscriptionInfo.getSimSlotIndex() == 0) {
                            int mcc = subscriptionInfo.getMcc();
                            int mnc = subscriptionInfo.getMnc();
                            OperatorRegionLookup orlookup = new OperatorRegionLookup(context);
                            int operator = orlookup.getOperatorId(mcc, mnc);
                            int region = orlookup.getRegionId(mcc, mnc);
                            if (operator > 0) AppUtils.savePreference(prefs, "op", String.valueOf(operator));
                            if (region > 0) AppUtils.savePreference(prefs, "region", String.valueOf(region));
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("SIM1", "SIM identification Error: " + e.toString());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Saves the operatorValues entry at the selected position as "op". It also fires for
     * programmatic setSelection calls and for the spinner's first selection after the adapter is
     * set, so the code at position 0 can be written before any restore.
     */
    public class OperatorSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                   long arg3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("op", getResources().getStringArray(R.array.operatorValues)[position]);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Saves position + 1 as "region", so position 0 becomes "1" and position 4 becomes "5". This
     * undoes the minus one applied wherever a region is selected.
     */
    public class RegionSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                   long arg3) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("region", "" + (position + 1));
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }
}
