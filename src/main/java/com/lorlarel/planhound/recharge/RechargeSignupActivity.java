package com.lorlarel.planhound.recharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.ShareActivity;
import com.lorlarel.planhound.Utils.VolleyProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up / sign-in gate in front of recharges, share, chat and the DTH screens. The backend hands
 * out an auth_token, stored as "token" (with "email" and "name") in the default preferences. Then
 * the screen goes on where its caller meant to go: with recharge details
 * (RechargeFragment.openSignup) to the payment screen with the same extras; "launch-dth-activity"
 * to DthActivity with "selected_dth_url" if the caller gave one; "dth_order_status" to
 * DthOrderStatus; "share_planhound" to ShareActivity; "konotor_chat" to a mail to support;
 * "emailChange" just signs in.
 */
public class RechargeSignupActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    EditText nameEdit, emailEdit, mobileEdit, passwordEdit;
    Button submitButton;
    TextView messageView, switchView;
    ProgressBar progressBar;
    boolean signIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.recharge_signup_activity);
        AppUtils.setupActivity(this, false);
        nameEdit = (EditText) findViewById(R.id.signup_name);
        emailEdit = (EditText) findViewById(R.id.signup_email);
        mobileEdit = (EditText) findViewById(R.id.signup_mobile);
        passwordEdit = (EditText) findViewById(R.id.signup_password);
        submitButton = (Button) findViewById(R.id.signup_button);
        messageView = (TextView) findViewById(R.id.signup_message);
        switchView = (TextView) findViewById(R.id.signup_switch);
        progressBar = (ProgressBar) findViewById(R.id.signup_progress);
        emailEdit.setText(prefs.getString("email", ""));
        mobileEdit.setText(prefs.getString("mobile_number", ""));
        submitButton.setOnClickListener(this);
        switchView.setOnClickListener(this);
        showMode();
    }

    /** Sign-up asks for name and mobile too; sign-in for email and password only. */
    void showMode() {
        nameEdit.setVisibility(signIn ? View.GONE : View.VISIBLE);
        mobileEdit.setVisibility(signIn ? View.GONE : View.VISIBLE);
        submitButton.setText(signIn ? "Sign in" : "Sign up");
        switchView.setText(signIn ? "New here? Sign up" : "Already have an account? Sign in");
        AppUtils.setupActionBar(getSupportActionBar(), this, true, signIn ? "Sign in" : "Sign up");
    }

    @Override
    public void onClick(View v) {
        if (v == switchView) {
            signIn = !signIn;
            showMode();
        } else if (v == submitButton) {
            submit();
        }
    }

    void submit() {
        if (!AppUtils.isNetworkAvailable(this)) {
            messageView.setText("No internet connection detected. Please check your connection and try again.");
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("email", emailEdit.getText().toString().trim());
        params.put("password", passwordEdit.getText().toString());
        if (!signIn) {
            params.put("name", nameEdit.getText().toString().trim());
            params.put("mobile_number", mobileEdit.getText().toString().trim());
        }
        String url = AppConfig.baseUrl + (signIn ? "/users/sign_in.json" : "/users/sign_up.json");
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                signedIn(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("Unable to contact the server, please try again.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        VolleyProvider.getInstance(this).getRequestQueue().add(request);
    }

    void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    void signedIn(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("success") || !AppUtils.isNotEmpty(json.optString("auth_token"))) {
                showMessage(json.optString("message"));
                return;
            }
            prefs.edit().putString("token", json.getString("auth_token"))
                    .putString("email", json.optString("email"))
                    .putString("name", json.optString("name")).commit();
        } catch (Exception e) {
            showMessage("Unable to contact the server, please try again.");
            return;
        }
        goOn();
        finish();
    }

    /** Where the caller meant to go once the user is signed in. */
    void goOn() {
        Intent in = getIntent();
        Intent next = null;
        if (in.getStringExtra("number") != null && in.getStringExtra("value") != null) {
            next = new Intent(this, RechargePaymentActivity.class);
            next.putExtras(in.getExtras());
            next.putExtra("token", prefs.getString("token", ""));
            new com.lorlarel.planhound.model.PaymentConnector.OrderTask(this, next).execute();
            next = null;
        } else if (in.getBooleanExtra("launch-dth-activity", false)) {
            next = new Intent(this, com.lorlarel.planhound.dth.DthActivity.class);
            if (in.hasExtra("selected_dth_url")) {
                next.putExtra("selected_dth_url", in.getStringExtra("selected_dth_url"));
            }
        } else if (in.getBooleanExtra("dth_order_status", false)) {
            next = new Intent(this, com.lorlarel.planhound.DthOrderStatus.class);
        } else if (in.getBooleanExtra("share_planhound", false)) {
            next = new Intent(this, ShareActivity.class);
        } else if (in.getBooleanExtra("konotor_chat", false)) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Chat");
            next = Intent.createChooser(email, "Contact vendor.example");
        }
        if (next != null) {
            startActivity(next);
        }
    }
}
