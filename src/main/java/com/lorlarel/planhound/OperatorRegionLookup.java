package com.lorlarel.planhound;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Maps a SIM's mobile country and network codes (MCC/MNC) to the app's operator code (an entry of
 * R.array.operatorValues) and region code (1-based position in R.array.regions), from the table in
 * res/raw/operator_region_lookup.csv ("mcc,mnc,operator,region" per line). 0 means not found.
 */
public class OperatorRegionLookup {

    private final Context context;

    public OperatorRegionLookup(Context context) {
        this.context = context;
    }

    public int getOperatorId(int mcc, int mnc) {
        int[] row = find(mcc, mnc);
        return row == null ? 0 : row[2];
    }

    public int getRegionId(int mcc, int mnc) {
        int[] row = find(mcc, mnc);
        return row == null ? 0 : row[3];
    }

    private int[] find(int mcc, int mnc) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.operator_region_lookup), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split(",");
                if (cols.length < 4 || line.startsWith("#")) continue;
                int[] row = new int[4];
                for (int i = 0; i < 4; i++) row[i] = Integer.parseInt(cols[i].trim());
                if (row[0] == mcc && row[1] == mnc) return row;
            }
        } catch (Exception e) {
            Log.i("OperatorRegionLookup", "Error: " + e.toString());
        }
        return null;
    }
}
