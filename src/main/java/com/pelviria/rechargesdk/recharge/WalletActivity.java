/*
 * Shows the user's wallet balance ("recharge points"), starts a top-up, and runs the account
 * confirmation-code flow, sending the stored "token" as auth_token to paths under
 * AppConfig.baseUrl. The balance, confirm and resend calls are GET requests on one Volley queue
 * created in onCreate and stopped in onDestroy, and their listeners update this screen's views.
 * When RechargeGateway launches it with "add_balance_status" and "current_balance", a successful
 * top-up is shown from the extras without a server call. A failed top-up, or a launch without
 * those extras, fetches the balance instead. A valid typed amount is handed to RechargeTask with
 * the token.
 */
package com.pelviria.rechargesdk.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources;
import com.pelviria.rechargesdk.AppUtils;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    TextSwitcher rechargePointsSwitcher;
    ProgressBar rechargePointsProgressBar;
    TextView expiryDate,expiryMessage;
    TextView infoMessage,resendButton,addAmountText;
    Button addAmountButton,confirmButton;
    EditText amountInput,confirmationCodeInput;
    /**
     * message holds the latest toast or info text. enteredAmount is re-read from the input on
     * every click, whichever view was clicked.
     */
    String message = "",enteredAmount="";
    SharedPreferences prefs;
    RelativeLayout verifyAccountLayout;
    ProgressBar confirmProgressBar;
    /**
     * Shared by all three requests; stopped in onDestroy.
     */
    RequestQueue requestQueue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        ActionBar ab = getSupportActionBar();
        ab.setElevation(0.0F);
        ab.setBackgroundDrawable(getResources().getDrawable(
                AppResources.DrawableResources.custom_actionbar_bg));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        setContentView(AppResources.LayoutResources.wallet_screen);
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Recharge Points");
        verifyAccountLayout = (RelativeLayout) findViewById(AppResources.IdResources.verify_account_layout);
        addAmountButton = (Button) findViewById(AppResources.IdResources.add_amount_to_wallet_button);
        AppUtils.applyFont(addAmountButton, this, false);
        confirmButton = (Button) findViewById(AppResources.IdResources.confirm_btn);
        AppUtils.applyFont(confirmButton, this, false);
        amountInput = (EditText) findViewById(AppResources.IdResources.amount_to_add_to_wallet);
        AppUtils.applyFont(amountInput, this, false);
        confirmationCodeInput = (EditText) findViewById(AppResources.IdResources.confirmation_code);
        AppUtils.applyFont(confirmationCodeInput, this, false);

        rechargePointsSwitcher = (TextSwitcher) findViewById(AppResources.IdResources.available_recharge_points);

        expiryDate = (TextView) findViewById(AppResources.IdResources.expiry_date);
        expiryMessage = (TextView) findViewById(AppResources.IdResources.expiry_message);
        infoMessage = (TextView) findViewById(AppResources.IdResources.info_message);
        AppUtils.applyFont(infoMessage, this, false);
        resendButton = (TextView) findViewById(AppResources.IdResources.resend_confirm_email_btn);
        AppUtils.applyFont(resendButton, this, false);
        resendButton.setOnClickListener(this);


        addAmountText = (TextView) findViewById(AppResources.IdResources.add_amount_text);
        AppUtils.applyFont(addAmountText, this, false);

        rechargePointsProgressBar = (ProgressBar) findViewById(AppResources.IdResources.recharge_points_progress_bar);
        confirmProgressBar = (ProgressBar) findViewById(AppResources.IdResources.confirm_account_progress_bar);

        addAmountButton.setOnClickListener(this);

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        requestQueue = Volley.newRequestQueue(this);
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);


        // The factory must be set before any setText call, because the TextSwitcher builds its two
        // TextViews from it; each one uses the applied font, the theme colour and 30sp text.
        rechargePointsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                TextView myText = new TextView(context);
                AppUtils.applyFont(myText, context, true);
                myText.setTextColor(getResources().getColor(AppResources.ColorResources.planhound_radio_btn_color));
                myText.setTextSize(30);
                return myText;
            }
        });

        rechargePointsSwitcher.setInAnimation(in);
        rechargePointsSwitcher.setOutAnimation(out);

        confirmButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Both extras are needed to take the result path; a launch from elsewhere falls through to
        // a plain balance fetch.
        if (intent!= null && intent.hasExtra("add_balance_status") && intent.hasExtra("current_balance")){
            boolean updateBalance = intent.getBooleanExtra("add_balance_status", false);
            if (updateBalance) {
                message = intent.getStringExtra("amount") + " recharge points has been added to your account.";

                // No balance request is made on this path, so the loading bar is hidden here by
                // hand.
                rechargePointsProgressBar.setVisibility(View.GONE);
                rechargePointsSwitcher.setVisibility(View.VISIBLE);
                // Setting the old balance first and then the new one makes the switcher slide from
                // one value to the other. Example: old "100", new "150" and amount "50" show "50
                // recharge points has been added to your account." while ₹100 slides out and ₹150
                // slides in.
                rechargePointsSwitcher.setText("₹"+intent.getStringExtra("old_balance"));
                rechargePointsSwitcher.setText("₹" + intent.getStringExtra("current_balance"));
                showMessage(message);
            }else{
                message = "Failed to add recharge points.";
                // On failure the current balance is fetched from the server, since the extras do
                // not describe a completed change.
                loadWalletBalance();
                showMessage(message);
            }

        }else
            loadWalletBalance();

    }


    @Override
    public void onClick(View view) {
        enteredAmount = amountInput.getText().toString();
        int id = view.getId();
        if (id == AppResources.IdResources.add_amount_to_wallet_button) {
            if (enteredAmount.equals("")) {
                message = "Please enter a value greater than or equal to ₹1 ";
                Toast.makeText(this,message,Toast.LENGTH_LONG).show();
            } else if (!enteredAmount.matches(".*\\d.*") || Double.parseDouble(enteredAmount) < 1){
                message = "Please enter a value greater than or equal to ₹1 ";
                Toast.makeText(this,message,Toast.LENGTH_LONG).show();
            }else {
                // AppConfig.productName is assigned through the class, so the "WALLET" value
                // remains set after this screen for any code that reads it.
                AppConfig.productName = "WALLET";
                new RechargeTask("Wallet", context, prefs.getString("token", ""), enteredAmount).execute();
            }
        } else if (id == AppResources.IdResources.confirm_btn) {
            confirmAccount();
        } else if (id == AppResources.IdResources.resend_confirm_email_btn) {
            resendConfirmation();
        }

    }

    public void confirmAccount(){
        String authToken = prefs.getString("token", "");
        String confirmationCode = confirmationCodeInput.getText().toString();
        Log.w("Walletactivity confirm", "confirming account");
        // Nothing is sent when the token or the typed code is empty. Only the code goes through
        // Uri.encode; the token is inserted as stored.
        if (!authToken.equalsIgnoreCase("") && !confirmationCode.equalsIgnoreCase("")) {
            String url = AppConfig.baseUrl + "/wallet/confirm_account.json?auth_token=" + authToken + "&confirmation_code=" + Uri.encode(confirmationCode);
            // While the request runs, the progress bar takes the button's place. Every outcome
            // below (success, error flag, bad JSON or network error) puts the button back.
            confirmProgressBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);

            StringRequest confirmAccountRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // The reply needs a boolean "errorflag" and a string "message"; a
                                // missing key throws JSONException, and the catch only restores
                                // the button. With errorflag false, the verification panel is
                                // hidden and the server message shown; with true, the panel stays
                                // and the message is not shown.
                                boolean errorFlag = jsonObject.getBoolean("errorflag");
                                String message = jsonObject.getString("message");
                                if (!errorFlag) {
                                    verifyAccountLayout.setVisibility(View.GONE);
                                    showMessage(message);
                                } else
                                    verifyAccountLayout.setVisibility(View.VISIBLE);

                                confirmProgressBar.setVisibility(View.INVISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                confirmProgressBar.setVisibility(View.INVISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    confirmProgressBar.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    showMessage("Failed to confirm account. Please try again.");
                }
            }
            );

            requestQueue.add(confirmAccountRequest);
        }
    }

    /**
     * A single info line; each call replaces the previous text.
     */
    public void showMessage(String message){
        infoMessage.setVisibility(View.VISIBLE);
        infoMessage.setText(message);
    }

    public void resendConfirmation(){
        String authToken = prefs.getString("token", "");
        String url = AppConfig.baseUrl+"/wallet/resend_confirmation.json?auth_token=" + authToken;
        // The button is hidden before the token check, so with an empty token it stays hidden and
        // no request is sent.
        resendButton.setVisibility(View.GONE);
        if (!authToken.equalsIgnoreCase("")){
           StringRequest resendConfirmationRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any reply body counts as success; it is not parsed.
                            try {
                                resendButton.setVisibility(View.VISIBLE);
                                showMessage("Please check your inbox for confimation code");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    resendButton.setVisibility(View.VISIBLE);
                    showMessage("Failed to resend confirmation code. Please try again.");
                }
            }
            );

            requestQueue.add(resendConfirmationRequest);
        }
    }



    public void loadWalletBalance(){
        String authToken = prefs.getString("token", "");
        String url = "";
        // With an empty token nothing is requested, so the loading bar stays and the switcher
        // stays as it is.
        if (!authToken.equalsIgnoreCase("")) {
            url = AppConfig.baseUrl + "/wallet.json?auth_token=" + authToken;
            StringRequest walletBalance = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Expects "balance" and a boolean "verified"; "expiry_date" and
                                // "expiry_message" are read only when the balance is above zero.
                                // Example: {"balance":"0","verified":true} hides the verification
                                // panel, shows ₹0 and keeps the expiry lines hidden, while a
                                // balance of "120.5" also shows both expiry texts. A missing
                                // "balance" or "verified" throws before the loading bar is hidden,
                                // and the catch only logs it.
                                JSONObject jsonObject = new JSONObject(response);
                                String balance = jsonObject.getString("balance");
                                if (!jsonObject.getBoolean("verified")){
                                    verifyAccountLayout.setVisibility(View.VISIBLE);
                                    showMessage("please Confirm your account\nConfirmation Code is sent to your Email. ");
                                } else
                                    verifyAccountLayout.setVisibility(View.GONE);

                                rechargePointsSwitcher.setText("₹"+balance);
                                rechargePointsProgressBar.setVisibility(View.GONE);
                                rechargePointsSwitcher.setVisibility(View.VISIBLE);
                                if (Double.parseDouble(balance)>0) {
                                    String expiryDateString = jsonObject.getString("expiry_date");
                                    String expiryMessageString = jsonObject.getString("expiry_message");
                                    expiryDate.setVisibility(View.VISIBLE);
                                    expiryDate.setText("Expiry Date : " + expiryDateString);
                                    expiryMessage.setVisibility(View.VISIBLE);
                                    expiryMessage.setText(expiryMessageString);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the switcher is not made visible, so only the failure
                    // message shows.
                    rechargePointsProgressBar.setVisibility(View.GONE);
                    showMessage("Failed to load recharge points.");
                }
            }
            );

            requestQueue.add(walletBalance);
}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads so queued requests are no longer processed once
            // the activity is gone.
            requestQueue.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(AppResources.MenuResources.main_menu, menu);
        // The shared main menu is used, but its chat item is hidden on this screen.
        menu.findItem(AppResources.IdResources.main_chat).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        }
        if (itemId == AppResources.IdResources.main_share) {
            // Sharing happens only when AppUtils.isShareBlocked returns false. After the share
            // intent starts, "share_card_declined" is written with commit, which saves
            // synchronously. Every item then falls through to the superclass.
            if(!AppUtils.isShareBlocked(this)){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.rechargeapp&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("share_card_declined", true);
                editor.commit();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
