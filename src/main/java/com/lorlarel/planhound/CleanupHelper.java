package com.lorlarel.planhound;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * The usage calculator's rules for the user's circle (region) and operator: it sorts the other
 * party of a call or SMS into local / STD / ISD and in-network / out-network / landline, from the
 * mobile number series and STD area codes of res/values/usage.xml. The last one created is the
 * one that usage loads without their own calculator use.
 */
public class CleanupHelper {

    public static final int LOCAL_ON_NET = 0, LOCAL_OFF_NET = 1, LOCAL_LANDLINE = 2,
            STD_ON_NET = 3, STD_OFF_NET = 4, STD_LANDLINE = 5, ISD = 6;

    static CleanupHelper active;

    private long regionId;
    long operatorId;
    private int networkType;
    /** Four-digit mobile series to {operator, region}. */
    private final HashMap<String, long[]> series = new HashMap<String, long[]>();
    /** STD area code (without the 0) to region. */
    private final HashMap<String, Long> areaCodes = new HashMap<String, Long>();

    public CleanupHelper(Context context, long regionId, long operatorId) {
        this.regionId = regionId;
        this.operatorId = operatorId;
        for (String row : context.getResources().getStringArray(R.array.number_series)) {
            String[] f = row.split(",");
            series.put(f[0], new long[]{Long.parseLong(f[1]), Long.parseLong(f[2])});
        }
        for (String row : context.getResources().getStringArray(R.array.std_area_codes)) {
            String[] f = row.split(",");
            areaCodes.put(f[0], Long.parseLong(f[1]));
        }
        active = this;
    }

    /** The calculator in use, or one for the stored circle and operator. */
    static CleanupHelper forContext(Context context) {
        if (active != null) {
            return active;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        CleanupHelper rules = new CleanupHelper(context, Long.parseLong(prefs.getString("region", "1")), Long.parseLong(prefs.getString("op", "1")));
        // used for one load only
        active = null;
        return rules;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setOperator(int operatorId) {
        this.operatorId = operatorId;
    }

    public void close() {
        if (active == this) {
            active = null;
        }
    }

    public int classify(String number) {
        String n = number == null ? "" : number.replaceAll("[^0-9+]", "");
        if (n.startsWith("+")) {
            if (!n.startsWith("+91")) return ISD;
            n = n.substring(3);
        } else if (n.startsWith("00")) {
            if (!n.startsWith("0091")) return ISD;
            n = n.substring(4);
        } else if (n.length() == 12 && n.startsWith("91")) {
            n = n.substring(2);
        }
        if (n.length() == 11 && n.startsWith("0")) {
            n = n.substring(1);
        }
        if (n.length() != 10) {
            // a landline without area code or a short service number: in the user's circle
            return LOCAL_LANDLINE;
        }
        if (n.charAt(0) >= '6') {
            long[] owner = series.get(n.substring(0, 4));
            if (owner == null) {
                return LOCAL_OFF_NET;
            }
            boolean local = owner[1] == regionId;
            if (owner[0] == operatorId) {
                return local ? LOCAL_ON_NET : STD_ON_NET;
            }
            return local ? LOCAL_OFF_NET : STD_OFF_NET;
        }
        for (int len = 2; len <= 4; len++) {
            Long region = areaCodes.get(n.substring(0, len));
            if (region != null) {
                return region == regionId ? LOCAL_LANDLINE : STD_LANDLINE;
            }
        }
        return STD_LANDLINE;
    }
}
