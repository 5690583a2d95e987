package com.lorlarel.planhound.updates;

import android.preference.PreferenceManager;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.PlanhoundApplication;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Job for the job manager: posts a connection action ("hide_connection",
 * "mark_connection_as_paid") for one number to /syncapi/&lt;action&gt;.json.
 */
public class ConnectionUpdate extends Job {

    final String action;
    final String mobileNo;

    public ConnectionUpdate(String action, String mobileNo) {
        super(new Params(1).requireNetwork());
        this.action = action;
        this.mobileNo = mobileNo;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        String token = PreferenceManager.getDefaultSharedPreferences(PlanhoundApplication.getInstance()).getString("token", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.baseUrl + "/syncapi/" + action + ".json").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        int code;
        try {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(("auth_token=" + URLEncoder.encode(token, "UTF-8") + "&number_sub_id=" + URLEncoder.encode(mobileNo, "UTF-8")).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            code = conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException(action + " answered " + code);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
