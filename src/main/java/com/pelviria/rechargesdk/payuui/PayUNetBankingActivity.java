/*
 * Lets the user pick a bank, optionally after verifying their phone number with a one-time code,
 * and posts the order to a redirect page in a WebView. onCreate reads the bank list and a
 * RechargeConnector from the launch extras and shows the code panel or the bank panel; two
 * AsyncTasks ask the backend to send and confirm the code and switch panels on success. bankCode,
 * set by the spinner or quick-pick buttons, is posted when payment starts. The WebView client
 * records the page URL, and the JavaScript bridge acts on a result only while that URL is on the
 * app's host.
 */
package com.pelviria.rechargesdk.payuui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources.AnimResources;
import com.pelviria.rechargesdk.AppResources.DrawableResources;
import com.pelviria.rechargesdk.AppResources.IdResources;
import com.pelviria.rechargesdk.AppResources.LayoutResources;
import com.pelviria.rechargesdk.AppUtils;
import com.pelviria.rechargesdk.InfoActivity;
import com.pelviria.rechargesdk.order.RechargeConnector;
import com.pelviria.rechargesdk.recharge.RechargePaymentActivity;
import com.pelviria.rechargesdk.recharge.RechargeStatus;
import com.pelviria.rechargesdk.recharge.StatusActivity;
import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUNetBankingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Launch extras. onCreate finishes the activity unless they hold a "netbanking" list, and
     * after that check it reads the "connector" entry from them without a null check.
     */
    private Bundle extras;
    /**
     * Set together by the spinner listener, the quick-pick buttons or the preselected payment
     * option; startPayment posts only bankCode.
     */
    private String bankCode, paymentGateway;
    private PaymentParams paymentParams;        // instance of PaymentParams object
    private ArrayList<String> netBankingOptions;
    private ArrayList<PaymentDetails> paymentDetailsList;
    private TextView netBankingTitle;
    private TextView titleView1, titleView2, titleView3, tncLabel, tncLink;
    private Button payNowButton, otpInitiateButton, otpConfirmButton;
    private Button topBankAxisButton, topBankKotakButton, topBankHdfcButton, topBankIciciButton, topBankSbiButton, topBankYesButton;
    private SharedPreferences preferences;
    private Intent launchIntent;
    private InputMethodManager inputMethodManager;
    private Spinner bankSpinner;
    private BankAdapter bankAdapter;
    private CheckBox termsCheckBox;
    private RechargeConnector connector;
    private LinearLayout banksContainer, bankingContainer, tncContainer;
    private LinearLayout otpContainer, otpInitiateContainer, otpConfirmContainer;
    private EditText otpCodeField, phoneNumberField;
    /**
     * Starts empty; onCreate replaces it with the "payment_option" extra, the name of the bank to
     * preselect.
     */
    private String paymentOption = "";
    private WebView webView;
    /**
     * Written by BankWebViewClient on the UI thread and read by OrderStatusBridge, whose
     * JavaScript interface methods run on a WebView background thread; volatile makes each write
     * visible to that thread.
     */
    private volatile String currentPageUrl;
    /**
     * Forwards the result of a child activity started with request code 100 to this activity's
     * caller and closes, so that result passes straight through this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * super.onBackPressed already closes the activity; the override adds the same slide transition
     * that the Up button uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(AnimResources.slide_in_top, AnimResources.slide_out_bottom);
        finish();
    }

    /**
     * One listener serves every clickable view, and the branch is chosen by view id.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == IdResources.tnc_link) {
            showTermsAndConditions();
        }
        else if (view.getId() == IdResources.otp_initiate_button) {
            // Relabelled after the first press so that a second press reads as a resend; each
            // press starts a new task because an AsyncTask instance can run only once.
            otpInitiateButton.setText("RESEND OTP");
            String email = preferences.getString("email", "");
            String phone = phoneNumberField.getText().toString();

            OtpRequestTask otp = new OtpRequestTask();
            // The phone is passed as typed; onPreExecute validates it and requestOtp strips spaces
            // itself.
            otp.execute(new String[]{phone});
        }
        else if (view.getId() == IdResources.otp_confirm_button) {
            // The keyboard is hidden first so the task's toasts are not covered.
            inputMethodManager.hideSoftInputFromWindow(otpCodeField.getWindowToken(), 0);
            String phone = phoneNumberField.getText().toString();
            String otp = otpCodeField.getText().toString();

            OtpConfirmTask confirm = new OtpConfirmTask();
            confirm.execute(new String[]{phone, otp});

        }
        else if (view.getId() == IdResources.button_pay_now) {
            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_axis) {
            // Each quick-pick button sets a fixed bank code with the same gateway, moves the
            // spinner to that code's position in connector.bankCodes so the list shows the same
            // bank, and pays at once with the code just set.
            bankCode = "50";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_kotak) {
            bankCode = "910";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_hdfc) {
            bankCode = "300";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_icici) {
            bankCode = "10";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_sbi) {
            bankCode = "530";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
        else if (view.getId() == IdResources.top_banks_yes) {
            bankCode = "130";
            paymentGateway = "tpsl";
            int ind = connector.bankCodes.indexOf(bankCode);
            bankSpinner.setSelection(ind, true);

            startPayment();
        }
    }

    /**
     * Binds views, reads the extras, fills the bank spinner, copies titles from the payment screen
     * and finally decides which panel shows; an incomplete launch ends the activity early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_net_banking);

        AppUtils.setupActivity(this, false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0.0F);
        actionBar.setBackgroundDrawable(getResources().getDrawable(DrawableResources.custom_actionbar_bg));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        AppUtils.setupActionBar(getSupportActionBar(), this, true, "NetBanking");

        // Source of the saved "mobile_number" and the auth "token" used by the requests below.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        webView = (WebView) findViewById(IdResources.netbanking_webview);

        bankingContainer = (LinearLayout) findViewById(IdResources.netbanking_container);
        payNowButton = (Button) findViewById(IdResources.button_pay_now);
        payNowButton.setOnClickListener(this);

        bankSpinner = (Spinner) findViewById(IdResources.spinner_netbanking);
        banksContainer = (LinearLayout) findViewById(IdResources.banks_container);

        otpContainer = (LinearLayout) findViewById(IdResources.otp_container);
        otpInitiateContainer = (LinearLayout) findViewById(IdResources.otp_initiate_container);
        otpConfirmContainer = (LinearLayout) findViewById(IdResources.otp_confirm_container);
        phoneNumberField = (EditText) findViewById(IdResources.otp_phone_number);
        otpCodeField = (EditText) findViewById(IdResources.otp_code);
        otpInitiateButton = (Button) findViewById(IdResources.otp_initiate_button);
        otpInitiateButton.setOnClickListener(this);

        otpConfirmButton = (Button) findViewById(IdResources.otp_confirm_button);
        otpConfirmButton.setOnClickListener(this);


        // Only afterTextChanged acts; the other two callbacks are required by the interface.
        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed before measuring, so "98765 43210" counts as 10 characters;
                // above 9 the keyboard hides and focus moves to the send-code button.
                String phone = s.toString().trim().replaceAll(" ", "");
                if (AppUtils.isValidInput(phone) && phone.length() > 9) {
                    inputMethodManager.hideSoftInputFromWindow(phoneNumberField.getWindowToken(), 0);
                    otpInitiateButton.requestFocus();
                }
            }
        });


        topBankAxisButton = (Button) findViewById(IdResources.top_banks_axis);
        topBankAxisButton.setOnClickListener(this);
        topBankKotakButton = (Button) findViewById(IdResources.top_banks_kotak);
        topBankKotakButton.setOnClickListener(this);
        topBankHdfcButton = (Button) findViewById(IdResources.top_banks_hdfc);
        topBankHdfcButton.setOnClickListener(this);
        topBankIciciButton = (Button) findViewById(IdResources.top_banks_icici);
        topBankIciciButton.setOnClickListener(this);
        topBankSbiButton = (Button) findViewById(IdResources.top_banks_sbi);
        topBankSbiButton.setOnClickListener(this);
        topBankYesButton = (Button) findViewById(IdResources.top_banks_yes);
        topBankYesButton.setOnClickListener(this);


        // get bundle which was sent from previous activity
        extras = getIntent().getExtras();
        launchIntent = getIntent();

        // Without the bank list the screen cannot work; finish plus return stop the rest of
        // onCreate, which dereferences connector and extras.
        if (extras != null && extras.getStringArrayList("netbanking") != null) {

            try {
                // getStringExtra returns null when the extra is absent; the try only guards the
                // call itself.
                paymentOption = launchIntent.getStringExtra("payment_option");
            } catch (Exception e) { }

            paymentDetailsList = new ArrayList<>();
            netBankingOptions = extras.getStringArrayList("netbanking");

            connector = (RechargeConnector) extras.getSerializable("connector");
            // Spinner rows come from connector.bankNames, and a row's position indexes
            // connector.bankCodes and connector.bankGateways, so the three lists must stay
            // parallel.
            bankAdapter = new BankAdapter(this, LayoutResources.custom_planhound_recharge_spinner, connector.bankNames);
            bankAdapter.setDropDownViewResource(LayoutResources.custom_planhound_recharge_spinner);
            bankSpinner.setAdapter(bankAdapter);

            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // matches tests the whole row text as a regular expression, so only a row
                    // reading exactly that name takes the fixed code and gateway instead of the
                    // list lookup.
                    if (((TextView) view).getText().toString().matches("Airtel")) {
                        bankCode = "810";
                        paymentGateway = "tpsl";
                    } else {
                        bankCode = connector.bankCodes.get(position);
                        paymentGateway = connector.bankGateways.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Preselects the bank named by the launch option; if the name is not in the list,
            // indexOf gives -1 and the exception from using that index is caught and logged.
            if (AppUtils.isValidInput(paymentOption)) {
                try {
                    int ind = connector.bankNames.indexOf(paymentOption);
                    bankSpinner.setSelection(ind, true);
                    bankCode = connector.bankCodes.get(ind);
                    paymentGateway = connector.bankGateways.get(ind);
                } catch (Exception e) {
                    Log.i("PayUNetBankingActivity", "nbPaymentOption Error: " + e.toString());
                }
            }
        } else {
            Toast.makeText(this, "Could not get netbanking list Data from the previous activity", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // init paymentParam object
        paymentParams = extras.getParcelable("payment_params");

        titleView1 = (TextView) findViewById(IdResources.nb_title1);

        // These titles and the button label are copied from static members of
        // RechargePaymentActivity, so that activity must have filled them before this one is
        // created.
        titleView1.setText(RechargePaymentActivity.amountText.getText());


        titleView2 = (TextView) findViewById(IdResources.nb_title2);
        titleView2.setText(RechargePaymentActivity.cashbackText.getText());


        titleView3 = (TextView) findViewById(IdResources.nb_title3);
        titleView3.setText(RechargePaymentActivity.cashbackHintText.getText());

        netBankingTitle = (TextView) findViewById(IdResources.net_banking_title);

        payNowButton.setText(RechargePaymentActivity.payButtonLabel);


        tncContainer = (LinearLayout) findViewById(IdResources.tnc_container);
        tncLabel = (TextView) findViewById(IdResources.tnc_label);
        tncLink = (TextView) findViewById(IdResources.tnc_link);

        termsCheckBox = (CheckBox) findViewById(IdResources.tnc_checkbox);

        tncLink.setOnClickListener(this);

        titleView1.setTypeface(AppUtils.getTypeface(this));
        titleView2.setTypeface(AppUtils.getTypeface(this));
        titleView3.setTypeface(AppUtils.getTypeface(this));
        netBankingTitle.setTypeface(AppUtils.getTypeface(this));
        payNowButton.setTypeface(AppUtils.getTypeface(this));
        tncLabel.setTypeface(AppUtils.getTypeface(this));
        tncLink.setTypeface(AppUtils.getTypeface(this));
        phoneNumberField.setTypeface(AppUtils.getTypeface(this));
        otpInitiateButton.setTypeface(AppUtils.getTypeface(this));
        otpCodeField.setTypeface(AppUtils.getTypeface(this));
        otpConfirmButton.setTypeface(AppUtils.getTypeface(this));

        // Runs last because it toggles views found above and reads connector.
        showOtpEntry();
    }


    /**
     * The Up button cancels: the caller receives RESULT_CANCELED and the screen slides out.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                super.finish();
                overridePendingTransition(AnimResources.slide_in_top, AnimResources.slide_out_bottom);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void showOtpEntry() {

        // The OTP panel is shown only when the connector requires OTP and the number is not yet
        // verified; otherwise the bank list, terms and pay button keep their layout visibility.
        // This dereferences connector; onCreate finishes early when the launch extras had no bank list.
        if (!connector.otpRequired || connector.otpVerified)
            return;

        // Hides the bank panel, terms and pay button until the number is confirmed; the handlers
        // of both tasks reverse this on success.
        tncContainer.setVisibility(View.GONE);
        payNowButton.setVisibility(View.GONE);
        banksContainer.setVisibility(View.GONE);
        otpContainer.setVisibility(View.VISIBLE);

        // Prefills the saved mobile number and places the cursor at its end.
        phoneNumberField.setText(preferences.getString("mobile_number", ""));
        phoneNumberField.setSelection(phoneNumberField.getText().length());
    }

    /**
     * Sends a one-time code to the phone number: onPreExecute validates on the UI thread,
     * requestOtp calls the backend in the background, and handleOtpRequestResult updates the
     * panels on the UI thread.
     */
    class OtpRequestTask extends AsyncTask {

        /**
         * Scratch state for the single request this instance makes.
         */
        InputStream iStream = null;
        JSONObject jObject = null;
        String result = "";

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            String phone = phoneNumberField.getText().toString().trim().replaceAll(" ", "");
            if (!AppUtils.isValidInput(phone)) {
                Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
                // A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so an
                // invalid number never reaches the result handler.
                cancel(true);
                phoneNumberField.requestFocus();
                inputMethodManager.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
            } else {
                Toast.makeText(getApplicationContext(), "Requesting OTP ...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] o) {
            // The raw AsyncTask type passes params as Object[]; the cast holds because onClick
            // passes a String[] as the only argument.
            JSONObject json = requestOtp((String[]) o);
            return json;
        }

        @Override
        protected void onPostExecute(Object o) {
            handleOtpRequestResult((JSONObject) o);
        }

        /**
         * Runs on the background thread and returns the parsed reply, or null after any network,
         * read or parse failure.
         */
        protected JSONObject requestOtp(String... params) {
            String phone = params[0].trim().replaceAll(" ", "");
            // A random number is appended to each request so that repeated requests do not get a
            // cached reply. The token is put into the URL without encoding.
            String url = AppConfig.baseUrl + "/wallet/initiate_otp_verification?auth_token=" + preferences.getString("token", "") + "&phone_number=" + encodeParam(phone) + "&rand=" + new Random().nextInt();
            // Every parameter travels in the URL; the POST carries no body.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();

                iStream = httpEntity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                AppUtils.handleNetworkError();
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with newlines, which JSON parsing treats as whitespace.
                    sb.append(line + "\n");
                }
                iStream.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.i("PayUNetBankingActivity", "Error converting result " + e.toString());
            }

            try {
                jObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.i("PayUNetBankingActivity", "Error parsing data " + e.toString());
            }

            return jObject;
        }

        /**
         * Runs on the UI thread with the value returned by doInBackground.
         */
        protected void handleOtpRequestResult(JSONObject response) {
            // null covers network, read and parse failures alike.
            if (response == null) {
                Toast.makeText(getApplicationContext(), "Could not request OTP. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // Defaults: a missing "error" counts as an error, while a missing "success" counts
                // as success.
                boolean hasError = response.optBoolean("error", true);
                boolean success = response.optBoolean("success", true);
                String message = response.optString("message", "");

                // The message is shown whatever the outcome, even when it is empty.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                // The code-entry row appears only for error false, success not false and a
                // non-empty message, e.g. {"error":false,"success":true,"message":"sent"}.
                if (!hasError && success && AppUtils.isValidInput(message)) {
                    otpConfirmContainer.setVisibility(View.VISIBLE);
                }

                // A number the backend already knows skips code entry:
                // {"error":true,"message":"Number already confirmed"} matches after lowercasing
                // and reveals the bank panel directly.
                if (hasError && AppUtils.isValidInput(message) && message.toLowerCase().contains("number already confirmed")) {
                    otpContainer.setVisibility(View.GONE);
                    banksContainer.setVisibility(View.VISIBLE);
                    tncContainer.setVisibility(View.VISIBLE);
                    payNowButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Confirms the code typed by the user, with the same three-stage flow and null-on-failure path
     * as OtpRequestTask and the code as a second parameter.
     */
    class OtpConfirmTask extends AsyncTask {

        InputStream iStream = null;
        JSONObject jObject = null;
        String result = "";

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            // Both checks always run, so each invalid field gets its own toast; when both fail,
            // focus ends on the code field.
            String phone = phoneNumberField.getText().toString().trim().replaceAll(" ", "");
            if (!AppUtils.isValidInput(phone)) {
                Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
                cancel(true);
                phoneNumberField.requestFocus();
                inputMethodManager.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
            }

            String otp = otpCodeField.getText().toString().trim().replaceAll(" ", "");
            if (!AppUtils.isValidInput(otp)) {

                Toast.makeText(getApplicationContext(), "Please enter the correct OTP", Toast.LENGTH_SHORT).show();
                cancel(true);
                otpCodeField.requestFocus();
                inputMethodManager.showSoftInput(otpCodeField, InputMethodManager.SHOW_IMPLICIT);
            }

            // "Processing" appears only when neither check cancelled the task.
            if (AppUtils.isValidInput(phone) && AppUtils.isValidInput(otp)) {
                Toast.makeText(getApplicationContext(), "Processing ...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] o) {
            JSONObject json = requestConfirmOtp((String[]) o);
            return json;
        }

        @Override
        protected void onPostExecute(Object o) {
            handleConfirmOtpResult((JSONObject) o);
        }

        protected JSONObject requestConfirmOtp(String... params) {
            String phone = params[0].trim().replaceAll(" ", "");
            String otp = params[1].trim().replaceAll(" ", "");
            // Phone and code are both URL-encoded; the random suffix and unencoded token follow
            // the same pattern as requestOtp.
            String url = AppConfig.baseUrl + "/wallet/confirm_otp_verification?auth_token=" + preferences.getString("token", "") + "&phone_number=" + encodeParam(phone) + "&otp=" + encodeParam(otp) + "&rand=" + new Random().nextInt();

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();

                iStream = httpEntity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                AppUtils.handleNetworkError();
            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                iStream.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.i("PayUNetBankingActivity", "Error converting result " + e.toString());
            }

            try {
                jObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.i("PayUNetBankingActivity", "Error parsing data " + e.toString());
            }

            return jObject;
        }

        protected void handleConfirmOtpResult(JSONObject response) {
            if (response == null ) {
                Toast.makeText(getApplicationContext(), "Could not confirm OTP. Please check your connection and try again.", Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                    // Stricter than the send step: success defaults to false here, so only a reply
                    // carrying error false and success true explicitly opens the bank panel.
                    boolean error = response.optBoolean("error", true);
                    boolean success = response.optBoolean("success", false);
                    boolean invalid_otp = response.optBoolean("invalid_otp", true);
                    String message = response.optString("message", "");
                    String error_message = response.optString("error_message", "");

                    if (error == false && success == true) {
                        otpContainer.setVisibility(View.GONE);
                        banksContainer.setVisibility(View.VISIBLE);
                        tncContainer.setVisibility(View.VISIBLE);
                        payNowButton.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other reply shows the error_message field, which may be empty.
                        Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
                    }

            } catch (Exception e) {

            }

        }
    }


    /**
     * Static, so it holds no reference to the activity; it applies one asset font to both the
     * closed spinner and its drop-down rows.
     */
    private static class BankAdapter extends ArrayAdapter<String> {

        /**
         * Field initializers run after the super constructor, so getContext() already returns the
         * adapter's context; the font file must exist in the app assets or createFromAsset throws.
         */
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Proxima-Nova-regular.ttf");

        private BankAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The casts need the row layout's root to be a TextView, which ArrayAdapter also
            // requires when given no text view id.
            TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
            tv.setTypeface(typeface);
            return tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) super.getView(position, convertView, parent);
            tv.setTypeface(typeface);
            return tv;
        }
    }

    /**
     * Proceeds only when the terms box is ticked; otherwise a toast shows and the form stays as it
     * is.
     */
    private void startPayment() {

        AppConfig.paymentInProgress = true;
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getApplicationContext(), "Please check the terms and conditions before payment", Toast.LENGTH_LONG).show();
        } else {
            // Swaps the form for the WebView before the page loads.
            webView.setVisibility(View.VISIBLE);
            bankingContainer.setVisibility(View.GONE);
            tncContainer.setVisibility(View.GONE);
            payNowButton.setVisibility(View.GONE);

            String endPoint = AppConfig.baseUrl + "/" + "tpslredirect";
            // Client and bridge are installed before the post so the first page start is recorded
            // in currentPageUrl and the bridge already exists when the page's script runs.
            webView.setWebViewClient(new BankWebViewClient());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setLoadsImagesAutomatically(true);
            // Page script reaches the bridge as order.setOrderStatus(...).
            webView.addJavascriptInterface(new OrderStatusBridge(), "order");

            // Together with LOAD_NO_CACHE this makes the redirect page load fresh each time.
            webView.clearCache(true);

            try {

                // Form-encoded body in which each value is URL-encoded, so a space becomes "+". A
                // null value makes encode throw, which is logged and leaves the WebView without a
                // page while the form is already hidden.
                String postData = "auth_token=" + URLEncoder.encode(preferences.getString("token", ""), "UTF-8");
                postData += "&txid=" + URLEncoder.encode(connector.txnId, "UTF-8");
                postData += "&txamount=" + URLEncoder.encode(connector.amount, "UTF-8");
                postData += "&bank=" + URLEncoder.encode(bankCode, "UTF-8");

                webView.postUrl(endPoint, postData.getBytes());
            } catch (Exception e) {
                Log.i("PayUNetBankingActivity", "webview Exception: " + e.toString());
            }
        }

    }

    /**
     * Receives the payment result from the page's script on a WebView background thread.
     */
    class OrderStatusBridge {

        public OrderStatusBridge(){
            super();
        }

        /* An instance of this class will be registered as a JavaScript interface */
        @JavascriptInterface
        public void setOrderStatus(String success, String carrier, String statusCode, String statusInfo, String transType) {
            //JavaScript calls this to set the order status to finished
            if (!isAppOrigin(currentPageUrl)) {
                Log.i("PayUNetBankingActivity", "Ignoring order status from page outside the app host");
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Only the exact strings "true" and "false" act; both build the same StatusActivity
            // intent from the callback arguments and connector data, and any other value leaves
            // the page as it is.
            if (success.equals("true")) {
                //order is done
                RechargeStatus rs = new RechargeStatus(connector.txnId, carrier, connector.phoneNumber, connector.amount, statusInfo, statusCode, transType);
                Intent intent = new Intent(PayUNetBankingActivity.this, StatusActivity.class);
                intent.putExtra("status", rs);
                intent.putExtra("statusCode", statusCode);
                intent.putExtra("statusInfo", statusInfo);
                intent.putExtra("amount", connector.amount);
                intent.putExtra("carrier", carrier);
                intent.putExtra("txnid", connector.txnId);
                intent.putExtra("number", connector.phoneNumber);
                finish();
                startActivity(intent);
                overridePendingTransition(AnimResources.slide_in_bottom, AnimResources.slide_out_top);
            } else if (success.equals("false")) {
                //order is not done
                RechargeStatus rs = new RechargeStatus(connector.txnId, carrier, connector.phoneNumber, connector.amount, statusInfo, statusCode, transType);
                Intent intent = new Intent(PayUNetBankingActivity.this, StatusActivity.class);
                intent.putExtra("status", rs);
                intent.putExtra("statusCode", statusCode);
                intent.putExtra("statusInfo", statusInfo);
                intent.putExtra("amount", connector.amount);
                intent.putExtra("carrier", carrier);
                intent.putExtra("txnid", connector.txnId);
                intent.putExtra("number", connector.phoneNumber);
                startActivity(intent);
                finish();
                overridePendingTransition(AnimResources.slide_in_bottom, AnimResources.slide_out_top);
            }
        }
    }

    /**
     * Tracks the current URL and shows a cancelable wait dialog while the redirect page loads.
     */
    class BankWebViewClient extends WebViewClient {
        private ProgressDialog progressDialog;

        //Show loader on url load
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded before the check below so the bridge always judges by the newest page.
            currentPageUrl = url;
            if (url.equalsIgnoreCase(AppConfig.baseUrl + "/tpslredirect")) {
                // Shown only for the redirect page, compared with the base URL ignoring case;
                // cancelling it by back key or outside touch closes the activity.
                progressDialog = ProgressDialog.show(PayUNetBankingActivity.this, "Redirecting...", "Please wait while you are being redirected to your bank.", true, true,new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        finish();
                        overridePendingTransition(AnimResources.slide_out_bottom, AnimResources.slide_in_top);
                    }
                });
                progressDialog.setCanceledOnTouchOutside(true);
            }

        }
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentPageUrl = url;
            // Dismissed only when that same redirect URL finishes; the null check covers loads
            // that never showed the dialog.
            if (null!=progressDialog && progressDialog.isShowing() && url.equalsIgnoreCase(AppConfig.baseUrl + "/tpslredirect")) {
                progressDialog.dismiss();
            }
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Any certificate error stops the load, so the page is not shown.
            handler.cancel();
        }
    }


    /**
     * Same origin means the same scheme and host, ignoring case, and the same port; Uri.getPort
     * gives -1 when none is written, so a page with ":443" does not match a base URL without one.
     * A null URL or base gives false.
     */
    private boolean isAppOrigin(String url) {
        if (url == null || AppConfig.baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.baseUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * UTF-8 is always available on the platform, so the fallback to the raw value does not occur
     * in practice; "+919876543210" becomes "%2B919876543210".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Opens the terms page under the app's base URL in InfoActivity, passing the title and URL as
     * extras.
     */
    private void showTermsAndConditions() {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        intent.putExtra("title", "Terms and Conditions");
        intent.putExtra("uri", AppConfig.baseUrl +"/blog/index.php/terms_of_use.html");
        startActivity(intent);
        overridePendingTransition(AnimResources.slide_in_bottom, AnimResources.slide_out_top);
    }
}
