/*
 * Runs a card payment screen where the user either types a new card or picks a saved card and
 * enters only its CVV, then hands a built payment request to PaymentsActivity. onCreate reads the
 * payment params, config and RechargeConnector from the intent, shows any saved cards passed in,
 * and starts an SDK task for payment details whose replies come back through the callbacks a, b
 * and c, which reload or replace the saved-card list. Both payment paths write into the shared
 * paymentParams, and the cvvEdited flag decides which path the main pay button uses. When the
 * connector asks for phone verification, two AsyncTasks gate the payment views behind an OTP
 * exchange with the app's wallet server.
 */
package com.pelviria.rechargesdk.payuui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources;
import com.pelviria.rechargesdk.AppUtils;
import com.pelviria.rechargesdk.InfoActivity;
import com.pelviria.rechargesdk.order.RechargeConnector;
import com.pelviria.rechargesdk.recharge.PaymentsActivity;
import com.pelviria.rechargesdk.recharge.RechargePaymentActivity;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.b.d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to the SDK tasks it starts, so their results land in the
 * overridden a, b and c methods below on this same instance.
 */
public class PayUCreditDebitCardActivity extends AppCompatActivity implements View.OnClickListener,
        com.payu.india.b.a_2, com.payu.india.b.b_2, d {

    private LinearLayout tncContainer;
    private CheckBox tncCheckBox;
    private TextView tncLabel;
    private TextView tncLink;

    private LinearLayout cardsContainer;
    private LinearLayout otpContainer;
    private LinearLayout otpInitiateContainer;
    private LinearLayout otpConfirmContainer;

    private EditText otpPhoneNumber;
    private Button otpInitiateButton;
    private EditText otpCode;
    private Button otpConfirmButton;
    /**
     * Default shared preferences; the code reads the keys "mobile_number", "email" and "token"
     * from it.
     */
    private SharedPreferences preferences;
    private InputMethodManager inputMethodManager;

    /**
     * Deserialized from the intent; supplies the request hashes used with each merchant command
     * and the two OTP flags read in showOtpVerification.
     */
    private RechargeConnector connector;

    private ListView userCardList;
    private LinearLayout addCardLayout;
    private TextView cardToggle;
    private TextView addCard;

    /**
     * Filled from the intent and then changed in place by the new-card form, by fillPaymentParams
     * and by payWithSavedCard, so whichever path ran last decides what a payment sends.
     */
    private PaymentParams paymentParams;
    private PayuConfig payuConfig;
    private PayuResponse payuResponse;
    private Bundle extras;
    /**
     * The adapter is always built from this same list reference, so the adapter's cards and this
     * field index the same rows.
     */
    private ArrayList<StoredCard> storedCards;
    private StoredCardAdapter cardsAdapter;

    private EditText nameOnCardField;
    private EditText cardNumberField;
    private EditText cvvField;
    private EditText expiryField;
    private CheckBox saveCardCheckBox;
    private TextView cardTitle1;
    private TextView cardTitle2;
    private TextView cardTitle3;
    private Button makePaymentButton;
    private com.payu.india.c.c cardTypeHelper;

    /**
     * Copied from the new-card form on the pay click, only when cvvEdited is false.
     */
    private String nameOnCard;
    private String cardNumber;
    private String cvv;
    private String expiryMonth;
    private String expiryYear;

    /**
     * Set to true by any saved-card CVV edit and reset to false by any card-number edit; when
     * true, the pay click skips the form and uses the params fillPaymentParams already set.
     */
    private boolean cvvEdited = false;

    /**
     * Reset to null before each build. deleteCard, payWithSavedCard, b and onCreate declare their
     * own local postData, which hides this field.
     */
    private PostData postData;

    /**
     * Turns a card-type code into its icon in two steps: the code picks an index, and the index
     * picks the drawable. For example "MAST" gives 4, which loads the master drawable. "MAES" and
     * "SMAE" both end on the maestro icon. Any other code gives -1 and a null result, which clears
     * the icon beside the number field. The type must be non-null, because a switch on a null
     * String throws; the number watcher checks this before calling.
     */
    private Drawable getCardDrawable(String type) {

        Drawable image;
        int res;
        image = null;

        // The two branches match except for the getDrawable overload. API 21 added the overload
        // that takes a theme, and null is passed for it there. Older devices only have the
        // one-argument form.
        if(Build.VERSION.SDK_INT < 21) {
            switch (type) {
                case "VISA":
                    res = 0;
                    break;
                case "LASER":
                    res = 1;
                    break;
                case "MAST":
                    res = 4;
                    break;
                case "MAES":
                    res = 3;
                    break;
                case "JCB":
                    res = 7;
                    break;
                case "RUPAY":
                    res = 9;
                    break;
                case "DISCOVER":
                    res = 2;
                    break;
                case "DINR":
                    res = 6;
                    break;
                case "AMEX":
                    res = 5;
                    break;
                case "SMAE":
                    res = 8;
                    break;
                default: {
                    res = -1;
                }

            }
            switch (res) {
                case 0:
                    image = getResources().getDrawable(AppResources.DrawableResources.visa);
                    break;
                case 1:
                    image = getResources().getDrawable(AppResources.DrawableResources.laser);
                    break;
                case 2:
                    image = getResources().getDrawable(AppResources.DrawableResources.discover);
                    break;
                case 3:
                    image = getResources().getDrawable(AppResources.DrawableResources.maestro);
                    break;
                case 4:
                    image = getResources().getDrawable(AppResources.DrawableResources.master);
                    break;
                case 5:
                    image = getResources().getDrawable(AppResources.DrawableResources.amex);
                    break;
                case 6:
                    image = getResources().getDrawable(AppResources.DrawableResources.diner);
                    break;
                case 7:
                    image = getResources().getDrawable(AppResources.DrawableResources.jcb);
                    break;
                case 9:
                    image = getResources().getDrawable(AppResources.DrawableResources.rupay);
                    break;
                case 8:
                    image = getResources().getDrawable(AppResources.DrawableResources.maestro);
                    break;
                default:
                    break;

            }
        } else {
            switch (type) {
                case "VISA":
                    res = 0;
                    break;
                case "LASER":
                    res = 1;
                    break;
                case "MAST":
                    res = 4;
                    break;
                case "MAES":
                    res = 3;
                    break;
                case "JCB":
                    res = 7;
                    break;
                case "RUPAY":
                    res = 9;
                    break;
                case "DISCOVER":
                    res = 2;
                    break;
                case "DINR":
                    res = 6;
                    break;
                case "AMEX":
                    res = 5;
                    break;
                case "SMAE":
                    res = 8;
                    break;
                default:
                    res = -1;
            }
            switch (res) {
                case 0:
                    image = getResources().getDrawable(AppResources.DrawableResources.visa, null);
                    break;
                case 1:
                    image = getResources().getDrawable(AppResources.DrawableResources.laser, null);
                    break;
                case 2:
                    image = getResources().getDrawable(AppResources.DrawableResources.discover, null);
                    break;
                case 3:
                    image = getResources().getDrawable(AppResources.DrawableResources.maestro, null);
                    break;
                case 4:
                    image = getResources().getDrawable(AppResources.DrawableResources.master, null);
                    break;
                case 5:
                    image = getResources().getDrawable(AppResources.DrawableResources.amex, null);
                    break;
                case 6:
                    image = getResources().getDrawable(AppResources.DrawableResources.diner, null);
                    break;
                case 7:
                    image = getResources().getDrawable(AppResources.DrawableResources.jcb, null);
                    break;
                case 9:
                    image = getResources().getDrawable(AppResources.DrawableResources.rupay, null);
                    break;
                case 8:
                    image = getResources().getDrawable(AppResources.DrawableResources.maestro, null);
                    break;
                default:
                    break;

            }
        }

        return image;
    }

    /**
     * Opens InfoActivity with the extras "title" and "uri", and the URI is built from
     * AppConfig.baseUrl. The custom transition has to be set right after startActivity to affect
     * this launch.
     */
    private void openTermsAndConditions() {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        intent.putExtra("title", "Terms and Conditions");
        intent.putExtra("uri", AppConfig.baseUrl + "/blog/index.php/terms_of_use.html");
        startActivity(intent);
        overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
    }

    /**
     * Shows or hides the toggle text and the saved-card list together, so the two never disagree
     * after this call.
     */
    private void setCardListVisible(View view, boolean show) {

        if (show) {
            cardToggle.setVisibility(View.VISIBLE);
            userCardList.setVisibility(View.VISIBLE);
        } else {
            cardToggle.setVisibility(View.GONE);
            userCardList.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the "delete_user_card" command for the given card with the connector's deleteCardHash.
     * The SDK task started here gets this activity as its listener. When the built PostData
     * reports b() of 0, its a() text goes into payuConfig before the task runs. Any other code
     * shows that same a() text as a long toast, and nothing is sent.
     */
    private void deleteCard(StoredCard storedCard) {

        MerchantWebService merchantCall = new MerchantWebService();
        merchantCall.b(paymentParams.a());
        merchantCall.a("delete_user_card");
        merchantCall.d(paymentParams.L());
        merchantCall.e(storedCard.e());
        merchantCall.c(connector.deleteCardHash);

        com.payu.india.d.a_2 worker = new com.payu.india.d.a_2(merchantCall);
        PostData postData = worker.c();
        if (postData.b() == 0) {
            payuConfig.a(postData.a());
            payuConfig.a(payuConfig.b());
            new com.payu.india.e.a_2(PayUCreditDebitCardActivity.this).execute(new PayuConfig[]{payuConfig});
        } else {
            Toast.makeText(PayUCreditDebitCardActivity.this, postData.a(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Pays straight from a saved-card row. It copies the card's fields and the typed CVV into
     * paymentParams in the same way fillPaymentParams does, then builds the request with the "CC"
     * mode. Unlike the main pay button, it adds no "store_one_click_hash" extra and does not set
     * RechargePaymentActivity.finishOnResume.
     */
    private void payWithSavedCard(StoredCard storedCard, String cvv) {
        PostData postData = new PostData();
        storedCard.l(cvv);
        // cvv

        paymentParams.w(storedCard.e());

        paymentParams.r(cvv);
        paymentParams.u(storedCard.a());
        paymentParams.v(storedCard.b());
        paymentParams.s(storedCard.d());
        paymentParams.t(storedCard.c());

        // Exceptions from building the payment are shown as a toast, and the user stays on this
        // screen.
        try {
            com.payu.india.d.b_2 worker = new com.payu.india.d.b_2(paymentParams, "CC");
            postData = worker.c();

            // check the post data error code
            if (postData.b() == 0) {

                // set the payment Url and params to payment config object
                payuConfig.a(postData.a());

                // Lets start payment activity
                Intent intent = new Intent(PayUCreditDebitCardActivity.this, PaymentsActivity.class);
                intent.putExtra("payuConfig", payuConfig);

                // Request code 100 is the code onActivityResult looks for, so the payment result
                // is passed back to this screen's caller.
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(PayUCreditDebitCardActivity.this, postData.a(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(PayUCreditDebitCardActivity.this, "Unable to start the payment, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the OTP step only when the connector enables verification and the number is not yet
     * verified. It hides the terms, the pay button and the card views, and fills the phone field
     * with the saved "mobile_number" (empty if none) with the caret at the end. It uses
     * tncContainer, which onCreate finds late, so it must run after every view is looked up.
     */
    private void showOtpVerification() {

        if(!(connector.otpVerificationEnabled)) {
            return;
        }

        if(!(connector.mobileNumberVerified)) {

            tncContainer.setVisibility(View.GONE);
            makePaymentButton.setVisibility(View.GONE);
            cardsContainer.setVisibility(View.GONE);
            otpContainer.setVisibility(View.VISIBLE);

            String phoneNumber = preferences.getString("mobile_number", "");
            otpPhoneNumber.setText(phoneNumber);
            otpPhoneNumber.setSelection(otpPhoneNumber.getText().length());

        }

    }

    /**
     * Gets a saved card ready for the main pay button without paying. The row's CVV watcher calls
     * it each time the typed CVV passes the helper check, so paymentParams always holds the latest
     * valid CVV, and the pay click then skips the form because cvvEdited is true.
     */
    private void fillPaymentParams(StoredCard storedCard, String cvv) {
        postData = null;
        // cvv
        storedCard.l(cvv);

        paymentParams.w(storedCard.e());
        paymentParams.r(cvv);
        paymentParams.u(storedCard.a());
        paymentParams.v(storedCard.b());
        paymentParams.s(storedCard.d());
        paymentParams.t(storedCard.c());
    }

    /**
     * Parses the response into cards before checking whether it holds anything, so the parse runs
     * on every call. The list is replaced only when l() is true, d().b() is 0 and e() is true.
     * With no cards, the add-card form opens instead and the "add card" link is hidden. In any
     * other case the views are left unchanged.
     */
    @Override
    public void a(PayuResponse payuResponse) {
        this.payuResponse = payuResponse;

        com.payu.india.c.c storedCardsParser = new com.payu.india.c.c();
        // The stored cards are taken from the parser's "store_card" entry, and a successful lookup
        // with cards replaces the list.
        ArrayList<StoredCard> parsedCards = (ArrayList<StoredCard>) storedCardsParser.a(PayUCreditDebitCardActivity.this, this.payuResponse.a()).get("store_card");

        if (payuResponse.l()) {
            if (payuResponse.d().b() == 0) {
                // Lookup Successful, we have card details now show cards
                if (payuResponse.e()) {
                    this.storedCards = parsedCards;
                    cardsAdapter = new StoredCardAdapter(this, this.storedCards);
                    userCardList.setAdapter(cardsAdapter);
                    setCardListVisible(cardToggle, true);
                    addCard.setVisibility(View.VISIBLE);
                } else {
                    addCard.setVisibility(View.GONE);
                    addCardLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Shows the response text whenever l() is true. Then, only when d().b() is 0, it asks for the
     * user's saved cards with the "get_user_cards" command and the connector's storedCardsHash. A
     * null L() is replaced by "default", as in onCreate.
     */
    @Override
    public void b(PayuResponse payuResponse) {
        if (payuResponse.l()) {
            Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();
        }

        if (payuResponse.d().b() == 0) {
            MerchantWebService merchantCall = new MerchantWebService();
            merchantCall.b(paymentParams.a());
            merchantCall.a("get_user_cards");
            merchantCall.d((paymentParams.L() == null) ? "default" : paymentParams.L());
            merchantCall.c(connector.storedCardsHash);

            com.payu.india.d.a_2 worker = new com.payu.india.d.a_2(merchantCall);
            PostData postData = worker.c();
            if (postData.b() == 0) {
                payuConfig.a(postData.a());
                payuConfig.a(payuConfig.b());
                new com.payu.india.e.c(PayUCreditDebitCardActivity.this).execute(new PayuConfig[]{payuConfig});
            } else {
                Toast.makeText(PayUCreditDebitCardActivity.this, postData.a(), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Always shows the response text. If e() is true, the list is rebuilt from payuResponse.a()
     * with a new adapter. Otherwise every saved-card view is hidden and the add-card form is
     * shown, so the user can still pay.
     */
    @Override
    public void c(PayuResponse payuResponse) {

        Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();
        if (payuResponse.e()) {
            cardsAdapter = null;
            this.storedCards = payuResponse.a();
            cardsAdapter = new StoredCardAdapter(this, this.storedCards);
            userCardList.setAdapter(cardsAdapter);
        } else {
            cardToggle.setVisibility(View.GONE);
            userCardList.setVisibility(View.GONE);
            addCard.setVisibility(View.GONE);
            addCardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both payment launches use request code 100. The result code and data are forwarded unchanged
     * to the caller, and this screen closes. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, and the transition override
        // afterwards sets the exit animation.
        super.onBackPressed();
        overridePendingTransition(AppResources.AnimResources.slide_in_top, AppResources.AnimResources.slide_out_bottom);
        finish();
    }

    /**
     * Sends each click to a branch by view id. The OTP buttons start background tasks, the toggles
     * change which card views show, and the pay button builds and starts a payment.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == AppResources.IdResources.otp_initiate_button) {
            // Get initiate otp
            otpInitiateButton.setText("RESEND OTP");

            String email = preferences.getString("email", "");
            String phoneNumber = otpPhoneNumber.getText().toString();
            // RequestOtpTask checks the phone number itself in onPreExecute, so no check is needed
            // here.
            new RequestOtpTask().execute(new String[]{phoneNumber});
        } else if(view.getId() == AppResources.IdResources.otp_confirm_button) {
            // OTP Verification
            inputMethodManager.hideSoftInputFromWindow(otpCode.getWindowToken(), 0);

            String phoneNumber = otpPhoneNumber.getText().toString();
            String code = otpCode.getText().toString();
            new ConfirmOtpTask().execute(new String[]{phoneNumber, code});
        } else if(view.getId() == AppResources.IdResources.tnc_link) {
            // Get & Open TnC webpage
            openTermsAndConditions();
        } else if (view.getId() == AppResources.IdResources.card_toggle) {
            // Toggle saved card view
            if (userCardList.getVisibility() == View.GONE) {
                addCardLayout.setVisibility(View.GONE);
                userCardList.setVisibility(View.VISIBLE);
            }
        } else if(view.getId() == AppResources.IdResources.add_card) {
            // Show add card layout
            if (addCardLayout.getVisibility() == View.GONE) {
                addCardLayout.setVisibility(View.VISIBLE);
                userCardList.setVisibility(View.GONE);
            } else {
                addCardLayout.setVisibility(View.GONE);
                userCardList.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == AppResources.IdResources.button_card_make_payment) {

            // The terms checkbox is checked first, so nothing is read or built until the user
            // accepts.
            if(!tncCheckBox.isChecked()) {
                Toast.makeText(getApplicationContext(), "Please check the terms and conditions before payment", Toast.LENGTH_LONG).show();
                return;
            }

            // The save-card flags come from the checkbox only on the new-card path. After a
            // saved-card CVV edit, paymentParams keeps whatever values it already held.
            if(!cvvEdited) {
                if (saveCardCheckBox.isChecked()) {
                    paymentParams.a(1);
                    paymentParams.b(1);
                } else {
                    paymentParams.a(0);
                    paymentParams.b(0);
                }
            }

            postData = null;

            // New-card path. With cvvEdited true, the form fields are ignored and the params set
            // by fillPaymentParams are used.
            if (!cvvEdited) {

                // The checks have to come before the split below. Without a '/', as may be the case
                // with fewer than 5 characters, index [1] would throw.
                if (expiryField.getVisibility() == View.VISIBLE && (expiryField.getText().toString().length() < 5 || expiryField.getText().toString().split("/").length < 2)) {
                    Toast.makeText(PayUCreditDebitCardActivity.this, "Please enter the Expiry month and year in MM/YY format", Toast.LENGTH_LONG).show();
                    return;
                }

                // Removes all whitespace, including the spaces the number watcher inserts, so the
                // grouped text becomes plain digits.
                cardNumber = String.valueOf(this.cardNumberField
                        .getText()).replaceAll("\\s+", "");
                nameOnCard = this.nameOnCardField.getText().toString();
                // An expiry of the form MM/YY gives month MM and year "20" + YY. When the field is
                // hidden for the SMAE card type, both values are empty strings.
                if (expiryField.getVisibility() == View.VISIBLE) {
                    expiryMonth = this.expiryField.getText().toString().split("/")[0];
                    expiryYear = "20" + this.expiryField.getText().toString().split("/")[1];
                } else {
                    expiryMonth = "";
                    expiryYear = "";
                }
                cvv = this.cvvField.getText().toString();
                paymentParams.q(this.cardNumber);
                paymentParams.v(this.nameOnCard);
                // The name on the card is given to both of these setters.
                paymentParams.u(this.nameOnCard);
                paymentParams.s(this.expiryMonth);

                paymentParams.t(this.expiryYear);
                paymentParams.r(this.cvv);

            }

            try {
                com.payu.india.c.a_2.a(this);
                com.payu.india.d.b_2 worker = new com.payu.india.d.b_2(paymentParams, "CC");
                postData = worker.c();
                // A b() of 0 means the request was built. Any other value shows the a() text and
                // keeps the user on the form with their input intact.
                if (postData.b() == 0) {
                    payuConfig.a(postData.a());
                    Intent intent = new Intent(this, PaymentsActivity.class);
                    intent.putExtra("payuConfig", payuConfig);
                    intent.putExtra("store_one_click_hash", 1);

                    startActivityForResult(intent, 100);
                    // Set only after the payment activity has been launched, so a failed build
                    // leaves the flag unchanged.
                    RechargePaymentActivity.finishOnResume = true;
                    // no error
                } else {
                    Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Unable to start the payment, please try again", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(PayUCreditDebitCardActivity.this, postData.a(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setup runs in an order that matters. The payment params, config and connector must be read
     * before the first merchant call. The card views must exist before their watchers are added.
     * showOtpVerification comes last because it uses the terms views, which are found near the
     * end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutResources.activity_card);

        AppUtils.setupActivity(this, false);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setElevation(0.0F);

        actionBar.setBackgroundDrawable(getResources().getDrawable(AppResources.DrawableResources.custom_actionbar_bg));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Credit/Debit Card");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        makePaymentButton = (Button) findViewById(AppResources.IdResources.button_card_make_payment);
        makePaymentButton.setOnClickListener(this);

        nameOnCardField = (EditText) findViewById(AppResources.IdResources.edit_text_name_on_card);
        cardNumberField = (EditText) findViewById(AppResources.IdResources.edit_text_card_number);
        cvvField = (EditText) findViewById(AppResources.IdResources.edit_text_card_cvv);
        expiryField = (EditText) findViewById(AppResources.IdResources.edit_text_expiry_month);
        saveCardCheckBox = (CheckBox) findViewById(AppResources.IdResources.check_box_save_card);

        userCardList = (ListView) findViewById(AppResources.IdResources.list_view_user_card);
        addCardLayout = (LinearLayout) findViewById(AppResources.IdResources.add_card_layout);

        cardsContainer = (LinearLayout) findViewById(AppResources.IdResources.cards_container);
        otpContainer = (LinearLayout) findViewById(AppResources.IdResources.otp_container);
        otpInitiateContainer = (LinearLayout) findViewById(AppResources.IdResources.otp_initiate_container);
        otpConfirmContainer = (LinearLayout) findViewById(AppResources.IdResources.otp_confirm_container);

        otpPhoneNumber = (EditText) findViewById(AppResources.IdResources.otp_phone_number);
        otpCode = (EditText) findViewById(AppResources.IdResources.otp_code);
        otpInitiateButton = (Button) findViewById(AppResources.IdResources.otp_initiate_button);
        otpInitiateButton.setOnClickListener(this);
        otpConfirmButton = (Button) findViewById(AppResources.IdResources.otp_confirm_button);
        otpConfirmButton.setOnClickListener(this);

        // Strips spaces from the phone number. Once a valid number is longer than 9 characters,
        // for example at the tenth digit, the keyboard is hidden and focus moves to the initiate
        // button.
        otpPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String number = s.toString().trim().replaceAll(" ", "");
                if (AppUtils.isValidInput(number)) {
                    if (number.length() > 9) {
                        inputMethodManager.hideSoftInputFromWindow(otpPhoneNumber.getWindowToken(), 0);
                        otpInitiateButton.requestFocus();
                    }
                }
            }

        });

        extras = this.getIntent().getExtras();
        this.paymentParams = (PaymentParams) (extras.getParcelable("payment_params"));
        this.payuConfig = (PayuConfig) (extras.getParcelable("payuConfig"));
        this.connector = (RechargeConnector) this.getIntent().getSerializableExtra("connector");

        // Uses an empty config when the intent has none, because every later SDK call writes into
        // payuConfig.
        this.payuConfig = (this.payuConfig == null) ? new PayuConfig() : this.payuConfig;

        // Asks for payment details with the "payment_related_details_for_mobile_sdk" command and
        // the connector's paymentDetailsHash. A null L() becomes "default". When the build fails,
        // no request is made and no error is shown.
        MerchantWebService merchantCall = new MerchantWebService();
        merchantCall.b(paymentParams.a());
        merchantCall.a("payment_related_details_for_mobile_sdk");
        merchantCall.d((paymentParams.L() == null) ? "default" : paymentParams.L());
        merchantCall.c(connector.paymentDetailsHash);

        com.payu.india.d.a_2 worker = new com.payu.india.d.a_2(merchantCall);
        PostData postData = worker.c();
        if (postData.b() == 0) {
            // success
            String paymentRelatedDetails = postData.a();
            // The pattern is greedy, so everything before the last "key=" on the line is dropped.
            // For example "a=1&key=K&b=2" becomes "key=K&b=2".
            String hashString = paymentRelatedDetails.replaceFirst(".*key=", "key=");
            payuConfig.a(hashString);
            new com.payu.india.e.b_2(this).execute(new PayuConfig[]{payuConfig});
        }

        // Saved cards passed in under "store_card" appear at once. A later callback may replace
        // them with a fresh list.
        if (extras != null) {
            ArrayList<StoredCard> storedCardsList = extras.getParcelableArrayList("store_card");
            if (storedCardsList != null) {
                this.storedCards = new ArrayList<StoredCard>();
                this.storedCards = storedCardsList;
                cardsAdapter = new StoredCardAdapter(this, this.storedCards);
                userCardList.setAdapter(cardsAdapter);
            }
        }

        cardTitle1 = (TextView) findViewById(AppResources.IdResources.card_title1);
        cardTitle2 = (TextView) findViewById(AppResources.IdResources.card_title2);
        cardTitle3 = (TextView) findViewById(AppResources.IdResources.card_title3);
        cardToggle = (TextView) findViewById(AppResources.IdResources.card_toggle);
        cardToggle.setOnClickListener(this);
        addCard = (TextView) findViewById(AppResources.IdResources.add_card);
        addCard.setOnClickListener(this);

        // The text comes from static views and a static label held by RechargePaymentActivity, so
        // that screen must have set them before this one opens.
        cardTitle1.setText(RechargePaymentActivity.amountText.getText());
        cardTitle2.setText(RechargePaymentActivity.cashbackText.getText());
        cardTitle3.setText(RechargePaymentActivity.cashbackHintText.getText());

        makePaymentButton.setText(RechargePaymentActivity.payButtonLabel);

        // The save-card option is only offered when L() is non-null, which matches the "default"
        // fallback used in the merchant calls.
        if (paymentParams.L() == null) {
            saveCardCheckBox.setVisibility(View.GONE);
        } else {
            saveCardCheckBox.setVisibility(View.VISIBLE);
        }

        cardTypeHelper = new com.payu.india.c.c();

        // Card number validation
        cardNumberField.addTextChangedListener(new TextWatcher() {

            Drawable drawable;
            String type;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 5) {

                    if (type == null)
                        type = cardTypeHelper.c(s.toString().replaceAll("\\s+", ""));
                    if (type!= null && type.length() > 1 && drawable == null) {
                        drawable = getCardDrawable(type);

                        if(type.contentEquals("SMAE")) {
                            expiryField.setVisibility(View.GONE);
                            cvvField.setVisibility(View.GONE);
                        } else {
                            expiryField.setVisibility(View.VISIBLE);
                            cvvField.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    type = null;
                    drawable = null;
                }

                // Runs on every change, so a cleared or unknown type also removes the icon.
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the number clears cvvEdited, so the pay click goes back to reading
                // the form. A space goes before the last digit whenever the length reaches a
                // multiple of 5. For example "12345" becomes "1234 5", and then "1234 5678 9" at
                // length 10. The split check stops this after three spaces. The insert fires this
                // watcher again, but the new length is no longer a multiple of 5.
                cvvEdited = false;
                if (s.length() > 0 && (s.length() % 5) == 0
                        && Character.isDigit(s.charAt(s.length() - 1))) {
                    if (TextUtils.split(s.toString(), String.valueOf(' ')).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf(' '));
                    }
                }
            }
        });

        // expiry formatting
        expiryField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Adds a slash before the last digit when the length reaches a multiple of 3. For
                // example "123" becomes "12/3". At 5 characters, such as MM/YY, focus moves to the
                // CVV field.
                if (s.length() > 0 && ( (s.length()) % 3) == 0
                        && Character.isDigit(s.charAt(s.length() - 1))) {
                    if (TextUtils.split(s.toString(), String.valueOf('/')).length <= 3) {
                        s.insert(s.length() - 1, String.valueOf('/'));
                    }
                }

                if (s.length() == 5) {
                    cvvField.requestFocus();
                }
            }
        });

        // Collapses every other row when a saved card is clicked. Only rows currently laid out are
        // changed, and nothing runs when there is no saved-card list.
        userCardList.setOnItemClickListener((new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (storedCards != null) {

                    // Hides the selection marker and the CVV row on every child but the clicked
                    // one. It uses child views, so only rows currently laid out are touched.
                    for (int pos = 0; pos < parent.getChildCount(); pos++) {
                        // Subtracting the first visible position turns the adapter position into a
                        // child index. For example, with position 3 first on screen, clicking
                        // position 5 skips child 2.
                        if (pos == position - parent.getFirstVisiblePosition()) continue;
                        View v = parent.getChildAt(pos);
                        ImageView selectedCard = (ImageView) v.findViewById(AppResources.IdResources.selected_card);
                        LinearLayout cvvLayout = (LinearLayout) v.findViewById(AppResources.IdResources.linear_layout_cvv_paynow);
                        selectedCard.setVisibility(View.GONE);
                        cvvLayout.setVisibility(View.GONE);
                    }
                }
            }
        }));

        // These views are found only here, which is why showOtpVerification must not run any
        // earlier in onCreate.
        tncContainer = (LinearLayout) findViewById(AppResources.IdResources.tnc_container);
        tncLabel = (TextView) findViewById(AppResources.IdResources.tnc_label);
        tncLink = (TextView) findViewById(AppResources.IdResources.tnc_link);
        tncCheckBox = (CheckBox) findViewById(AppResources.IdResources.tnc_checkbox);

        tncLink.setOnClickListener(this);

        nameOnCardField.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cardNumberField.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cvvField.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        expiryField.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cardTitle1.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cardTitle2.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cardTitle3.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        cardToggle.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        addCard.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        saveCardCheckBox.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        makePaymentButton.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        tncLabel.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        tncLink.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));

        otpPhoneNumber.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        otpInitiateButton.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        otpCode.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
        otpConfirmButton.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));

        // Runs last so the views it may hide have already been found and set up.
        showOtpVerification();

    }

    /**
     * The home button returns RESULT_CANCELED and closes the screen with the slide-down
     * transition. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                super.finish();
                overridePendingTransition(AppResources.AnimResources.slide_in_top, AppResources.AnimResources.slide_out_bottom);
                finish();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Lists saved cards. Its rows let the user expand a card to enter its CVV, pay with it, or
     * delete it. It keeps the list it is given rather than a copy, and has its own type helper for
     * icons and CVV rules.
     */
    public class StoredCardAdapter extends BaseAdapter {
        private com.payu.india.c.c cardTypeHelper;

        private ArrayList<StoredCard> cards;
        private Context context;

        public StoredCardAdapter(Context context, ArrayList<StoredCard> storedCards) {
            this.context = context;
            this.cards = storedCards;
            cardTypeHelper = new com.payu.india.c.c();
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than throwing.
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards == null ? 0 : cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Picks the icon from the type the helper returns for the card's g() value, using the
         * generic card icon for any type not listed. It then shows the card's f() and b() values
         * in the two text views.
         */
        private void bindCard(CardViewHolder holder, int position) {

            switch(cardTypeHelper.c(cards.get(position).g())) {
                case "VISA":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.visa);
                    break;
                case "LASER":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.laser);
                    break;
                case "DISCOVER":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.discover);
                    break;
                case "MAES":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.maestro);
                    break;
                case "MAST":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.master);
                    break;
                case "AMEX":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.amex);
                    break;
                case "DINR":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.diner);
                    break;
                case "JCB":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.jcb);
                    break;
                case "SMAE":
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.maestro);
                    break;
                default:
                    holder.cardIcon.setImageResource(AppResources.DrawableResources.card);
            }

            holder.cardNumberText.setText(cards.get(position).f());
            holder.cardNameText.setText(cards.get(position).b());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cardView = convertView;
            CardViewHolder holder = null;

            if (cardView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                cardView = inflater.inflate(AppResources.LayoutResources.user_card_item, null);
                holder = new CardViewHolder(cardView);
                cardView.setTag(holder);
            } else {
                holder = (CardViewHolder) cardView.getTag();
            }

            holder.setPosition(position);
            bindCard(holder, position);
            return cardView;
        }

        /**
         * Holds one row's views and handles its clicks. The position field is read when an event
         * fires, so listeners set up once in the constructor stay right after the row is recycled.
         */
        class CardViewHolder implements View.OnClickListener{

            ImageView cardIcon;
            ImageView selectedIndicator;
            TextView cardNumberText;
            TextView cardNameText;
            ImageView trashButton;
            LinearLayout rowLayout;
            LinearLayout cvvPayNowLayout;
            EditText cvvField;
            Button payNowButton;
            int position = 0;

            public CardViewHolder(View view) {
                cardIcon = (ImageView) view.findViewById(AppResources.IdResources.image_view_card_icon);
                selectedIndicator = (ImageView) view.findViewById(AppResources.IdResources.selected_card);
                cardNumberText = (TextView) view.findViewById(AppResources.IdResources.text_view_card_number);
                trashButton = (ImageView) view.findViewById(AppResources.IdResources.image_view_card_trash);
                cardNameText = (TextView) view.findViewById(AppResources.IdResources.text_view_card_name);
                rowLayout = (LinearLayout) view.findViewById(AppResources.IdResources.linear_layout_row);
                cvvPayNowLayout = (LinearLayout) view.findViewById(AppResources.IdResources.linear_layout_cvv_paynow);
                payNowButton = (Button) view.findViewById(AppResources.IdResources.button_pay_now);
                cvvField = (EditText) view.findViewById(AppResources.IdResources.edit_text_cvv);
                trashButton.setOnClickListener(this);
                cvvPayNowLayout.setOnClickListener(this);
                rowLayout.setOnClickListener(this);
                payNowButton.setOnClickListener(this);

                cvvField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                cvvField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The length limit is set again on each change: 4 for AMEX and 3 for other
                        // types. When the helper accepts the text as a CVV for this card, Pay Now
                        // is enabled and the params are filled. Otherwise Pay Now is disabled.
                        cvvField.setFilters(new InputFilter[] {
                                new InputFilter.LengthFilter((cardTypeHelper.c(cards.get(position).g())).contentEquals("AMEX") ? 4 : 3)} );
                        if (cardTypeHelper.a(cards.get(position).g(), s.toString())) {
                            payNowButton.setEnabled(true);
                            // CVV is correct...
                            fillPaymentParams(storedCards.get(position), cvvField.getText().toString());

                        } else {
                            // CVV is incorrect..
                            payNowButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Marks that a saved-card CVV was typed, so the main pay button uses the
                        // params filled here instead of the new-card form.
                        cvvEdited = true;
                        // Hides the keyboard once the CVV is complete: 4 characters for AMEX, 3 for
                        // everything else.
                        if (s.length() == ((cardTypeHelper.c(cards.get(position).g())).contentEquals("AMEX") ? 4 : 3)) {
                            inputMethodManager.hideSoftInputFromWindow(cvvField.getWindowToken(),
                                    0);
                        }
                    }
                });

                cardNumberText.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
                cardNameText.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
                cvvField.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
            }

            public void setPosition(int pos) {
                position = pos;
            }

            /**
             * The trash icon deletes the row's card, and Pay Now pays with it using the typed CVV.
             * Any other click on the row or its CVV area opens or closes the CVV section.
             */
            @Override
            public void onClick(View view) {
                if (view.getId() == AppResources.IdResources.image_view_card_trash) {
                    // Trash button
                    StoredCard storedCard = storedCards.get(position);
                    deleteCard(storedCard);
                } else if (view.getId() == AppResources.IdResources.button_pay_now) {
                    StoredCard storedCard = storedCards.get(position);
                    String cvv = cvvField.getText().toString();
                    payWithSavedCard(storedCard, cvv);
                } else {
                    // Closing hides the keyboard, the marker and the CVV row. Opening shows the
                    // keyboard, focuses the CVV field, shows the marker and sets the row
                    // background to white.
                    if (cvvPayNowLayout.getVisibility() == View.VISIBLE) {
                        // Close the cvv field
                        inputMethodManager.hideSoftInputFromWindow(cvvField.getWindowToken(), 0);
                        selectedIndicator.setVisibility(View.GONE);
                        cvvPayNowLayout.setVisibility(View.GONE);
                    } else {
                        // Open the cvv field
                        inputMethodManager.toggleSoftInput(0, 0);
                        cvvField.requestFocus();
                        selectedIndicator.setVisibility(View.VISIBLE);
                        rowLayout.setBackgroundColor(getResources().getColor(AppResources.ColorResources.white));
                        cvvPayNowLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Asks the wallet server to send an OTP. onPreExecute checks the number on the UI thread,
     * doInBackground posts and parses the reply off it, and onPostExecute updates the views.
     */
    class RequestOtpTask extends AsyncTask {

        InputStream inputStream = null;
        JSONObject jsonObject = null;
        String result = "";

        // Request Otp Call
        protected JSONObject requestOtp(String... args) {

            // Spaces are stripped again because the task gets the raw text from onClick.
            String phoneNumber = args[0].trim().replaceAll(" ", "");

            // The auth token and phone are URI-encoded. A new random integer is added as "rand",
            // so each request URL is different.
            String url = AppConfig.baseUrl + "/wallet/initiate_otp_verification?auth_token=" + Uri.encode(preferences.getString("token", "")) + "&phone_number=" + Uri.encode(phoneNumber) + "&rand=" + (new Random().nextInt());

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // On failure inputStream stays null. The read below then fails and is logged, result
            // stays "", parsing "" throws JSONException, and the method returns null.
            try {

                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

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
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline back, because readLine removes line endings.
                    sb.append(line + "\n");
                }

                inputStream.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.i("PayUCCDCCardActivity", "Error converting result " + e.toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                // Runs even after a failure, so the client's connections are released once the
                // read ends.
                httpClient.getConnectionManager().shutdown();
            }

            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.i("PayUCCDCCardActivity", "Error parsing data " + e.toString());
            }

            return jsonObject;
        }

        // Handle Request Otp Call
        protected void handleRequestResult(JSONObject jsonObject) {

            // A null reply means the network call or parsing failed. Nothing is shown in that
            // case.
            if (jsonObject == null) {
                return;
            }

            try {
                // Both flags default to true when missing, so a reply with no "error" key counts
                // as an error.
                boolean error = jsonObject.optBoolean("error", true);
                boolean success = jsonObject.optBoolean("success", true);
                String message = jsonObject.optString("message", "");

                // The message is shown for every parsed reply, even when it is empty.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                // The code-entry section opens only on a clean success with a message that passes
                // the input check.
                if (!error && success) {
                    if (AppUtils.isValidInput(message)) {
                        otpConfirmContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (error) {
                    // An error saying the number is already confirmed (in any letter case) skips
                    // the OTP step and shows the payment views again.
                    if (AppUtils.isValidInput(message) && message.toLowerCase().contains("number already confirmed")) {
                            otpContainer.setVisibility(View.GONE);
                            cardsContainer.setVisibility(View.VISIBLE);
                            tncContainer.setVisibility(View.VISIBLE);
                            makePaymentButton.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
            }

        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The arguments arrive as the String[] that onClick passes to execute, so the cast
            // holds.
            return requestOtp((String[]) args);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleRequestResult((JSONObject) object);
        }

        /**
         * A number that fails the input check cancels the task and puts focus and the keyboard
         * back on the phone field. AsyncTask never calls onPostExecute after a cancel.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String phoneNumber = otpPhoneNumber.getText().toString().trim().replaceAll(" ", "");
            if (!AppUtils.isValidInput(phoneNumber)) {
                Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
                cancel(true);
                otpPhoneNumber.requestFocus();
                inputMethodManager.showSoftInput(otpPhoneNumber, 0);
            } else {
                Toast.makeText(getApplicationContext(), "Requesting OTP ...", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the phone number and the typed OTP to the wallet server to confirm them. Its request
     * and read steps match RequestOtpTask, and it differs only in the extra "otp" parameter and
     * how the reply is handled.
     */
    class ConfirmOtpTask extends AsyncTask {

        InputStream inputStream = null;
        JSONObject jsonObject = null;
        String result = "";

        // Confirm Otp Call
        protected JSONObject confirmOtp(String... args) {

            String phoneNumber = args[0].trim().replaceAll(" ", "");
            String code = args[1].trim().replaceAll(" ", "");

            // The number and the code are both URI-encoded, and a random "rand" makes each URL
            // different.
            String url = AppConfig.baseUrl + "/wallet/confirm_otp_verification?auth_token=" + Uri.encode(preferences.getString("token", "")) + "&phone_number=" + Uri.encode(phoneNumber) + "&otp=" + Uri.encode(code) + "&rand=" + (new Random().nextInt());

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {

                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                AppUtils.handleNetworkError();
            }

            // As in RequestOtpTask, a failed request leaves the stream null, the result empty and
            // the returned object null.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                inputStream.close();
                result = sb.toString();
            } catch (Exception e) {
                Log.i("PayUCCDCCardActivity", "Error converting result " + e.toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                httpClient.getConnectionManager().shutdown();
            }

            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                Log.i("PayUCCDCCardActivity", "Error parsing data " + e.toString());
            }

            return jsonObject;
        }

        // Handle Confirm Otp Call
        protected void handleConfirmResult(JSONObject jsonObject) {

            // A null reply shows nothing. Otherwise a missing "error" counts as true and a missing
            // "success" as false, so only an explicit clean success unlocks the payment views.
            try {
                if (jsonObject != null) {
                    boolean error = jsonObject.optBoolean("error", true);
                    boolean success = jsonObject.optBoolean("success", false);
                    boolean invalid = jsonObject.optBoolean("invalid_otp", true);
                    String message = jsonObject.optString("message", "");
                    String errorMessage = jsonObject.optString("error_message", "");

                    if (!error && success) {
                        otpContainer.setVisibility(View.GONE);
                        cardsContainer.setVisibility(View.VISIBLE);
                        tncContainer.setVisibility(View.VISIBLE);
                        makePaymentButton.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any reply other than a clean success shows "error_message", which may be
                        // empty.
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {

            }

        }

        @Override
        protected Object doInBackground(Object[] args) {
            return confirmOtp((String[]) args);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleConfirmResult((JSONObject) object);
        }

        /**
         * The phone and code are checked separately. Each failure cancels the task and takes
         * focus, so when both fail the code field ends up focused. The "Processing" toast appears
         * only when both pass.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String phoneNumber = otpPhoneNumber.getText().toString().trim().replaceAll(" ", "");
            if(!AppUtils.isValidInput(phoneNumber)) {
                Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
                cancel(true);
                otpPhoneNumber.requestFocus();
                inputMethodManager.showSoftInput(otpPhoneNumber, 0);
            }

            String code = otpCode.getText().toString().trim().replaceAll(" ", "");
            if(!AppUtils.isValidInput(code)) {
                Toast.makeText(getApplicationContext(), "Please enter the correct OTP", Toast.LENGTH_SHORT).show();
                cancel(true);
                otpCode.requestFocus();
                inputMethodManager.showSoftInput(otpCode, 0);
            }

            if (AppUtils.isValidInput(phoneNumber) && AppUtils.isValidInput(code)) {
                Toast.makeText(getApplicationContext(), "Processing ...", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
