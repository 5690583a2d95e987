/*
 * A fragment that holds operator-selection state. The public static defaults are shared by every
 * instance and by any other code, so the last value written is what all of them see. Per-instance
 * fields are filled in onCreate from the default preferences, and setOperators swaps in a filtered
 * list together with the type it belongs to.
 */
package com.lorlarel.planhound.operators;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class OperatorFragment extends Fragment {
    private static String TAG = "OperatorFragment";
    public static String operatorName = "";
    public static String defaultType = "mobile";
    public static String defaultConnectionType = "prepaid"; //Prepaid or postpaid?
    public static String operatorCode = "";
    public static String operatorId = "";
    public static String operatorLogo = "";
    public static String operatorImage = "";
    public static String regionCode = "R";
    public static String selectedAmount = "";

    private RequestQueue requestQueue; //For networking operations
    private SharedPreferences preferences; //For referencing device's preferences
    private String token; //User's login token
    private String query = "";
    private boolean visible = true;
    private boolean loading = false;
    private ArrayList<Operator> operators = new ArrayList<Operator>();

    public String selectedType = "mobile";
    /**
     * Keeps the caller's list reference, not a copy, so later changes the caller makes to that
     * list show up here.
     */
    public void setOperators(String operatorType, ArrayList<Operator> filtered) {
        this.selectedType = operatorType;
        this.operators = filtered;
        for (int i = 0; i < this.operators.size(); i++) {
        }
    }

    private String planMode = "normal";
    private String connectionType = "prepaid";
    private String actionLabel = "Recharge";
    private String title = "";

    //Operator type constants
    private String[] mobileTypes = new String[]{"mobile", "datacard"}; //Types of mobile based operators

    private String[] fixedTypes = new String[]{"broadband", "landline"};
    /**
     * allTypes holds the two mobile types plus "dth"; neither fixed type is part of it.
     */
    private String[] allTypes = new String[]{"mobile", "datacard", "dth"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty string when the user has no saved token.
        token = preferences.getString("token", ""); //Get user's login token
        requestQueue = Volley.newRequestQueue(getActivity());

        // Falls back to "prepaid", matching the field's initial value, when "conntype" was never
        // saved.
        connectionType = preferences.getString("conntype", "prepaid"); //Set user's preferred connection type
    }

    @Override
    public void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
