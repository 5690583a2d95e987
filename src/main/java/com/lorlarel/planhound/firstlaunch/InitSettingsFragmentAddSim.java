/*
 * Collects the second SIM's settings during first launch: mobile number, prepaid or postpaid,
 * region, operator, data network type and SMS upload. Every widget writes its choice straight into
 * the default SharedPreferences under "_2" keys, and the lifecycle methods read those keys back to
 * restore the screen. onStart may first fill op_2 and region_2 from the second SIM slot's MCC/MNC.
 * onResume then picks the region and operator from the activity's carrier codes, from stored
 * values or from a network lookup on the mobile number, which the text watcher also starts. Region
 * and operator list positions map to stored codes through fixed offsets and parallel resource
 * arrays.
 */
package com.lorlarel.planhound.firstlaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSettingsFragmentAddSim extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only by the one-argument constructor; when the framework recreates the fragment through
     * the no-argument constructor it stays null until onCreate fills it from the activity.
     */
    Context context;
    private EditText mobileNumberEdit;
    public CheckBox dataRoamCheckBox, smsUploadCheckBox;
    private TextView spinnerTextView;
    private CleanupHelper sessionHelper;
    private Bundle savedState;
    Spinner regionSpinner;
    View rootView;
    View spinnerView;
    RadioButton selectedDataRadio;
    RadioGroup connectionTypeGroup;
    RadioButton prepaidRadio, postpaidRadio, twoGRadio, threeGRadio, fourGRadio;
    /**
     * Starts as "prepaid" but is replaced by the checked radio button's label whenever the
     * connection type group changes.
     */
    String connectionType = "prepaid";
    Spinner operatorSpinner;
    SharedPreferences preferences, defaultPreferences;
    private String mobileNumber = "";
    private RequestQueue requestQueue = null;
    /**
     * -1 means no operator code has come back from the number lookup; it and regionCode are
     * overwritten on every successful response.
     */
    private int operatorCode = -1;
    private int regionCode = -1;
    String lookupNumber = "";
    /**
     * Set once the number lookup has fired from typing and never reset, so typing in one fragment
     * instance starts at most one lookup.
     */
    private boolean lookupStarted = false;


    /**
     * Loads preferences right away so they can be used before onCreate; onCreate loads them again
     * and registers the change listener.
     */
    public InitSettingsFragmentAddSim(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public InitSettingsFragmentAddSim() {

    }

    /**
     * Maps a stored network type to the data radio button it selects: 2 gives the 2G button, 3
     * gives 4G only when datanettype_2_user_says is "4" and 3G otherwise, and any other value
     * falls back to 3G. For example, 3 with the marker "4" selects fourgdata.
     */
    private int getDataTypeViewId(int networkType) {
        int viewId = R.id.threegdata;
        switch(networkType) {
            case 2:
                viewId = R.id.twogdata;
                break;
            case 3:
                // need to check if it's 3G or 4G
                String dataNetType4G = preferences.getString("datanettype_2_user_says", "");
                if (dataNetType4G.equalsIgnoreCase("4")) {
                    viewId = R.id.fourgdata;
                }
        }

        return viewId;
    }

    /**
     * 4G is kept as network type 3 plus the marker "4" in datanettype_2_user_says, so the other
     * labels clear the marker. For example, "4G Data" returns "4" and stores "4", while an unknown
     * label returns "3" and clears it.
     */
    private String saveDataNetworkType(String networkType) {
        SharedPreferences.Editor prefEditor = preferences.edit();
        String net2G4G = "3";

        if (networkType.equalsIgnoreCase("2G Data")) {
            net2G4G = "2";
            prefEditor.putString("datanettype_2_user_says", "");
        } else if (networkType.equalsIgnoreCase("3G Data")) {
            net2G4G = "3";
            prefEditor.putString("datanettype_2_user_says", "");
        } else if (networkType.equalsIgnoreCase("4G Data")) {
            net2G4G = "4";
            prefEditor.putString("datanettype_2_user_says", "4");
        } else {
            net2G4G = "3";
            prefEditor.putString("datanettype_2_user_says", "");
        }

        // Commits its own editor, so the marker is saved before the caller commits the network
        // type separately.
        prefEditor.commit();
        return net2G4G;
    }

    /**
     * Writes the region code of the chosen list entry into region_2; fetchOperatorAndRegion and
     * onResume reverse this by selecting code minus one.
     */
    public class RegionSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            // the position passed represents the location of the value in the arraylist
            // due to 0-index issue, add 1 to the value for it to act as region_2 code
            SharedPreferences.Editor editor = preferences.edit();
            // Example: the fifth entry, position 4, is stored as region "5".
            editor.putString("region_2", (position+1) + "");
            editor.commit();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Stores the operator code for the chosen entry; the operators display array and the
     * operatorValues code array must stay in the same order for the position to line up.
     */
    public class OperatorSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            SharedPreferences.Editor editor = preferences.edit();
            String[] operatorVals = getResources().getStringArray(R.array.operatorValues);
            editor.putString("op_2", operatorVals[position]);
            editor.commit();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }


    /**
     * Sends the number to the convertnumber endpoint on the fragment's request queue, then selects the
     * operator and region spinners from the returned "o" and "r" codes and saves them as op_2 and
     * region_2. An empty number sends nothing.
     */
    public void fetchOperatorAndRegion(String mobileNumber) {

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        if (!mobileNumber.isEmpty() && !mobileNumber.equalsIgnoreCase("")) {
            String convertNumUrl = AppConfig.baseUrl + "/convertnumber.json?id=" + mobileNumber;
            StringRequest convertNumReq = new StringRequest(Request.Method.GET, convertNumUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The response is expected to be a JSON object with integer fields "o"
                            // and "r"; if either is missing, getInt throws JSONException and
                            // nothing is saved or selected.
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // get the operator and region values
                                    operatorCode = jsonObject.getInt("o");
                                    regionCode = jsonObject.getInt("r");

                                    // save preferences
                                    try {
                                        SharedPreferences.Editor convertNumberEditor = preferences.edit();

                                        if (operatorCode != -1) {
                                            String[] operatorVals = getResources().getStringArray(R.array.operatorValues);
                                            List operatorList = Arrays.asList(operatorVals);
                                            // The operator code is looked up by its string form in
                                            // operatorValues, so the spinner position comes from
                                            // its index there. For example, code 7 selects
                                            // whichever entry holds "7".
                                            int selectOperator = operatorList.indexOf(String.valueOf(operatorCode));
                                            operatorSpinner.setSelection(selectOperator);
                                            // save operator in prefs
                                            convertNumberEditor.putString("op_2", Integer.toString(operatorCode));
                                        }

                                        if (regionCode != -1) {
                                            // Reverses the position+1 rule of
                                            // RegionSpinnerListener: region code 5 selects
                                            // position 4.
                                            regionSpinner.setSelection(regionCode - 1);
                                            convertNumberEditor.putString("region_2", Integer.toString(regionCode));
                                        }

                                        // Reached only when both updates succeed; an exception in
                                        // between is logged and nothing is committed.
                                        convertNumberEditor.commit();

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
                        // Failed requests are ignored, so the spinners keep whatever selection
                        // they already had.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );

            requestQueue.add(convertNumReq);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers recreation through the no-argument constructor, where no context was passed in.
        if (this.context == null)
            this.context = getActivity().getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // From here on, every commit to the default preferences, including this fragment's own,
        // calls onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Kept for reference only; the code here never reads it again.
        this.savedState = savedInstanceState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.init_settings_2, null, false);

        mobileNumberEdit = (EditText) rootView.findViewById(R.id.mobile_number);
        dataRoamCheckBox = (CheckBox) rootView.findViewById(R.id.checkDataRoam);
        dataRoamCheckBox.setTypeface(AppUtils.getTypeface(context));

        smsUploadCheckBox = (CheckBox) rootView.findViewById(R.id.sms_upload_checkbox);
        smsUploadCheckBox.setTypeface(AppUtils.getTypeface(context));

        // Attached before the default is applied below, so applying a checked default also fires
        // this and writes upload_sms_2.
        smsUploadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor editor = defaultPreferences.edit();
                if (buttonView.isChecked()) {
                    editor.putBoolean("upload_sms_2", true);
                } else {
                    editor.putBoolean("upload_sms_2", false);
                }
                editor.commit();
            }
        });

        // default value read from preferences
        if (preferences.getBoolean("upload_sms_2", true)) {
            smsUploadCheckBox.setChecked(true);
        } else {
            smsUploadCheckBox.setChecked(false);
        }



        AppUtils.applyFont(rootView, R.id.mobile_number, context, false);
        AppUtils.applyFont(rootView, R.id.mobile_number_prefix, context, false);
        AppUtils.applyFont(rootView, R.id.type_label, context, false);
        AppUtils.applyFont(rootView, R.id.data_label, context, false);

        Typeface font = Typeface.createFromAsset(getResources().getAssets(), AppUtils.FONT_ASSET);

        spinnerView = inflater.inflate(R.layout.custom_planhound_spinner, null, false);
        spinnerTextView = (TextView) spinnerView.findViewById(R.id.custom_planhound_textview);
        spinnerTextView.setTypeface(font);
        AppUtils.applyFont(spinnerView,R.id.custom_planhound_textview, context, false);

        // The saved number is restored before the text watcher is attached, so restoring it does
        // not write preferences or start a lookup.
        if (!preferences.getString("mobile_number_2", "").equalsIgnoreCase(""))
            mobileNumberEdit.setText(preferences.getString("mobile_number_2", ""), TextView.BufferType.EDITABLE);


        mobileNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                mobileNumber = editable.toString();
                // Fewer than five characters are neither cleaned nor saved, so a short or cleared
                // field leaves the last saved number in place.
                if (mobileNumber.length() >= 5 ) {
                    mobileNumber = AppUtils.normalizeMobileNumber(mobileNumber);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mobile_number_2", mobileNumber);
                    editor.commit();

                    // Trigger region and operator identification once,
                    // when the number has 5 or 10 digits
                    if (mobileNumber.length() >= 5 && !lookupStarted) {
                        // The length check uses the cleaned number. For example, typing "98765"
                        // starts a lookup on five digits, and reaching ten digits later does not
                        // start another because lookupStarted is already true.
                        if (mobileNumber.length() == 5 || mobileNumber.length() == 10) {
                            lookupStarted = true;
                            fetchOperatorAndRegion(mobileNumber);
                        }
                    }
                }

                // Ten characters is taken as a complete number, so the keyboard is dismissed.
                if (mobileNumber.length() == 10) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mobileNumberEdit.getWindowToken(), 0);
                }
            }
        });

        regionSpinner = (Spinner) rootView.findViewById(R.id.region_2);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context,
                R.array.regions, R.layout.custom_planhound_spinner);
        adapter.setDropDownViewResource(R.layout.custom_planhound_spinner);
        regionSpinner.setAdapter(adapter);

        // interface to Listen for the Region Selection
        regionSpinner.setOnItemSelectedListener(new InitSettingsFragmentAddSim.RegionSpinnerListener());

        connectionTypeGroup = (RadioGroup) rootView.findViewById(R.id.connectiontypegroup);
        prepaidRadio = (RadioButton) rootView.findViewById(R.id.prepaid);
        postpaidRadio = (RadioButton) rootView.findViewById(R.id.postpaid);

        // Chooses the type from the checked button's label, so a label other than "prepaid" in any
        // case is saved as "postpaid". It also swaps the text colours and backgrounds to show the
        // selection.
        connectionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) rootView.findViewById(checkedId);
                connectionType = checkedRadioButton.getText().toString();
                SharedPreferences.Editor userPrefsEditor = preferences.edit();
                if (connectionType.equalsIgnoreCase("prepaid")) {
                    userPrefsEditor.putString("conntype_2", "prepaid");
                    prepaidRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    postpaidRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    prepaidRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                    postpaidRadio.setBackgroundResource(R.drawable.custom_platform);
                }
                else {
                    userPrefsEditor.putString("conntype_2", "postpaid");
                    prepaidRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    postpaidRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    prepaidRadio.setBackgroundResource(R.drawable.custom_platform);
                    postpaidRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                }


                userPrefsEditor.commit();

            }
        });

        // operator spinner
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operatorspin_2);
        ArrayAdapter<CharSequence> operAdapter = ArrayAdapter.createFromResource(this.context,
                R.array.operators, R.layout.custom_planhound_spinner);
        operAdapter.setDropDownViewResource(R.layout.custom_planhound_spinner);
        operatorSpinner.setAdapter(operAdapter);

        // interface to listen for operator choice spinner
        operatorSpinner.setOnItemSelectedListener(new InitSettingsFragmentAddSim.OperatorSpinnerListener());


        // Data Preference
        RadioGroup radioDataGroup = (RadioGroup) rootView.findViewById(R.id.datagroup);

        twoGRadio = (RadioButton) rootView.findViewById(R.id.twogdata);
        threeGRadio = (RadioButton) rootView.findViewById(R.id.threegdata);
        fourGRadio = (RadioButton) rootView.findViewById(R.id.fourgdata);


        // Saves the 2G/3G/4G choice in two places. saveDataNetworkType writes the 4G marker, and
        // this listener writes "datanettype" as "2" for 2G or "3" for 3G and 4G. It then styles
        // the three buttons to match.
        radioDataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton dataTypeButton = (RadioButton) rootView.findViewById(checkedId);

                CharSequence dataType = dataTypeButton.getText();

                // Save the data network type to preferences
                SharedPreferences.Editor editor = preferences.edit();

                String network2G4G = saveDataNetworkType(dataType.toString());

                if (network2G4G.equalsIgnoreCase("2")) {
                    // 4G is written as "3" here; only the marker written by saveDataNetworkType
                    // tells it apart from 3G.
                    editor.putString("datanettype_2", "2");
                } else {
                    editor.putString("datanettype_2", "3");
                }

                editor.commit();

                if (network2G4G.equalsIgnoreCase("2")) {
                    twoGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    threeGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    fourGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                    threeGRadio.setBackgroundResource(R.drawable.custom_platform);
                    fourGRadio.setBackgroundResource(R.drawable.custom_platform);
                }
                else if (network2G4G.equalsIgnoreCase("4")) {
                    twoGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    fourGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    twoGRadio.setBackgroundResource(R.drawable.custom_platform);
                    threeGRadio.setBackgroundResource(R.drawable.custom_platform);
                    fourGRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                }
                else if (network2G4G.equalsIgnoreCase("3")) {
                    twoGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    fourGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGRadio.setBackgroundResource(R.drawable.custom_platform);
                    threeGRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                    fourGRadio.setBackgroundResource(R.drawable.custom_platform);
                }
                else {
                    twoGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    threeGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_selected));
                    fourGRadio.setTextColor(getResources().getColor(R.color.planhound_apptour_text_unselected));
                    twoGRadio.setBackgroundResource(R.drawable.custom_platform);
                    threeGRadio.setBackgroundResource(R.drawable.custom_platform_selected);
                    fourGRadio.setBackgroundResource(R.drawable.custom_platform);
                }

            }
        });

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released only when a helper has been set.
        if (sessionHelper != null)
            sessionHelper.close();
        if (preferences != null)
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shared with fetchOperatorAndRegion, which reuses it for lookups.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        // read network type chosen in the activity, then the saved preference
        FirstLaunchScreen baseActivity = (FirstLaunchScreen) getActivity();
        int selectedNetworkType = baseActivity.networkType;

        // -1 from the activity means no network type was detected, so the first step is skipped; a
        // stored datanettype_2 below overrides the activity's choice. Checking a button fires the
        // data group listener, which saves and styles it.
        if (selectedNetworkType != -1) {
            RadioButton dataNetworkTypeRadioButton = (RadioButton) rootView.findViewById(getDataTypeViewId(selectedNetworkType));
            dataNetworkTypeRadioButton.setChecked(true);
        }

        String checkDataNetType = preferences.getString("datanettype_2", null);

        // The stored value must parse as an integer, such as "2" or "3"; with the marker "4", a
        // stored "3" checks the 4G button.
        if (checkDataNetType != null && checkDataNetType.length() >=1) {
            selectedDataRadio = (RadioButton) rootView.findViewById(getDataTypeViewId(Integer.parseInt(checkDataNetType)));
            selectedDataRadio.setChecked(true);
        }

        RadioButton checkedDataRadio2G = (RadioButton) rootView.findViewById(R.id.twogdata);
        RadioButton checkedDataRadio3G = (RadioButton) rootView.findViewById(R.id.threegdata);
        RadioButton checkedDataRadio4G = (RadioButton) rootView.findViewById(R.id.fourgdata);
        Editor prefEditor = preferences.edit();

        // Reads back whichever button ended up checked and stores it as datanettype_2 plus the
        // marker, so 4G is saved as "3" and "4" and no checked button defaults to 3G.
        if (checkedDataRadio2G.isChecked()) {
            prefEditor.putString("datanettype_2", "2");
            prefEditor.putString("datanettype_2_user_says", "");
        }
        else if (checkedDataRadio4G.isChecked()) {
            prefEditor.putString("datanettype_2", "3");
            prefEditor.putString("datanettype_2_user_says", "4");
        }
        else if (checkedDataRadio3G.isChecked()) {
            prefEditor.putString("datanettype_2", "3");
            prefEditor.putString("datanettype_2_user_says", "");
        } else {
            prefEditor.putString("datanettype_2", "3");
            prefEditor.putString("datanettype_2_user_says", "");
        }

        prefEditor.commit();

        String connType = preferences.getString("conntype_2", "");
        Editor connTypeEditor = preferences.edit();
        RadioButton radioButton;
        // An unset conntype_2 reads as "" and falls to the postpaid branch, so a first visit
        // stores and checks postpaid.
        if (connType.equalsIgnoreCase("prepaid")) {
            radioButton = (RadioButton) rootView.findViewById(R.id.prepaid);
            connTypeEditor.putString("conntype_2","prepaid");
        }
        else {
            radioButton = (RadioButton) rootView.findViewById(R.id.postpaid);
            connTypeEditor.putString("conntype_2", "postpaid");
        }
        connTypeEditor.commit();

        // Checking the button fires the connection type listener, which saves the value again and
        // applies the colours.
        radioButton.setChecked(true);

        AppUtils.applyFont(rootView, R.id.prepaid, context, false);
        AppUtils.applyFont(rootView, R.id.postpaid, context, false);
        AppUtils.applyFont(rootView, R.id.twogdata, context, false);
        AppUtils.applyFont(rootView, R.id.threegdata, context, false);
        AppUtils.applyFont(rootView, R.id.fourgdata, context, false);


        // check if operator and region have been identified for dual sim users
        int simCarrierId2 = ((FirstLaunchScreen) getActivity()).simCarrierId2;
        int simCarrierCode2 = ((FirstLaunchScreen) getActivity()).simCarrierCode2;

        // Region sources in order: the activity's second-SIM carrier code when no region is
        // stored, then a lookup from a stored number, else the stored region. The last falls back
        // to "1", position 0, with a toast when nothing is stored. onStart runs first and may
        // already have stored region_2, which skips the first two cases.
        if (simCarrierCode2 != 0 && preferences.getString("region_2", "").equalsIgnoreCase("")) {
            // Carrier code 4 selects position 4 - 1 = 3; the selection then reaches
            // RegionSpinnerListener, which stores "4".
            regionSpinner.setSelection(simCarrierCode2 - 1);
        } else if (!preferences.getString("mobile_number_2", "").equalsIgnoreCase("")
                    && preferences.getString("region_2", "").equalsIgnoreCase("")) {
            // trigger an automated region lookup from the mobile number
            // A mobile number is setup
            fetchOperatorAndRegion(preferences.getString("mobile_number_2", ""));
        } else {
            if (preferences.getString("region_2", "").equalsIgnoreCase("")) {
                Toast toast = Toast.makeText(context, "We couldn't identify your Region/Telecom Circle", Toast.LENGTH_LONG);
                toast.show();
            }
            regionSpinner.setSelection(Integer.parseInt(preferences.getString("region_2", "1")) -1);
        }


        // Operator sources: the activity's second-SIM carrier id when op_2 is unset, else the
        // stored op_2. When a number is stored but no operator is, neither branch runs and the
        // selection is left to the lookup started above.
        if (simCarrierId2 != 0 && preferences.getString("op_2","").equalsIgnoreCase("")) {
            String[] operatorVals = getResources().getStringArray(R.array.operatorValues);
            List operatorList = Arrays.asList(operatorVals);
            int selectOperator = 0;
            selectOperator = operatorList.indexOf(String.valueOf(simCarrierId2));
            operatorSpinner.setSelection(selectOperator );
        } else if (preferences.getString("mobile_number_2","").equalsIgnoreCase("")
                || !preferences.getString("op_2","").equalsIgnoreCase("")) {
            // default operator selection
            if (preferences.getString("op_2","").equalsIgnoreCase("")) {
                Toast toast = Toast.makeText(context, "We couldn't identify your Telecom Operator", Toast.LENGTH_LONG);
                toast.show();
            }
            String[] operatorVals = getResources().getStringArray(R.array.operatorValues);
            List operatorList = Arrays.asList(operatorVals);
            int selectOperator = 0;
            // When op_2 is unset, "1" is looked up in operatorValues, so the spinner lands on the
            // entry whose code is "1".
            selectOperator = operatorList.indexOf(preferences.getString("op_2", "1"));
            operatorSpinner.setSelection(selectOperator);
        }

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Copies the checkbox state into upload_sms_2 on every resume, even if its listener never
        // fired.
        if (smsUploadCheckBox.isChecked()) {
            SharedPreferences.Editor editor = defaultPreferences.edit();
            editor.putBoolean("upload_sms_2", true);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = defaultPreferences.edit();
            editor.putBoolean("upload_sms_2", false);
            editor.commit();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Runs on every preference change, whatever the key, and re-reads allowDataRoam with true
        // as the default before applying the roaming restriction.
        AppConfig.allowDataRoam = preferences.getBoolean("allowDataRoam", true);
        if (!AppConfig.allowDataRoam)
            AppUtils.onRoamingDisabled(AppConfig.roamingHandle);
    }

    /**
     * Runs before onResume, so op_2 and region_2 found here are already stored when onResume
     * chooses the spinner selections.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Look up operator and region of the second SIM from its MCC/MNC while neither is set
        if (!AppUtils.isNotEmpty(preferences.getString("op_2","")) &&
                !AppUtils.isNotEmpty(preferences.getString("region_2",""))) {

            try {
                // only where the subscription API is available
                if (!AppUtils.supportsSubscriptionInfo()) {
                    return;
                }

                SubscriptionManager subscriptionManager = SubscriptionManager.from(getContext());
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // Any exception while reading subscriptions, such as a null list, ends the loop
                // and is logged below without saving anything.
                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                    int simSlotIndex = subscriptionInfo.getSimSlotIndex();
                    // Slot indexes start at 0, so 1 is the second physical slot.
                    if (simSlotIndex == 1) {
                        // second SIM slot
                        int mcc = subscriptionInfo.getMcc();
                        int mnc = subscriptionInfo.getMnc();
                        OperatorRegionLookup operatorRegionLookup = new OperatorRegionLookup(context);
                        int operatorId2 = operatorRegionLookup.getOperatorId(mcc,mnc);
                        int regionId2 = operatorRegionLookup.getRegionId(mcc,mnc);

                        // Non-positive ids mean the MCC/MNC pair was not matched, so the stored
                        // value is kept.
                        if (operatorId2 > 0) {
                            AppUtils.savePreference(preferences, "op_2", String.valueOf(operatorId2));
                        }

                        if (regionId2 > 0) {
                            AppUtils.savePreference(preferences, "region_2", String.valueOf(regionId2));
                        }

                    }
                }
            } catch (Exception e) {
                Log.i("SIM2", "SIM identification Error: " + e.toString());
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


}
