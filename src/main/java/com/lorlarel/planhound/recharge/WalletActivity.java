/*
 * Runs the wallet screen for recharge points. It shows the balance, starts a top-up through
 * RechargeTask, and confirms the account with an emailed code or asks the server to resend that
 * code. Every request reads the stored "token" preference, appends it to an AppConfig.baseUrl
 * address and goes through one Volley queue, which onCreate makes and onDestroy stops. onCreate
 * either shows a balance passed in by the intent after a top-up or fetches it with
 * loadWalletBalance. Response handlers switch the spinners, buttons and verification layout and
 * write to one shared info line, and every click goes through onClick.
 */
package com.lorlarel.planhound.recharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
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
import com.pelviria.rechargesdk.RechargeSdkConfig;
import com.pelviria.rechargesdk.recharge.RechargeTask;
import com.onesignal.ak;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the TextSwitcher factory and RechargeTask use it.
     */
    Context context;
    EditText amountInput,confirmationCodeInput;
    Button addAmountButton,confirmButton;
    TextView expiryDateText,expiryMessageText,infoMessage,resendConfirmationButton,addAmountText;
    ProgressBar rechargePointsProgress,confirmAccountProgress;

    TextSwitcher balanceSwitcher;
    /**
     * enteredAmount is overwritten with the amount field's text on every click, whichever view was
     * clicked.
     */
    String unusedText = "",enteredAmount = "";
    /**
     * Default shared preferences; holds the "token" that is sent with each request.
     */
    SharedPreferences preferences;
    RequestQueue requestQueue;
    /**
     * Static, so it outlives this instance; onDestroy clears it only when the card belongs to this
     * activity.
     */
    static CardView walletAdCard;
    /**
     * Shown while the account is unverified; the wallet and confirm responses toggle it.
     */
    RelativeLayout verifyAccountLayout;
    /**
     * Opens RechargeSignupActivity with a boolean extra named by action and set to true, for
     * example "share_planhound" → true.
     */
    private void openSignupActivity(Context context, String action) {
        Intent signUp = new Intent(this, RechargeSignupActivity.class);
        signUp.putExtra(action, true);
        startActivity(signUp);
    }

    /**
     * Sends the typed code to wallet/confirm_account.json. When either the stored token or the
     * code is empty, nothing is sent and nothing is shown.
     */
    public void confirmAccount()
    {
        String auth_token = preferences.getString("token", "");
        String confirmation = confirmationCodeInput.getText().toString();
        Log.w("Walletactivity confirm",confirmation);
        if(!auth_token.equalsIgnoreCase("") && !confirmation.equalsIgnoreCase(""))
        {
            // Only the code is URI-encoded, so a code such as "a b" goes out as "a%20b".
            String confirmationURL = AppConfig.baseUrl + "/wallet/confirm_account.json?auth_token=" + auth_token + "&confirmation_code=" + Uri.encode(confirmation);
            confirmAccountProgress.setVisibility(View.VISIBLE);
            // The spinner replaces the button while the request runs, so the code can't be sent
            // twice. The button comes back when the request completes.
            confirmButton.setVisibility(View.INVISIBLE);
            StringRequest confirmationRequest = new StringRequest(Request.Method.GET, confirmationURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject responseObject = new JSONObject(response);
                              // getBoolean and getString throw JSONException when a key is
                              // missing. The catch block then restores the confirm button.
                              boolean errorFlag  =  responseObject.getBoolean("errorflag");
                              String message =  responseObject.getString("message");
                                // errorflag false means the account is confirmed: the layout is
                                // hidden and the server's message is shown. When errorflag is
                                // true, the layout stays visible and no message is shown.
                                if(!errorFlag)
                                {
                                    verifyAccountLayout.setVisibility(View.GONE);
                                    showInfoMessage(message);

                                } else {
                                    verifyAccountLayout.setVisibility(View.VISIBLE);
                                }
                                // Spinner and button are restored on both outcomes so the user can
                                // retry.
                                confirmAccountProgress.setVisibility(View.INVISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                confirmAccountProgress.setVisibility(View.INVISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error the button returns and a fixed message replaces
                    // any earlier one.
                    confirmAccountProgress.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    showInfoMessage("Could not confirm account. Please try again.");
                }
            });
            requestQueue.add(confirmationRequest);
        }
    }

    /**
     * One info line serves every request on the screen, so the latest message overwrites the one
     * before it.
     */
    public void showInfoMessage(String message)
    {
        infoMessage.setVisibility(View.VISIBLE);
        infoMessage.setText(message);
    }


    /**
     * Asks the server to email the confirmation code again and keeps the link hidden until an
     * answer arrives.
     */
    public void resendConfirmation()
    {
        String auth_token = preferences.getString("token", "");
        String confirmationURL = AppConfig.baseUrl + "/wallet/resend_confirmation.json?auth_token=" + auth_token ;
        // Hidden before the token check, so with no stored token the link stays hidden. It
        // reappears only when the request completes.
        resendConfirmationButton.setVisibility(View.GONE);
        if(!auth_token.equalsIgnoreCase("") )
        {
            StringRequest confirmationRequest = new StringRequest(Request.Method.GET, confirmationURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Any successful reply counts as sent; the body is not read.
                                resendConfirmationButton.setVisibility(View.VISIBLE);
                                showInfoMessage("Please check your inbox for confimation code");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    resendConfirmationButton.setVisibility(View.VISIBLE);
                    showInfoMessage("Could not resend confirmation code. Please try again.");
                }
            });
            requestQueue.add(confirmationRequest);
        }
    }

    /**
     * Fetches wallet.json for the stored token and updates the balance, the verification layout
     * and the expiry lines. With no token no request is made and the views stay as they are.
     */
    public void loadWalletBalance()
    {
        String auth_token = preferences.getString("token", "");
        if(!auth_token.equalsIgnoreCase(""))
        {
            String walletURL = AppConfig.baseUrl + "/wallet.json?auth_token=" + auth_token ;


            StringRequest walletRequest = new StringRequest(Request.Method.GET, walletURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                String balance = responseObject.getString("balance");
                                // An unverified account shows the confirm layout with a prompt; a
                                // verified one hides it.
                                boolean isVerified = responseObject.getBoolean("verified");
                                if(!isVerified)
                                {
                                    verifyAccountLayout.setVisibility(View.VISIBLE);
                                    showInfoMessage("please Confirm your account\nConfirmation Code is sent to your Email. ") ;
                                }
                                else
                                {
                                    verifyAccountLayout.setVisibility(View.GONE);
                                }
                                // The TextSwitcher animates from its previous text to this one.
                                balanceSwitcher.setText("₹" + balance);

                                rechargePointsProgress.setVisibility(View.GONE);
                                balanceSwitcher.setVisibility(View.VISIBLE);
                                // Expiry fields are read only for a positive balance: "0.00" gives
                                // 0.0 and leaves the expiry lines as they were, while "150.5"
                                // shows them.
                                double bal = Double.parseDouble(balance);
                                if(bal > 0.0) {
                                    String expiryDate = responseObject.getString("expiry_date");
                                    String expiryMessage = responseObject.getString("expiry_message");
                                    expiryDateText.setVisibility(View.VISIBLE);
                                    expiryDateText.setText("Expiry Date : " + expiryDate);
                                    expiryMessageText.setVisibility(View.VISIBLE);
                                    expiryMessageText.setText(expiryMessage);
                                }



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the spinner goes away, but the balance switcher is not made
                    // visible.
                    rechargePointsProgress.setVisibility(View.GONE);
                    showInfoMessage("Could not load wallet balance. Please try again.");
                }
            });
            requestQueue.add(walletRequest);
        }
    }
    /**
     * Shared handler for the add, confirm and resend views; the amount text is read first on every
     * click.
     */
    @Override
    public void onClick(View v) {

        enteredAmount = amountInput.getText().toString();
        switch (v.getId())
        {
            case R.id.add_amount_to_wallet_button :
                // An empty field is rejected before parsing.
                if(enteredAmount.equals(""))
                {
                    Toast.makeText(this,"Please enter a value greater than or equal to ₹1 ",Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Text that won't parse counts as 0, so "abc" fails the check below just like
                    // "0.5" does, while "10" passes.
                    double entrdVal;
                    try {
                        entrdVal = Double.parseDouble(enteredAmount);
                    } catch (NumberFormatException e) {
                        entrdVal = 0;
                    }
                    // Values below 1 get the same message as an empty field.
                    if(entrdVal < 1)
                    {
                        Toast.makeText(this,"Please enter a value greater than or equal to ₹1 ",Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The source is set on the static config before the task starts. The task
                        // gets the raw text, so "10.0" is sent as typed, not as 10.
                        RechargeSdkConfig.rechargeSource = "Wallet";
                        new RechargeTask("Wallet",context, preferences.getString("token", ""), enteredAmount).execute();

                    }
                }
                break;
            case R.id.confirm_btn:
                confirmAccount();
                break;
            case R.id.resend_confirm_email_btn:
                resendConfirmation();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, as does the action bar setup below.
        AppUtils.setupActivity(this, false);

        ActionBar ab = getSupportActionBar();
        ab.setElevation(0.0f);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.wallet_screen);
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Recharge Points");

        verifyAccountLayout = (RelativeLayout)findViewById(R.id.verify_account_layout);

        addAmountButton = (Button) findViewById(R.id.add_amount_to_wallet_button);
        AppUtils.applyFont(addAmountButton, this, false);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        AppUtils.applyFont(confirmButton, this, false);
        amountInput = (EditText) findViewById(R.id.amount_to_add_to_wallet);
        AppUtils.applyFont(amountInput, this, false);
        confirmationCodeInput = (EditText) findViewById(R.id.confirmation_code);
        AppUtils.applyFont(confirmationCodeInput, this, false);
        balanceSwitcher = (TextSwitcher) findViewById(R.id.available_recharge_points);
        expiryDateText = (TextView) findViewById(R.id.expiry_date);
        expiryMessageText = (TextView) findViewById(R.id.expiry_message);
        infoMessage = (TextView) findViewById(R.id.info_message);
        AppUtils.applyFont(infoMessage, this, false);

        resendConfirmationButton = (TextView) findViewById(R.id.resend_confirm_email_btn);
        AppUtils.applyFont(resendConfirmationButton, this, false);
        resendConfirmationButton.setOnClickListener(this);

        addAmountText = (TextView) findViewById(R.id.add_amount_text);
        AppUtils.applyFont(addAmountText, this, false);
        rechargePointsProgress = (ProgressBar) findViewById(R.id.recharge_points_progress_bar);
        confirmAccountProgress = (ProgressBar) findViewById(R.id.confirm_account_progress_bar);
        addAmountButton.setOnClickListener(this);
        // context, preferences and requestQueue must be assigned before the balance load below,
        // which reads all three.
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        requestQueue = Volley.newRequestQueue(this);

        // The incoming balance slides in from the left and the outgoing one slides out to the
        // right.
        Animation fadeIn = AnimationUtils.loadAnimation(context,
                android.R.anim.slide_in_left);

       Animation fadeOut = AnimationUtils.loadAnimation(context,
                android.R.anim.slide_out_right);

        // The factory must be set before the first setText, since the switcher builds its two
        // TextViews from it. Each of those views uses the app font, a theme color and 30sp text.
        balanceSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(context);
                AppUtils.applyFont(t, context, true);
                t.setTextColor(getResources().getColor(R.color.planhound_radio_btn_color));
                t.setTextSize(30f);
                return t;
            }
        });

        balanceSwitcher.setInAnimation(fadeIn);
        balanceSwitcher.setOutAnimation(fadeOut);

        confirmButton.setOnClickListener(this);
        Intent intent = getIntent();
        String balanceInfoMessage = "";

        // A completed top-up passes add_balance_status and current_balance. Without both extras,
        // the balance is fetched from the server.
        if(intent != null && intent.hasExtra("add_balance_status") && intent.hasExtra("current_balance"))
        {

            boolean balanceAddStatus = intent.getBooleanExtra("add_balance_status", false);
            if(balanceAddStatus) {
                String amountAdded = intent.getStringExtra("amount");
                // For example, an "amount" extra of "50" gives "50 recharge points has been added
                // to your account."
                balanceInfoMessage =  amountAdded + " recharge points has been added to your account.";
                rechargePointsProgress.setVisibility(View.GONE);
                balanceSwitcher.setVisibility(View.VISIBLE);
                // Setting the old balance and then the current one makes the switcher animate
                // from, say, ₹100 to ₹150.
                balanceSwitcher.setText("₹" + intent.getStringExtra("old_balance"));
                balanceSwitcher.setText("₹" + intent.getStringExtra("current_balance"));

            }
            else
            {
                // On failure the intent's balances are ignored and the real balance is fetched.
                balanceInfoMessage =  "Failed to add recharge points.";
                loadWalletBalance();
            }
            // The message is shown whether the top-up succeeded or failed.
            showInfoMessage(balanceInfoMessage);
        }
        else
        {
            loadWalletBalance();
        }


        walletAdCard = (CardView) findViewById(R.id.wallet_card_view_ad);

    }


    @Override
    protected void onDestroy() {
        // Stops the queue so its dispatchers send no further requests after the screen closes.
        requestQueue.stop();
        // Compares the card's context so that a newer instance that has already stored its own
        // card keeps it.
        if (walletAdCard != null && walletAdCard.getContext() == this) {
            walletAdCard = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The chat item from the shared menu is hidden on this screen.
        menu.findItem(R.id.main_chat).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // Up closes the screen and returns true to consume the click.
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.main_share: {
                // When not logged in, share opens the signup screen with the "share_planhound" flag.
                // Otherwise it sends a plain-text share intent with the store link.
                if(AppUtils.shouldShowRechargeSignup(this))
                {
                    openSignupActivity(getApplicationContext(), "share_planhound");
                }
                else {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                    // After a share, the "share_card_declined" flag is set to true and committed
                    // synchronously.
                    SharedPreferences.Editor preferenceEditor = preferences.edit();
                    preferenceEditor.putBoolean("share_card_declined", true);
                    preferenceEditor.commit();

                    ak.a("app_share_attempted", "yes");
                }
                // Share, like other items, still goes to super, and super's result is returned.
                ret = super.onOptionsItemSelected(item);
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }
        return ret;
    }
}
