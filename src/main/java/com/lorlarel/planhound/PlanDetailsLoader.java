package com.lorlarel.planhound;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the pack the user chose on DetailsActivity (plans/<id>.json on the plans host) and returns
 * it to the list screen as the result extra "pack" (its number as "number"), so that it can be
 * recharged.
 */
public class PlanDetailsLoader extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    private final DetailsActivity activity;
    private final String packId;

    public PlanDetailsLoader(Context context, DetailsActivity activity, String packId) {
        this.context = context.getApplicationContext();
        this.activity = activity;
        this.packId = packId;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            InputStream in = new URL(AppConfig.baseUrl + "/plans/" + packId + ".json").openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject plan) {
        if (plan == null) {
            Toast.makeText(context, "Could not load this pack, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        PackInfo pack = new PackInfo();
        pack.mobileNumber = prefs.getString("mobile_number", "");
        pack.operatorCode = plan.optString("operator");
        pack.operatorName = AppUtils.getOperatorName(context, plan.optInt("operator", 1));
        pack.operatorImage = AppConfig.baseUrl + "/images/operators/" + pack.operatorCode + ".png";
        pack.connectionType = prefs.getString("conntype", "prepaid");
        pack.amount = plan.optString("price");
        pack.amountLabel = plan.optString("title");
        pack.amountType = "S";
        pack.packId = packId;
        Intent result = new Intent();
        result.putExtra("pack", pack);
        result.putExtra("number", pack.mobileNumber);
        activity.setResult(200, result);
        activity.finish();
    }
}
