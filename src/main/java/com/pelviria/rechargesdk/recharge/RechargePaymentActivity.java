/*
 * Lets the user pick how to pay for a recharge, or for adding recharge points, and starts that
 * payment. onCreate reads the order (a RechargeConnector) and flags from the launching intent,
 * then shows only the options the order enables. A tap on an option radio goes through onClick to
 * selectPaymentOption, which rewrites order.mode, paymentOption and requestCode and unchecks the
 * other radios, and then to startPayment. startPayment builds callback URLs and routes by mode and
 * addRechargePoints: it either launches PayU directly through launchPayu or opens PayUMainActivity
 * or OtherPaymentsActivity. Returns land in onActivityResult, which opens a status or wallet
 * screen, starts a recharge-status task or closes this one. navigatingAway, set before each
 * launch, makes onResume close the screen unless onActivityResult cleared it first.
 */
package com.pelviria.rechargesdk.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources;
import com.pelviria.rechargesdk.AppUtils;
import com.pelviria.rechargesdk.RechargeConfig;
import com.pelviria.rechargesdk.InfoActivity;
import com.pelviria.rechargesdk.order.RechargeConnector;
import com.pelviria.rechargesdk.payuui.PayUCreditDebitCardActivity;
import com.pelviria.rechargesdk.payuui.PayUMainActivity;
import com.pelviria.rechargesdk.payuui.PayUNetBankingActivity;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.ShowPhonePeCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Three listener roles: view clicks for the payment radios, checked changes for their typefaces,
 * and the com.payu.india.b.d interface, whose a(PayuResponse) is implemented further down.
 */
public class RechargePaymentActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, com.payu.india.b.d {

    /**
     * Static, so it is shared by every instance and kept after this one is destroyed. onCreate
     * assigns it, and showErrorDialog and onActivityResult touch it only when it is non-null.
     */
    public static Button payButton = null;
    /**
     * Last non-null text passed to setPayButtonText. It is shown on the button only for modes that
     * don't get the PROCEED label, and never while it is empty.
     */
    public static String payButtonLabel = "";

    /**
     * radioFirst to radioFourth come from the layout ids radio0 to radio3. The cc, dc, nb and pp
     * branches of selectPaymentOption leave them checked, in that order, and hideWalletRadio falls
     * back to radioSecond.
     */
    RadioButton radioFirst;
    RadioButton payuWalletRadio;
    RadioButton radioSecond;
    RadioButton radioThird;
    RadioButton radioFourth;
    /**
     * Gets its click listener only through showWalletRadio. The wa branch of selectPaymentOption
     * is the one branch that leaves it checked.
     */
    RadioButton walletRadio;
	RadioButton olaRadio;
    RadioButton simplRadio;
    RadioButton tezRadio;
    RadioButton jioRadio;
    RadioButton upiRadio;
    RadioButton freeChargeRadio;
    RadioButton epayRadio;
    RadioButton paypalRadio;
    RadioButton paytmRadio;
    RadioButton mobikwikRadio;
    RadioButton lazyPayRadio;
    RadioButton amonRadio;
    RadioButton ideaMoneyRadio;
    RadioButton payzRadio;
    RadioButton ypayRadio;
    RadioButton phonePeRadio;
    RadioButton oxicashRadio;
    RadioButton amazonPayRadio;
    ImageView paypalNewTag;
    ImageView epayNewTag;
	/**
	 * Every change is forwarded to applyWalletBalance. It is shown by showWalletCheckBox when the
	 * order enables the wallet check.
	 */
	CheckBox partialWalletCheckBox;
	TextView partialWalletLabel;
    /**
     * Connector read from the "connector" extra. selectPaymentOption rewrites its mode, and
     * updateCashbackText can replace its amount. Almost every method dereferences it, so it must
     * be set before any of them runs.
     */
    RechargeConnector order;

    String number;
	String bank;
	String value;
    String opCode;
	String bankCode;
	String type;
	String atype;
    String walletAllowed = "false";
    String selectedOptionKey = "";
    String couponCode = "";
    String discountCode = "";
	/**
	 * Overwritten in onCreate from the intent. "true" in any case gives the "Recharging " label
	 * prefix, and any other value gives "Bill payment of ".
	 */
	String connectionType = "true";

    /**
     * Set by each selectPaymentOption branch and used only when startPayment opens the PayU main
     * screen or the other-payments screen. launchPayu ignores it and always starts with 100.
     */
    private int requestCode;
    /**
     * Read from the "letitgothrough" extra, with 1 when the extra is absent.
     */
    int letItGoThrough = 0;

    /**
     * Set to true before a payment screen is launched. onResume closes this activity while the
     * flag is true, so onActivityResult must clear it for the screen to survive a return.
     */
    boolean navigatingAway = false;
    boolean pendingResult = false;
    /**
     * From the "add_recharge_points" extra. It switches the callback URLs to the wallet endpoints,
     * the product name to WALLET, hides the header, terms and coupon views, and changes the
     * routing in startPayment.
     */
    boolean addRechargePoints = false;
    /**
     * When true, back and any options item relaunch this activity with its own intent instead of
     * leaving, and each such use resets the flag to false.
     */
    boolean restartOnBack = false;

    public String rechargeLabelPrefix = "";

    TextView headerText;
    private LinearLayout paymentHeaderContainer;
    TextView otherChargesText;
    TextView paymentAmountText;
    TextView headerAmountText;
    TextView faqLink;
    /**
     * Chosen in onCreate from order.rechargePointsRestricted and opened by openSupportPage.
     */
    String faqUrl;
    ImageView headerLogo;
    /**
     * Shown on result code 100 in onActivityResult and dismissed by showStatus when that is
     * called.
     */
    ProgressDialog progressDialog = null;

    /**
     * cashbackText, amountText and cashbackHintText are static like payButton. onCreate assigns
     * them, and updateCashbackText writes the hint.
     */
    public static TextView cashbackText;
    public static TextView amountText;
    public static TextView cashbackHintText;
    TextView makePaymentLabel;
    Button couponQuestionButton;
    Button couponApplyButton;
    LinearLayout couponContainer;
    EditText couponEditText;
    SharedPreferences prefs;
	LinearLayout detailContainer;
    private LinearLayout upiVpaLayout;
	TextView paymentErrorText;
    TextView olaCouponMessage;
    private EditText upiVpaEditText;
    private TextView upiVpaLabel;
    CheckBox termsCheckBox;
    TextView termsTextView;
    private ScrollView scrollView;

    //Payu Stuff
    PayuResponse payuResponse;
    PayuConfig payuConfig;
    private Bundle extras;
    /**
     * Assigned only on result code 100 and never set back to null in this class, so from then on
     * the back button does nothing for this instance.
     */
    RechargeStatusTaskHolder rechargeTask = null;

    /* Payment UI values */
    private String paymentMode = "CC";
    /**
     * Finer key than order.mode. Several options share mode CASH and differ only here (amon, payz,
     * ypay, oxicash). startPayment forwards it as "payment_option", and its "amon" value enables
     * the direct net-banking launch.
     */
    private String paymentOption = "upi";
    /**
     * Raw label or code last given to selectPaymentOption, forwarded by startPayment as
     * "payment_option_title".
     */
    private String paymentOptionTitle = "upi";

    /**
     * Text of the last tapped radio, used in the "Processing ..." toast. It stays empty if payment
     * starts from the pay button before any radio is tapped.
     */
    private String selectedButtonText = "";
    private boolean userSelected = false;
    /**
     * From the "token" extra. When present it overwrites the "token" preference, which
     * startPayment, CouponTask and WalletBalanceTask calls read.
     */
    private String token = "";

    InputMethodManager inputMethodManager;

    /**
     * Checked at the end of every onActivityResult: when true it is reset to false and this
     * activity finishes.
     */
    public static boolean finishOnResume = false;
    /**
     * While true, onActivityResult skips both result-extra branches and acts only on the result
     * code.
     */
    public static boolean statusHandled = false;
    /**
     * Written by the PhonePe shouldShow callback set up in onCreate. Because it is static, a value
     * from an earlier instance stays until the callback runs again. startPayment reads it for
     * PhonePe orders whose gateway is not payu.
     */
    private static boolean phonePeAvailable = false;

    /**
     * Builds PayU post data from the given params and merchant id and, when that succeeds, opens
     * the given PayU screen for a result. The result then comes back through onActivityResult with
     * request code 100. Callers set navigatingAway beforehand, and this method resets it only on
     * failure.
     */
    private void launchPayu(Intent intent, PaymentParams paymentParams, String merchantId)
    {
        try {
            // Runs before the builder, inside the same try, so a failure here also skips the
            // launch and shows the error dialog.
            com.payu.india.c.a_2.a(RechargePaymentActivity.this);
            com.payu.india.d.b_2 builder = new com.payu.india.d.b_2(paymentParams, merchantId);
            PostData postData = builder.c();
            // The PayU screen opens only when the post data reports 0. Any other value, or any
            // exception, launches nothing and shows an error dialog.
            if (postData.b() == 0) {
                // A fresh PayuConfig, not the field of the same name, is filled from the post data
                // and sent under "payuConfig" together with the params.
                PayuConfig payuConfig = new PayuConfig();
                payuConfig.a(0);
                payuConfig.a(postData.a());
                intent.putExtra("payment_params", paymentParams);
                intent.putExtra("payuConfig", payuConfig);
                // Request code is fixed at 100 for every direct PayU launch, whatever option set
                // the requestCode field.
                startActivityForResult(intent, 100);
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                // Returning here skips the failure handling that follows the try block.
                return;
            }
        } catch (Exception ignored) {
        }
        // startPayment set the flag just before calling here, so clearing it keeps onResume from
        // closing the screen behind the error dialog.
        navigatingAway = false;
        showErrorDialog(1);
    }

    /**
     * Opens the in-app info page with the FAQ link chosen in onCreate. faqUrl is only set once
     * onCreate has run.
     */
    private void openSupportPage()
    {
        Intent support = new Intent(getApplicationContext(), InfoActivity.class);
        support.putExtra("title", "paylane.example Support");
        support.putExtra("uri", faqUrl);
        startActivity(support);
        overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
    }

    /**
     * Shared by the pay button and radio taps. It needs order, prefs, termsCheckBox and payButton
     * from onCreate, and order.mode from selectPaymentOption. After the network and terms checks
     * it builds the success and failure callback URLs, then routes by mode. Some combinations
     * launch PayU directly through launchPayu, others open PayUMainActivity or
     * OtherPaymentsActivity, and a mode matched by no rule opens nothing.
     */
    private void startPayment()
    {
        // Disabled up front to block double taps. showErrorDialog, onActivityResult and the
        // unchecked-terms path make it clickable again.
        payButton.setClickable(false);
        // Offline, error type 5 re-enables the button and nothing is launched.
        if(!AppUtils.isNetworkAvailable(this)) {
            showErrorDialog(5);
            return;
        }
        if (termsCheckBox.isChecked()) {
            // With no radio tapped yet, selectedButtonText is empty and the toast reads
            // "Processing  ...".
            String msg = "Processing " + selectedButtonText + " ...";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // Set before any launch so that, on return, onResume closes this screen unless
            // onActivityResult clears the flag first.
            navigatingAway = true;
            String TXN_ID;
            String AMOUNT;
            String SUCCESS_URL;
            String FAILURE_URL;
            // AppConfig.productName is set by onCreate to "Recharge" or "WALLET" according to
            // addRechargePoints, so that must have run first.
            String PRODUCT_INFO = AppConfig.productName;
            Intent intent = new Intent(getApplicationContext(), RechargeGateway.class);
            intent.putExtra("txnid", order.txnId);
            intent.putExtra("amount", order.amount);
            intent.putExtra("mode", order.mode);
            intent.putExtra("bank", bankCode);
            intent.putExtra("type", bank);
            String query;
            String surl;
            String pfailure;
            // Net banking adds type and bank to the query. With token t, amount 100, txnId T1, sid
            // S, hash H, type p and bank B, the query is
            // auth_token=t&mode=nb&type=p&txamount=100&txnid=T1&sid=S&hash=H&bank=B. Every other
            // mode drops type and bank.
            if (order.mode.equalsIgnoreCase("nb")) {
                query = "auth_token=" + prefs.getString("token", "") + "&mode=" + order.mode + "&type=" + type + "&txamount=" + order.amount + "&txnid=" + order.txnId +
                        "&sid=" + order.sid + "&hash=" + order.hash + "&bank=" + bankCode;
            } else {
                query = "auth_token=" + prefs.getString("token", "") + "&mode=" + order.mode + "&txamount=" + order.amount + "&txnid=" + order.txnId + "&sid=" + order.sid + "&hash=" + order.hash;
            }
            // Recharges post back to the /recharge receive and failure endpoints, and point
            // top-ups to the /wallet ones. Both URLs of a pair carry the same query, and only
            // recharges add the sid extra.
            if (!addRechargePoints) {
                intent.putExtra("sid", order.sid);
                surl = AppConfig.baseUrl + "/recharge/recieve?" + query;
                pfailure = AppConfig.baseUrl + "/recharge/failure?" + query;
            } else {
                intent.putExtra("add_recharge_points", true);
                surl = AppConfig.baseUrl + "/wallet/recieve?" + query;
                pfailure = AppConfig.baseUrl + "/wallet/failure?" + query;
            }
            TXN_ID = order.txnId;
            SUCCESS_URL = surl;
            FAILURE_URL = pfailure;
            AMOUNT = order.amount;
            // Throws on a malformed amount
            Double.parseDouble(AMOUNT);

            // Debit-card point top-ups launch only here. With addRechargePoints set and mode dc,
            // neither the net-banking rule below nor any source rule matches, so source stays
            // empty.
            if (addRechargePoints) {
                if (order.mode.equalsIgnoreCase("dc")) {
                    paymentMode = "CC";
                    // The values are passed in the same order as in the net-banking block below,
                    // so a change to one block must be made to the other.
                    PaymentParams paymentParams = new PaymentParams();
                    paymentParams.a(AppConfig.payuMerchantKey);
                    paymentParams.c(AMOUNT);
                    paymentParams.d(PRODUCT_INFO);
                    paymentParams.e(order.email);
                    paymentParams.f(order.phone);
                    paymentParams.b(TXN_ID);
                    paymentParams.g(SUCCESS_URL);
                    paymentParams.h(FAILURE_URL);
                    paymentParams.k("");
                    paymentParams.l("");
                    paymentParams.m("");
                    paymentParams.n("");
                    paymentParams.o("");
                    paymentParams.j(order.sid);
                    paymentParams.i(order.hash);
                    paymentParams.p(order.userData);
                    Intent intentDc = new Intent(getApplicationContext(), PayUCreditDebitCardActivity.class);
                    intentDc.putExtra("connector", order);
                    // Both direct launches pass "PAYU_MONEY" as the merchant id to the post-data
                    // builder.
                    launchPayu(intentDc, paymentParams, "PAYU_MONEY");
                }
            }
            // Java binds && tighter than ||, so this is (a recharge with mode nb) or (mode CASH
            // with option amon, amon visible and the amon gateway tpsl). Example: a recharge with
            // mode nb launches the net-banking PayU screen here and then matches no source rule
            // below, so nothing else opens.
            if (!addRechargePoints && order.mode.equalsIgnoreCase("nb") || order.mode.equalsIgnoreCase("CASH") && paymentOption.equalsIgnoreCase("amon") && order.amonVisible && order.amonGateway.equalsIgnoreCase("tpsl")) {
                paymentMode = "NB";
                PaymentParams paymentParams = new PaymentParams();
                paymentParams.a(AppConfig.payuMerchantKey);
                paymentParams.c(AMOUNT);
                paymentParams.d(PRODUCT_INFO);
                paymentParams.e(order.email);
                paymentParams.f(order.phone);
                paymentParams.b(TXN_ID);
                paymentParams.g(SUCCESS_URL);
                paymentParams.h(FAILURE_URL);
                paymentParams.k("");
                paymentParams.l("");
                paymentParams.m("");
                paymentParams.n("");
                paymentParams.o("");
                paymentParams.j(order.sid);
                paymentParams.i(order.hash);
                paymentParams.p(order.userData);
                Intent intentNb = new Intent(getApplicationContext(), PayUNetBankingActivity.class);
                // Only this launch adds the bank list and paymentOption. That value is "amon" on
                // the CASH route, and "nb" or "Idea" on the nb route.
                intentNb.putStringArrayListExtra("netbanking", order.netbankingBanks);
                intentNb.putExtra("connector", order);
                intentNb.putExtra("payment_option", paymentOption);
                launchPayu(intentNb, paymentParams, "PAYU_MONEY");
            }

            // source picks the follow-up screen: "other" opens OtherPaymentsActivity, "payu" opens
            // PayUMainActivity, and the empty default opens nothing. The empty case is what
            // follows both direct launches above.
            String source = "";

            // These modes use the other-payments screen whether or not points are being added.
            if (order.mode.equalsIgnoreCase("ola") ||
                    order.mode.equalsIgnoreCase("wa") ||
                    order.mode.equalsIgnoreCase("tez") ||
                    order.mode.equalsIgnoreCase("simpl") ||
                    order.mode.equalsIgnoreCase("upi") ||
                    order.mode.equalsIgnoreCase("mobikwik") ||
                    order.mode.equalsIgnoreCase("freecharge") ||
                    order.mode.equalsIgnoreCase("jio") ||
                    order.mode.equalsIgnoreCase("lazypay") ||
                    order.mode.equalsIgnoreCase("epaylater") ||
                    order.mode.equalsIgnoreCase("paytm") ||
                    order.mode.equalsIgnoreCase("paypal") ||
                    order.mode.equalsIgnoreCase("amazon")) {
                source = "other";
            } else if (!addRechargePoints && order.mode.equalsIgnoreCase("dc") ||
                    addRechargePoints && order.mode.equalsIgnoreCase("nb") ||
                    order.mode.equalsIgnoreCase("cc") ||
                    order.mode.equalsIgnoreCase("pp") ||
                    order.mode.equalsIgnoreCase("CASH") && !(paymentOption.equalsIgnoreCase("amon") && order.amonVisible && order.amonGateway.equalsIgnoreCase("tpsl"))) {
                // Reached for dc on a recharge, nb on a point top-up, cc, pp, and every CASH order
                // except the amon and tpsl combination that launchPayu already handled. Example: a
                // point top-up by nb skips the direct launch, which needs a recharge, and lands
                // here.
                source = "payu";
            } else if (order.mode.equalsIgnoreCase("phonepe")) {
                // A PhonePe order uses PayU when its gateway is "payu" in any case. Otherwise it
                // uses the other-payments screen only if the shouldShow callback last answered
                // true, and falls back to PayU.
                if (order.phonePeGateway.equalsIgnoreCase("payu")) {
                    source = "payu";
                } else {
                    if(phonePeAvailable) {
                        source = "other";
                    } else {
                        source = "payu";
                    }
                }
            }

            // Both screens receive the connector, paymentOption and its title, and the top-up flag
            // when set. They are started with the requestCode chosen in selectPaymentOption, and
            // their results return through onActivityResult.
            if (source.equalsIgnoreCase("other")) {
                Intent inte = new Intent(getApplicationContext(), OtherPaymentsActivity.class);
                // The target class gets a static reference to this activity before it starts; the
                // PayU branch below does the same through PayUMainActivity.rechargePayment.
                OtherPaymentsActivity.rechargePaymentActivity = this;
                inte.putExtra("connector", order);
                inte.putExtra("payment_option", paymentOption);
                inte.putExtra("payment_option_title", paymentOptionTitle);
                if (addRechargePoints) {
                    inte.putExtra("add_recharge_points", true);
                }
                // FLAG_ACTIVITY_SINGLE_TOP keeps a second copy of the screen from stacking if it
                // is already on top.
                inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(inte, requestCode);
                navigatingAway = true;
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            } else if (source.equalsIgnoreCase("payu")) {
                Intent inte = new Intent(getApplicationContext(), PayUMainActivity.class);
                PayUMainActivity.rechargePayment = this;
                inte.putExtra("connector", order);
                inte.putExtra("payment_option", paymentOption);
                inte.putExtra("payment_option_title", paymentOptionTitle);
                if (addRechargePoints) {
                    inte.putExtra("add_recharge_points", true);
                }
                inte.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(inte, requestCode);
                navigatingAway = true;
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            }
        } else
        {
            Toast.makeText(getApplicationContext(),"Please check the terms and conditions before payment", Toast.LENGTH_LONG).show();
            payButton.setClickable(true);
        }
    }

    /**
     * Applies the order's per-option flags and is called last in onCreate. It only ever makes
     * radios visible: a false flag leaves the radio at the visibility the layout or earlier code
     * gave it. Nothing happens while order is null.
     */
    private void updateOptionVisibility()
    {
        if (order != null) {
            if (order.firstVisible) {
                radioFirst.setVisibility(View.VISIBLE);
            }
            if (order.secondVisible) {
                radioSecond.setVisibility(View.VISIBLE);
            }
            if (order.thirdVisible) {
                radioThird.setVisibility(View.VISIBLE);
            }
            if (order.fourthVisible) {
                radioFourth.setVisibility(View.VISIBLE);
            }
            if (order.tezVisible) {
                tezRadio.setVisibility(View.VISIBLE);
            }
            if (order.jioVisible) {
                jioRadio.setVisibility(View.VISIBLE);
            }
            if (order.simplVisible) {
                simplRadio.setVisibility(View.VISIBLE);
            }
            if (order.upiVisible) {
                upiRadio.setVisibility(View.VISIBLE);
            }
            if (order.freechargeVisible) {
                freeChargeRadio.setVisibility(View.VISIBLE);
            }
            if (order.epayVisible) {
                epayRadio.setVisibility(View.VISIBLE);
            }
            if (order.paytmVisible) {
                paytmRadio.setVisibility(View.VISIBLE);
            }
            if (order.olaVisible) {
                olaRadio.setVisibility(View.VISIBLE);
            }
            if (order.paypalVisible) {
                paypalRadio.setVisibility(View.VISIBLE);
            }
            if (order.phonePeVisible) {
                phonePeRadio.setVisibility(View.VISIBLE);
            }
            if (order.amazonVisible) {
                amazonPayRadio.setVisibility(View.VISIBLE);
            }
            if (order.mobikwikVisible) {
                mobikwikRadio.setVisibility(View.VISIBLE);
            }
            if (order.lazypayVisible) {
                lazyPayRadio.setVisibility(View.VISIBLE);
            }
            if (order.amonVisible) {
                amonRadio.setVisibility(View.VISIBLE);
            }
            if (order.ideaVisible) {
                ideaMoneyRadio.setVisibility(View.VISIBLE);
            }
            if (order.payzVisible) {
                payzRadio.setVisibility(View.VISIBLE);
            }
            if (order.ypayVisible) {
                ypayRadio.setVisibility(View.VISIBLE);
            }
            if (order.oxicashVisible) {
                oxicashRadio.setVisibility(View.VISIBLE);
            }
            // An offer flag must equal exactly 1 to swap in the option's logo on the left and the
            // offer icon on the right. Any other value keeps the radio's existing drawables.
            if (order.upiOffer == 1) {
                upiRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_upi, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.mobikwikOffer == 1) {
                mobikwikRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_mobikwik, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.phonePeOffer == 1) {
                phonePeRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_phonepe, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.paypalOffer == 1) {
                paypalRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_paypal, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.paytmOffer == 1) {
                paytmRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_paytm, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.olaOffer == 1) {
                olaRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_ola, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.amazonOffer == 1) {
                amazonPayRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_amazon, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.freechargeOffer == 1) {
                freeChargeRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_freecharge, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            if (order.simplOffer == 1) {
                simplRadio.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableResources.logo_simpl, 0, AppResources.DrawableResources.offer_icon, 0);
            }
            // The new tags appear only while the current time is at or before the fixed cutoff
            // parsed from this string, and only for radios already visible. That is why this check
            // follows the visibility updates above.
            String curTime = "10/12/2018 00:00:00";
            Date date = null;
            try {
                // SimpleDateFormat parses in the device's default time zone, so the cutoff instant
                // depends on it. A parse failure is swallowed by the catch and no tag is shown.
                date = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).parse(curTime);
                if (System.currentTimeMillis() <= date.getTime()) {
                    if (order.paypalNewTagEnabled && paypalRadio.getVisibility() == View.VISIBLE) {
                        paypalNewTag.setVisibility(View.VISIBLE);
                    }
                    if (order.epayNewTagEnabled && epayRadio.getVisibility() == View.VISIBLE) {
                        epayNewTag.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Maps a radio label or a short mode code to order.mode, paymentOption and requestCode, and
     * unchecks every payment radio except the chosen one. Branches are tried top to bottom and the
     * first match wins. equalsIgnoreCase ignores case, but the contains checks are case-sensitive.
     * An input that matches nothing leaves mode, option, request code and radios unchanged. The
     * argument and order must both be non-null.
     */
    private void selectPaymentOption(String paymentOptionTitle)
    {
        // Stored before any matching, so even an unmatched title becomes the option title that
        // startPayment forwards.
        this.paymentOptionTitle = paymentOptionTitle.toString();
        // Display labels compared with the tapped radio's text. Most branches also accept the
        // short code that onCreate may pass in from order.mode.
        String OLA = "Ola Money";
        String CC = "Credit Card";
        String DC = "Debit Card";
        String NB = "Net Banking";
        String WA = "Recharge Points";
        String PAYUMONEY = "PayUmoney";
        String TEZ = "Tez";
        String JIO = "Jio Money";
        String SIMPL = "Simpl";
        String UPI = "Unified Payment Interface";
        String FREECHARGE = "Freecharge";
        String PAYTM = "Paytm";
        String PAYPAL = "PayPal";
        String EPAY = "epaylater";
        String MOBI = "MobiKwik";
        String PHONEPE = "PhonePe";
        String AMAZON = "Amazon Pay";
        String LAZYPAY = "LazyPay";
        String AMON = "Airtel Money";
        String IDEAMONEY = "Idea Money";
        String PAYZ = "PayZapp";
        String YPAY = "YpayCash";
        String OXICASH = "Oxigen";
        /* Checking for mode : Reset values */
        if (paymentOptionTitle.equalsIgnoreCase(OLA) ||
                paymentOptionTitle.equalsIgnoreCase("ola") ||
                paymentOptionTitle.contains("OlaMoney")) {
            // This branch also takes any title containing "OlaMoney", with exactly that casing.
            order.mode = "ola";
            paymentOption = "ola";

            // Request codes go unchanged to startActivityForResult in startPayment. Some options
            // share one: tez and upi both use 119, the CASH options use 142, and nb and Idea use
            // 124.
            requestCode = 150;

            // Every payment radio except olaRadio is unchecked. payuWalletRadio is never touched
            // by any branch.
            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(CC) || paymentOptionTitle.equalsIgnoreCase("cc")) {
            // radioFirst is the one radio this branch leaves checked.
            order.mode = "cc";
            paymentOption = "cc";

            requestCode = 140;

            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(DC) || paymentOptionTitle.equalsIgnoreCase("dc")) {
            // radioSecond is the one radio this branch leaves checked.
            order.mode = "dc";
            paymentOption = "dc";

            requestCode = 123;

            radioFirst.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(NB) || paymentOptionTitle.equalsIgnoreCase("nb")) {
            // radioThird is the one radio this branch leaves checked.
            order.mode = "nb";
            paymentOption = "nb";

            requestCode = 124;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(WA) || paymentOptionTitle.equalsIgnoreCase("wa")) {
            // walletRadio is the one radio this branch leaves checked.
            order.mode = "wa";
            paymentOption = "wa";

            requestCode = 160;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(PAYUMONEY) || paymentOptionTitle.equalsIgnoreCase("pp")) {
            // The PayUmoney label or code pp leaves radioFourth checked.
            order.mode = "pp";
            paymentOption = "pp";

            requestCode = 141;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            tezRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(TEZ) || paymentOptionTitle.equalsIgnoreCase("tez") || paymentOptionTitle.equalsIgnoreCase("g pay")) {
            // Three inputs reach this branch in any case: the label, "tez" and "g pay".
            order.mode = "tez";
            paymentOption = "tez";

            requestCode = 119;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            ypayRadio.setChecked(false);
            upiRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(JIO) || paymentOptionTitle.equalsIgnoreCase("jio")) {
            order.mode = "jio";
            paymentOption = "jio";

            requestCode = 134;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            ypayRadio.setChecked(false);
            upiRadio.setChecked(false);
            tezRadio.setChecked(false);
            simplRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(SIMPL) || paymentOptionTitle.equalsIgnoreCase("simpl") || paymentOptionTitle.contains(SIMPL)) {
            // The contains check takes any title with "Simpl" in it, with that casing.
            order.mode = "simpl";
            paymentOption = "simpl";

            requestCode = 118;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            ypayRadio.setChecked(false);
            upiRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(UPI) || paymentOptionTitle.equalsIgnoreCase("upi") || paymentOptionTitle.equalsIgnoreCase("bhim upi")) {
            // Takes the long label, "upi" or "bhim upi", and shares request code 119 with the tez
            // branch.
            order.mode = "upi";
            paymentOption = "upi";

            requestCode = 119;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            ypayRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(FREECHARGE) || paymentOptionTitle.equalsIgnoreCase("freecharge")) {
            order.mode = "freecharge";
            paymentOption = "freecharge";

            requestCode = 132;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            epayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(EPAY)) {
            // Label and mode code are the same string here, so a preset order.mode of epaylater
            // also lands in this branch.
            order.mode = "epaylater";
            paymentOption = "epaylater";

            requestCode = 135;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(PAYTM) || paymentOptionTitle.equalsIgnoreCase("paytm")) {
            order.mode = "paytm";
            paymentOption = "paytm";

            requestCode = 131;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paypalRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(PAYPAL) || paymentOptionTitle.equalsIgnoreCase("paypal")) {
            order.mode = "paypal";
            paymentOption = "paypal";

            requestCode = 136;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(AMAZON) || paymentOptionTitle.equalsIgnoreCase("amazon")) {
            order.mode = "amazon";
            paymentOption = "amazon";

            requestCode = 120;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            upiRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            tezRadio.setChecked(false);
            ypayRadio.setChecked(false);
            // This is the only branch that writes a preference: "refundable" under the order's
            // refundKey, saved synchronously by commit. It runs whenever this option is selected,
            // including from a preset mode in onCreate.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(order.refundKey, "refundable");
            edit.commit();

        } else if (paymentOptionTitle.equalsIgnoreCase(PHONEPE) || paymentOptionTitle.contains(PHONEPE)) {
            // contains is case-sensitive, so beyond the exact check only titles with "PhonePe"
            // spelled this way match.
            order.mode = "phonepe";
            paymentOption = "phonepe";

            requestCode = 125;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(MOBI) || paymentOptionTitle.equalsIgnoreCase("mobikwik")) {
            order.mode = "mobikwik";
            paymentOption = "mobikwik";

            requestCode = 133;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(LAZYPAY) || paymentOptionTitle.equalsIgnoreCase("lazypay")) {
            order.mode = "lazypay";
            paymentOption = "lazypay";

            requestCode = 122;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(AMON) || paymentOptionTitle.equalsIgnoreCase("CASH")) {
            // The label or the code "CASH" maps here, so a preset mode of CASH selects the amon
            // variant. The payz, ypay and oxicash branches below share mode CASH and request code
            // 142 and differ only in paymentOption.
            order.mode = "CASH";
            paymentOption = "amon";

            requestCode = 142;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            olaRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(IDEAMONEY)) {
            // Carried as mode nb with paymentOption "Idea". For a recharge, startPayment therefore
            // takes the direct net-banking launch and passes "Idea" as the payment option.
            order.mode = "nb";
            paymentOption = "Idea";

            requestCode = 124;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            amonRadio.setChecked(false);
            olaRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(PAYZ) || paymentOptionTitle.equalsIgnoreCase("CASH")) {
            order.mode = "CASH";
            paymentOption = "payz";

            requestCode = 142;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(YPAY) || paymentOptionTitle.equalsIgnoreCase("CASH")) {
            order.mode = "CASH";
            paymentOption = "ypay";

            requestCode = 142;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            oxicashRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);

        } else if (paymentOptionTitle.equalsIgnoreCase(OXICASH) || paymentOptionTitle.equalsIgnoreCase("CASH")) {
            order.mode = "CASH";
            paymentOption = "oxicash";

            requestCode = 142;

            radioFirst.setChecked(false);
            radioSecond.setChecked(false);
            radioThird.setChecked(false);
            radioFourth.setChecked(false);
            walletRadio.setChecked(false);
            olaRadio.setChecked(false);
            amonRadio.setChecked(false);
            ideaMoneyRadio.setChecked(false);
            freeChargeRadio.setChecked(false);
            epayRadio.setChecked(false);
            lazyPayRadio.setChecked(false);
            mobikwikRadio.setChecked(false);
            paytmRadio.setChecked(false);
            paypalRadio.setChecked(false);
            amazonPayRadio.setChecked(false);
            phonePeRadio.setChecked(false);
            payzRadio.setChecked(false);
            tezRadio.setChecked(false);
            jioRadio.setChecked(false);
            simplRadio.setChecked(false);
            upiRadio.setChecked(false);
            ypayRadio.setChecked(false);
        }
    }

    /**
     * Called from onClick for tez, upi and paytm taps after selectPaymentOption, so the option
     * saved under otherPaymentOption is the newly chosen one.
     */
    private void clearSavedPaymentPrefs()
    {
        AppUtils.savePreference(prefs, "otherPaymentOption", paymentOption);
        AppUtils.savePreference(prefs, "save_title1", "");
        AppUtils.savePreference(prefs, "save_title2", "");
        AppUtils.savePreference(prefs, "save_title3", "");
        // The two timing keys are stored as longs and reset to 0. The other save_* keys are reset
        // to empty strings, and switched_back to false.
        AppUtils.savePreference(prefs, "save_starttime", 0L);
        AppUtils.savePreference(prefs, "save_timer", 0L);
        AppUtils.savePreference(prefs, "save_tnxid", "");
        AppUtils.savePreference(prefs, "save_carrier", "");
        AppUtils.savePreference(prefs, "save_amount", "");
        AppUtils.savePreference(prefs, "save_statusInfo", "");
        AppUtils.savePreference(prefs, "save_statusCode", "");
        AppUtils.savePreference(prefs, "save_statusDescription", "");
        AppUtils.savePreference(prefs, "switched_back", false);
    }

    /**
     * Shows the wallet radio and attaches onClick. Attaching a click listener also makes the view
     * clickable again after showWalletCheckBox or hideWalletRadio disabled it.
     */
    public void showWalletRadio()
    {
        walletRadio.setVisibility(View.VISIBLE);
        walletRadio.setOnClickListener(this);
    }

    /**
     * Writes the hint under the amount unless the recharge is free. Only coupon-restricted orders
     * get text: a cashback above 0 gives the cash-back sentence, and exactly 0 gives the pay-only
     * sentence. Example: restricted, cashback 0, amount "90" sets order.amount to "90" and the
     * stored button label to Pay ₹90, so later payments use 90. A non-restricted order, or a
     * negative cashback, shows the hint with empty text.
     */
    public void updateCashbackText(int cashback, String amount, boolean isCouponRestricted, boolean isFreeRecharge)
    {
        if (!isFreeRecharge) {
            String msg = "";
            cashbackHintText.setVisibility(View.VISIBLE);
            if (isCouponRestricted && cashback > 0) {
                msg = "You'll get a cash back amount of \u20b9" + cashback;
            }
            if (isCouponRestricted && cashback == 0) {
                msg = "You'll pay only \u20b9" + amount + " for this recharge.";
                setPayButtonText("Pay \u20b9" + amount);
                order.amount = amount;
            }
            cashbackHintText.setText(msg);
        }
    }

    /**
     * Dismisses the progress dialog from the result-code-100 path, if one exists, and opens the
     * status screen for the given status. This activity stays open.
     */
    public void showStatus(RechargeStatus status)
    {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        Intent iStatus = new Intent(this, StatusActivity.class);
        iStatus.putExtra("status", status);
        startActivity(iStatus);
    }

    /**
     * Keeps the response handed over through the PayU listener interface in the payuResponse
     * field.
     */
    @Override
    public void a(PayuResponse payuResponse) {
        this.payuResponse = payuResponse;
    }

    /**
     * Re-enables the pay button and resets its label, then shows a dialog whose message depends on
     * the type code; unknown codes show "Error". type must be non-null because the switch unboxes
     * it, and order must be non-null whenever payButton is.
     */
    public void showErrorDialog(Integer type)
    {
        if (payButton != null) {
            payButton.setClickable(true);
            // The label is rebuilt from the current order.amount, so an amount replaced by
            // updateCashbackText shows here.
            setPayButtonText("Pay \u20b9" + order.amount);
            payButton.setClickable(true);
            payButton.setEnabled(true);
        }
        String msg = "Error";
        // In this class, type 1 comes from a failed PayU launch, an empty txnId or an empty
        // remaining amount, 5 from the offline check, and 104 from result code 104.
        switch (type) {
            case 1:
                msg = "Server returned an Error. Try again Later.";
                break;
            case 2:
                msg = "Server returned an Error. Try again Later.";
                break;
            case 3:
                msg = "Unable to contact Paylane, check your internet connection.";
                break;
            case 4:
                msg = "Unable to contact Paylane. Please check your internet connection.";
                break;
            case 5:
                msg = "No internet connection detected. To get the best plans, we need to contact Paylane";
                break;
            case 6:
                msg = "OLA OLA OLA";
                break;
            case 100:
                msg = "OLA SUCCESS";
                break;
            case 104:
                msg = "Payment Failed for some reason, If money has been deducted from the OLA Wallet, Do not worry, We will refund it to your Paylane Account";
                break;
            case 105:
                msg = "Ola Money Payment Failed, If money has been deducted from the OLA Wallet, Do not worry, We will refund it to your Paylane Account";
                break;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        // Not cancelable, so the dialog closes only through its Ok button, whose handler does
        // nothing more.
        dialog.setCancelable(false);
        if (type == 5) {
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        dialog.create().show();
    }

    /**
     * Clears every child of the detail container. It is called with the tapped or default option
     * label.
     */
    public void resetDetailContainer(String title)
    {
        if (detailContainer.getChildCount() > 0) {
            detailContainer.removeAllViews();
        }
        if (!title.equalsIgnoreCase("Net Banking") && title.equalsIgnoreCase("nb")) {
        }
        if (!title.equalsIgnoreCase("Recharge Points") && title.equalsIgnoreCase("wa")) {
        }
    }

    /**
     * Starts a WalletBalanceTask with the txnId, the flag as "true" or "false", the wallet balance
     * and the saved token, in that order. Unchecking also hides the remaining-amount label and
     * blanks it.
     */
    public void applyWalletBalance(boolean useWallet)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (useWallet) {
            WalletBalanceTask task = new WalletBalanceTask(this);
            task.execute(new String[]{order.txnId, String.valueOf(true), String.valueOf(order.walletBalance), prefs.getString("token", "")});
            // The label shows order.amount as it stands when the box is ticked.
            // updateRemainingAmount can later replace it with a ₹ amount.
            partialWalletLabel.setVisibility(View.VISIBLE);
            partialWalletLabel.setText("Remaining Amount: " + order.amount);
        } else {
            WalletBalanceTask task = new WalletBalanceTask(this);
            task.execute(new String[]{order.txnId, String.valueOf(false), String.valueOf(order.walletBalance), prefs.getString("token", "")});
            partialWalletLabel.setVisibility(View.GONE);
            partialWalletLabel.setText("");
        }
    }

    /**
     * Hides and disables the wallet radio. If it was the checked option, performClick on
     * radioSecond runs onClick. That reselects by radioSecond's label and, for a recognised label,
     * starts payment at once.
     */
    public void hideWalletRadio()
    {
        if (walletRadio != null) {
            walletRadio.setVisibility(View.GONE);
            walletRadio.setClickable(false);
            if (walletRadio.isChecked()) {
                radioSecond.performClick();
            }
        }
    }

    /**
     * The message is shown in the inline error text with the AppUtils message animation.
     */
    public void showPaymentError(String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.setCancelable(false);
        dialog.create();
        paymentErrorText.setText(msg);
        paymentErrorText.setVisibility(View.VISIBLE);
        paymentErrorText.setAnimation(AppUtils.getMessageAnimation());
    }

    /**
     * Shows the partial-wallet check box labelled with the balance and hides the wallet radio.
     * onCreate calls this before showWalletRadio, so when an order enables both, the radio ends up
     * visible and clickable again.
     */
    public void showWalletCheckBox()
    {
        partialWalletCheckBox.setVisibility(View.VISIBLE);
        partialWalletCheckBox.setText("Use Wallet Balance \u20b9" + String.valueOf(order.walletBalance));
        if (walletRadio != null) {
            walletRadio.setVisibility(View.GONE);
            walletRadio.setClickable(false);
        }
    }

    /**
     * An empty amount counts as a failure and shows error type 1 instead of updating the label.
     * Amount must be non-null.
     */
    public void updateRemainingAmount(String Amount)
    {
        if (Amount.length() > 0) {
            partialWalletLabel.setText("Remaining Amount: \u20b9" + Amount);
        } else {
            showErrorDialog(1);
        }
    }

    /**
     * Hides and disables the four standard radios and the wallet radio, then clicks olaRadio. That
     * runs onClick and, for a recognised label, starts an ola payment right away. mode is shown as
     * the coupon message. Nothing happens before onCreate has found olaRadio.
     */
    public void selectOlaOption(String mode)
    {
        if (olaRadio != null) {
            radioFirst.setVisibility(View.GONE);
            radioFirst.setClickable(false);
            radioSecond.setVisibility(View.GONE);
            radioSecond.setClickable(false);
            radioThird.setVisibility(View.GONE);
            radioThird.setClickable(false);
            radioFourth.setVisibility(View.GONE);
            radioFourth.setClickable(false);
            walletRadio.setVisibility(View.GONE);
            walletRadio.setClickable(false);
            olaRadio.performClick();
            olaCouponMessage.setVisibility(View.VISIBLE);
            olaCouponMessage.setText(mode);
        }
    }

    /**
     * A non-null text replaces the stored label, while null only reapplies the rule for the
     * current mode. Modes in this list show PROCEED; the others show the stored label when it is
     * non-empty. Apart from simpl, the comparisons are case-sensitive. Example: mode cc with "Pay
     * ₹100" shows Pay ₹100, while mode upi shows PROCEED but keeps Pay ₹100 stored for a later
     * switch. Nothing changes while order is null.
     */
    public void setPayButtonText(String text)
    {
        if (text != null) {
            payButtonLabel = text;
        }
        if (order != null) {
            if (order.mode.equals("dc") ||
                    order.mode.equals("nb") ||
                    order.mode.equalsIgnoreCase("simpl") ||
                    order.mode.equals("tez") ||
                    order.mode.equals("upi") ||
                    order.mode.equals("mobikwik") ||
                    order.mode.equals("freecharge") ||
                    order.mode.equals("jio") ||
                    order.mode.equals("lazypay") ||
                    order.mode.equals("epaylater") ||
                    order.mode.equals("phonepe") ||
                    order.mode.equals("amazon")) {
                payButton.setText("PROCEED");
            } else {
                if (!payButtonLabel.equalsIgnoreCase("")) {
                    payButton.setText(payButtonLabel);
                }
            }
        }
    }

    /**
     * Handles returns from every screen this activity launches, and the first branch that applies
     * wins. That is a key_txn_result extra, then a result extra (both only while statusHandled is
     * false), and otherwise the result code. Android calls this before onResume, so the branches
     * that clear navigatingAway keep the screen open. The extra branches leave the flag as
     * startPayment set it, so onResume then closes the screen. The two static flags at the end can
     * still finish it after any branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The pay button is re-enabled first, whatever came back.
        if (payButton != null) {
            payButton.setClickable(true);
            setPayButtonText("Pay \u20b9" + order.amount);
            payButton.setClickable(true);
            payButton.setEnabled(true);
        }
        // key_txn_result carries a state string that is judged only when the return was cancelled.
        if (!statusHandled && data != null && data.hasExtra("key_txn_result")) {
            String state = data.getStringExtra("key_txn_result");

            // Any result code other than RESULT_CANCELED counts as in progress, whatever the state
            // says. A cancelled return opens the failed status with code "3" when the upper-cased
            // state contains FAILED or ERROR; for example "txn_error" matches ERROR.
            if (resultCode != RESULT_CANCELED) {
                RechargeStatus status = new RechargeStatus(order.txnId, order.carrier, order.sid, order.amount, "Recharge In Progress", "", "");
                Intent iStatus = new Intent(this, StatusActivity.class);
                iStatus.putExtra("status", status);
                iStatus.putExtra("statusCode", "");
                iStatus.putExtra("statusInfo", "Recharge In Progress");
                iStatus.putExtra("amount", order.amount);
                iStatus.putExtra("carrier", order.carrier);
                iStatus.putExtra("txnid", order.txnId);
                iStatus.putExtra("number", order.sid);
                startActivity(iStatus);
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            } else if (state.toUpperCase().contains("FAILED") || state.toUpperCase().contains("ERROR")) {
                RechargeStatus status = new RechargeStatus(order.txnId, order.carrier, order.sid, order.amount, "Recharge Failed", "3", "");
                Intent iStatus = new Intent(this, StatusActivity.class);
                iStatus.putExtra("status", status);
                iStatus.putExtra("statusCode", "3");
                iStatus.putExtra("statusInfo", "Recharge Failed");
                iStatus.putExtra("amount", order.amount);
                iStatus.putExtra("carrier", order.carrier);
                iStatus.putExtra("txnid", order.txnId);
                iStatus.putExtra("number", order.sid);
                startActivity(iStatus);
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            } else {
                // A cancelled return whose state shows neither failure nor error closes this
                // screen with no status page.
                finish();
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            }
        } else if (!statusHandled && data != null && data.hasExtra("result")) {
            String amount;
            String state;
            String code;
            String description;
            String walletId;

            // The result extra is a comma-separated record, and its part count picks the action.
            // Five parts are state, amount, code, description and walletId and open the status
            // screen. Four parts are state, amount, old balance and current balance and open the
            // wallet screen. Two or three parts do nothing, and a value without a comma relaunches
            // or leaves.
            state = data.getStringExtra("result");
            if (state != null) {
                // split drops trailing empty strings, so "a,b,c,d," yields four parts, not five.
                String[] splitString = state.split(",");
                if (state != null && splitString.length > 1) {
                    if (splitString.length == 5) {
                        state = splitString[0];
                        amount = splitString[1];
                        code = splitString[2];
                        description = splitString[3];
                        walletId = splitString[4];
                        // Only description, code and walletId come from the result; txnId,
                        // carrier, sid and amount are the order's own. Example: "ok,100,0,Done,W7"
                        // gives status code "0" and info "Done", while the amount shown stays
                        // order.amount.
                        RechargeStatus status = new RechargeStatus(order.txnId, order.carrier, order.sid, order.amount, description, code, walletId);
                        Intent iStatus = new Intent(this, StatusActivity.class);
                        iStatus.putExtra("status", status);
                        iStatus.putExtra("statusCode", code);
                        iStatus.putExtra("statusInfo", description);
                        iStatus.putExtra("amount", order.amount);
                        iStatus.putExtra("carrier", order.carrier);
                        iStatus.putExtra("txnid", order.txnId);
                        iStatus.putExtra("number", order.sid);
                        startActivity(iStatus);
                        overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    } else if (splitString.length == 4) {
                        state = splitString[0];
                        amount = splitString[1];
                        String oldBalance = splitString[2];
                        String currentBalance = splitString[3];
                        // The wallet screen opens on top. If navigatingAway is still set from
                        // startPayment, onResume then closes this screen.
                        Intent intentWallet = new Intent(this, WalletActivity.class);
                        // Boolean.valueOf gives true only for "true" in any case; any other state
                        // gives false.
                        intentWallet.putExtra("add_balance_status", Boolean.valueOf(state));
                        intentWallet.putExtra("old_balance", oldBalance);
                        intentWallet.putExtra("amount", amount);
                        intentWallet.putExtra("current_balance", currentBalance);
                        startActivity(intentWallet);
                    }
                } else {
                    // No comma in the result: a point top-up, as flagged in this activity's own
                    // intent, closes this screen and opens the wallet screen.
                    if (getIntent().hasExtra("add_recharge_points")) {
                        finish();
                        Intent iWallet = new Intent(this, WalletActivity.class);
                        startActivity(iWallet);
                    } else {
                        // No status returned: restart this screen
                        Intent refresh = getIntent();
                        finish();
                        startActivity(refresh);
                    }
                }
            }
        } else {
            // Reached when statusHandled is true or neither known extra came back, so only the
            // result code decides.
            if (payButton != null) {
                payButton.setClickable(true);
                setPayButtonText("Pay \u20b9" + order.amount);
                payButton.setClickable(true);
                payButton.setEnabled(true);
            }
            switch (resultCode) {
                // Code 100 clears navigatingAway so onResume keeps this screen, shows a progress
                // dialog and starts the recharge status task with the order's txnId, sid, amount
                // and carrier. It then opens the status screen at once, passing the same
                // RechargeStatus object the task was given.
                case 100:
                    navigatingAway = false;
                    // A failure to show the dialog is ignored, so the task and the status screen
                    // still start.
                    try {
                        progressDialog = ProgressDialog.show(this, "Payment Successful", "Contacting paylane.example and starting Recharge", true, true, null);
                        progressDialog.setCanceledOnTouchOutside(false);
                    } catch (Exception ignored) {
                    }
                    RechargeStatus rechargeStatus = new RechargeStatus();
                    // While rechargeTask is non-null, back presses are ignored, and onDestroy
                    // cancels the task.
                    rechargeTask = new RechargeStatusTaskHolder(this, rechargeStatus, order.txnId, order.sid, order.amount, order.carrier);
                    rechargeTask.execute();
                    Log.i("ola", "OLA OLA OLA STILL HERE");
                    Intent intent = new Intent(this, StatusActivity.class);
                    intent.putExtra("status", rechargeStatus);
                    startActivity(intent);
                    break;
                // Code 104 keeps the screen and shows the matching refund message.
                case 104:
                    navigatingAway = false;
                    showErrorDialog(104);
                    break;
                // Codes 130, 119, 120, 131, 132, 133 and 160 all just close this screen.
                case 130:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 119:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 120:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 131:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 132:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 133:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                case 160:
                    finish();
                    overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
                    break;
                // Any other code, including a plain cancel with no extras, keeps the screen open
                // by clearing navigatingAway.
                default:
                    navigatingAway = false;
                    if (order.mode.equalsIgnoreCase("ola")) {
                    }
                    break;
            }
        }

        // Both static flags may be set while this screen is in the background. Each is reset to
        // false as it closes the screen.
        if (finishOnResume) {
            finishOnResume = false;
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }

        if (AppConfig.restartPending) {
            AppConfig.restartPending = false;
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }
    }

    /**
     * Back does nothing while rechargeTask is set. Otherwise a set restartOnBack is reset and the
     * screen relaunches with its own intent, and without it the default back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        if (rechargeTask == null) {
            if (restartOnBack) {
                restartOnBack = false;
                Intent refresh = getIntent();
                finish();
                startActivity(refresh);
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            } else {
                super.onBackPressed();
                overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
            }
        }
    }

    /**
     * Bolds a radio when it becomes checked and unbolds it when it is cleared. The AppUtils
     * typeface, set second, is the one that stays.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked) {
            buttonView.setTypeface(Typeface.DEFAULT_BOLD);
            buttonView.setTypeface(AppUtils.getBoldTypeface(this));
        } else {
            buttonView.setTypeface(Typeface.DEFAULT);
            buttonView.setTypeface(AppUtils.getTypeface(this));
        }
    }

    /**
     * Handles taps on every radio that has this activity as its click listener. The radio's text
     * drives selectPaymentOption, then the detail container is cleared and the button label is
     * re-evaluated. Every mode that selectPaymentOption can assign appears in the list below, so a
     * tap on a recognised option starts payment immediately. An unrecognised label keeps the
     * previous mode, which then decides.
     */
    @Override
    public void onClick(View v)
    {
        userSelected = true;
        // Only RadioButtons may register this listener, because the cast throws for any other
        // view.
        RadioButton button = (RadioButton) v;
        String text = button.getText().toString();
        selectedButtonText = button.getText().toString();
        selectPaymentOption(text);
        resetDetailContainer(text);
        // null keeps the stored label and only switches between it and PROCEED for the new mode.
        setPayButtonText(null);
        if (order.mode.equalsIgnoreCase("ola") ||
                order.mode.equalsIgnoreCase("wa") ||
                order.mode.equalsIgnoreCase("CASH") ||
                order.mode.equalsIgnoreCase("paytm") ||
                order.mode.equalsIgnoreCase("paypal") ||
                order.mode.equalsIgnoreCase("amazon") ||
                order.mode.equalsIgnoreCase("phonepe") ||
                order.mode.equalsIgnoreCase("mobikwik") ||
                order.mode.equalsIgnoreCase("freecharge") ||
                order.mode.equalsIgnoreCase("jio") ||
                order.mode.equalsIgnoreCase("lazypay") ||
                order.mode.equalsIgnoreCase("epaylater") ||
                order.mode.equalsIgnoreCase("tez") ||
                order.mode.equalsIgnoreCase("simpl") ||
                order.mode.equalsIgnoreCase("upi") ||
                order.mode.equalsIgnoreCase("nb") ||
                order.mode.equalsIgnoreCase("dc") ||
                order.mode.equalsIgnoreCase("cc") ||
                order.mode.equalsIgnoreCase("pp") ||
                order.mode.equalsIgnoreCase("CASH") && paymentOption.equalsIgnoreCase("amon") && order.amonVisible && order.amonGateway.equalsIgnoreCase("tpsl")) {
            // For these three modes the saved payment keys are reset before the payment starts.
            if (order.mode.equalsIgnoreCase("tez") || order.mode.equalsIgnoreCase("upi") || (order.mode.equalsIgnoreCase("paytm"))) {
                clearSavedPaymentPrefs();
            }
            startPayment();
        }
    }

    /**
     * Order of setup matters. order must be read from the intent before any code that touches it,
     * and productName must be set before a payment can start. The wallet check box must come
     * before the wallet radio, and the default option must be selected before
     * updateOptionVisibility runs last. The extras bundle and the connector extra must both be
     * present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this, false);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setElevation(0.0f);
        Drawable d = getResources().getDrawable(AppResources.DrawableResources.custom_actionbar_bg);
        mActionBar.setBackgroundDrawable(d);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(AppResources.LayoutResources.rechargepayment);
        int dn = AppResources.IdResources.action_bar_share;
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Choose a Payment Option");
        // prefs is needed later by startPayment, by the amazon branch of selectPaymentOption and
        // by the token save below.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        scrollView = (ScrollView) findViewById(AppResources.IdResources.sv);

        /*
            Start PhonePe Prime
         */
        try {
            // init runs before prime, and a failure in either is only logged.
            PhonePe.init(this);
            PhonePe.prime();
        } catch (Exception e) {
            Log.d("RechargePaymentActivity", "PhonePe Prime Exception: " + e.toString());
        }
        /*
            Check PhonePe Availability
         */
        try {
            // The callback stores its answer in the static phonePeAvailable. Until it runs, that
            // field keeps its earlier value, which is false on first load.
            PhonePe.shouldShow(new ShowPhonePeCallback() {
                @Override
                public void onResponse(boolean shouldShow) {
                    Log.d("RechargePaymentActivity", "onResponse: " + shouldShow);
                    phonePeAvailable = shouldShow;
                }
            });
        } catch (PhonePeInitException e) {
            e.printStackTrace();
            Log.d("RechargePaymentActivity", "PhonePe Init Exception: " + e.toString());
        }

        /*
            Setup Payment Options UI
         */
        radioFirst = (RadioButton) findViewById(AppResources.IdResources.radio0);
        // Each radio starts with the regular AppUtils typeface, and onCheckedChanged switches it
        // to bold while checked.
        radioFirst.setTypeface(AppUtils.getTypeface(this));
        radioSecond = (RadioButton) findViewById(AppResources.IdResources.radio1);
        radioSecond.setTypeface(AppUtils.getTypeface(this));
        radioThird = (RadioButton) findViewById(AppResources.IdResources.radio2);
        radioThird.setTypeface(AppUtils.getTypeface(this));
        radioFourth = (RadioButton) findViewById(AppResources.IdResources.radio3);
        radioFourth.setTypeface(AppUtils.getTypeface(this));
        walletRadio = (RadioButton) findViewById(AppResources.IdResources.wallet_radio_btn);
        walletRadio.setTypeface(AppUtils.getTypeface(this));
        payuWalletRadio = (RadioButton) findViewById(AppResources.IdResources.payu_wallet);
        payuWalletRadio.setTypeface(AppUtils.getTypeface(this));
        simplRadio = (RadioButton) findViewById(AppResources.IdResources.radio_simpl);
        simplRadio.setTypeface(AppUtils.getTypeface(this));
        tezRadio = (RadioButton) findViewById(AppResources.IdResources.radio_tez);
        tezRadio.setTypeface(AppUtils.getTypeface(this));
        jioRadio = (RadioButton) findViewById(AppResources.IdResources.radio_jio);
        jioRadio.setTypeface(AppUtils.getTypeface(this));
        upiRadio = (RadioButton) findViewById(AppResources.IdResources.radio_upi);
        upiRadio.setTypeface(AppUtils.getTypeface(this));
        freeChargeRadio = (RadioButton) findViewById(AppResources.IdResources.radio_free);
        freeChargeRadio.setTypeface(AppUtils.getTypeface(this));
        epayRadio = (RadioButton) findViewById(AppResources.IdResources.radio_epay);
        epayRadio.setTypeface(AppUtils.getTypeface(this));
        epayNewTag = (ImageView) findViewById(AppResources.IdResources.radio_epay_newtag);
        paypalRadio = (RadioButton) findViewById(AppResources.IdResources.radio_paypal);
        paypalRadio.setTypeface(AppUtils.getTypeface(this));
        paypalNewTag = (ImageView) findViewById(AppResources.IdResources.radio_paypal_newtag);
        paytmRadio = (RadioButton) findViewById(AppResources.IdResources.radio_paytm);
        paytmRadio.setTypeface(AppUtils.getTypeface(this));
        amazonPayRadio = (RadioButton) findViewById(AppResources.IdResources.radio_amazonpay);
        amazonPayRadio.setTypeface(AppUtils.getTypeface(this));
        phonePeRadio = (RadioButton) findViewById(AppResources.IdResources.radio_phonepe);
        phonePeRadio.setTypeface(AppUtils.getTypeface(this));
        mobikwikRadio = (RadioButton) findViewById(AppResources.IdResources.radio_mobi);
        mobikwikRadio.setTypeface(AppUtils.getTypeface(this));
        lazyPayRadio = (RadioButton) findViewById(AppResources.IdResources.radio_lazypay);
        lazyPayRadio.setTypeface(AppUtils.getTypeface(this));
        amonRadio = (RadioButton) findViewById(AppResources.IdResources.radio_amon);
        amonRadio.setTypeface(AppUtils.getTypeface(this));
        ideaMoneyRadio = (RadioButton) findViewById(AppResources.IdResources.radio_idea_money);
        ideaMoneyRadio.setTypeface(AppUtils.getTypeface(this));
        payzRadio = (RadioButton) findViewById(AppResources.IdResources.radio_payz);
        payzRadio.setTypeface(AppUtils.getTypeface(this));
        ypayRadio = (RadioButton) findViewById(AppResources.IdResources.radio_ypay);
        ypayRadio.setTypeface(AppUtils.getTypeface(this));
        oxicashRadio = (RadioButton) findViewById(AppResources.IdResources.radio_oxicash);
        oxicashRadio.setTypeface(AppUtils.getTypeface(this));

        // These radios send taps to onClick and checked changes to onCheckedChanged. walletRadio
        // and olaRadio are wired separately, and only when the order allows them.
        oxicashRadio.setOnClickListener(this);
        ypayRadio.setOnClickListener(this);
        payzRadio.setOnClickListener(this);
        amonRadio.setOnClickListener(this);
        ideaMoneyRadio.setOnClickListener(this);
        paytmRadio.setOnClickListener(this);
        paypalRadio.setOnClickListener(this);
        phonePeRadio.setOnClickListener(this);
        amazonPayRadio.setOnClickListener(this);
        mobikwikRadio.setOnClickListener(this);
        lazyPayRadio.setOnClickListener(this);
        freeChargeRadio.setOnClickListener(this);
        epayRadio.setOnClickListener(this);
        upiRadio.setOnClickListener(this);
        tezRadio.setOnClickListener(this);
        jioRadio.setOnClickListener(this);
        simplRadio.setOnClickListener(this);

        oxicashRadio.setOnCheckedChangeListener(this);
        ypayRadio.setOnCheckedChangeListener(this);
        payzRadio.setOnCheckedChangeListener(this);
        amonRadio.setOnCheckedChangeListener(this);
        ideaMoneyRadio.setOnCheckedChangeListener(this);
        paytmRadio.setOnCheckedChangeListener(this);
        paypalRadio.setOnCheckedChangeListener(this);
        phonePeRadio.setOnCheckedChangeListener(this);
        amazonPayRadio.setOnCheckedChangeListener(this);
        mobikwikRadio.setOnCheckedChangeListener(this);
        lazyPayRadio.setOnCheckedChangeListener(this);
        freeChargeRadio.setOnCheckedChangeListener(this);
        epayRadio.setOnCheckedChangeListener(this);
        upiRadio.setOnCheckedChangeListener(this);
        tezRadio.setOnCheckedChangeListener(this);
        jioRadio.setOnCheckedChangeListener(this);
        simplRadio.setOnCheckedChangeListener(this);
        radioFirst.setOnCheckedChangeListener(this);
        radioSecond.setOnCheckedChangeListener(this);
        radioThird.setOnCheckedChangeListener(this);
        radioFourth.setOnCheckedChangeListener(this);
        radioFirst.setOnClickListener(this);
        radioSecond.setOnClickListener(this);
        radioThird.setOnClickListener(this);
        radioFourth.setOnClickListener(this);
        // olaRadio is found here but gets its listeners only further down, and only when
        // order.olaAvailable is true.
        olaRadio = (RadioButton) findViewById(AppResources.IdResources.radio_ola);
        olaRadio.setTypeface(AppUtils.getTypeface(this));
        partialWalletCheckBox = (CheckBox) findViewById(AppResources.IdResources.partial_wallet);
        partialWalletCheckBox.setTypeface(AppUtils.getTypeface(this));
        partialWalletLabel = (TextView) findViewById(AppResources.IdResources.partial_wallet_label);
        partialWalletLabel.setTypeface(AppUtils.getTypeface(this));

        // Every tick or untick of the partial-wallet box starts a new balance task through
        // applyWalletBalance.
        partialWalletCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyWalletBalance(isChecked);
            }
        });

        /* PayU Setup */
        Intent mIntent = getIntent();
        // A missing payuConfig extra falls back to a new PayuConfig.
        extras = getIntent().getExtras();
        payuConfig = (PayuConfig) extras.getParcelable("payuConfig");
        payuConfig = payuConfig != null ? payuConfig : new PayuConfig();

        // A token in the intent overwrites the stored one. A missing token leaves the preference
        // as it was.
        token = mIntent.getStringExtra("token");
        if (token != null) AppUtils.savePreference(prefs, "token", token);

        number = mIntent.getStringExtra("number");
        value = mIntent.getStringExtra("value");
        opCode = mIntent.getStringExtra("opcode");
        type = mIntent.getStringExtra("type");
        atype = mIntent.getStringExtra("atype");
        couponCode = mIntent.getStringExtra("pack_id");
        connectionType = mIntent.getStringExtra("connectionType");
        // Missing extras give 1 for letitgothrough and false for add_recharge_points.
        letItGoThrough = mIntent.getIntExtra("letitgothrough", 1);
        addRechargePoints = mIntent.getBooleanExtra("add_recharge_points", false);
        order = (RechargeConnector) mIntent.getSerializableExtra("connector");
        // value is replaced by the order's amount, whatever the "value" extra held.
        value = order.amount;
        payButton = (Button) findViewById(AppResources.IdResources.payment);
        // A missing or empty txnId shows error type 1 and sets navigatingAway, so the first
        // onResume after onCreate closes this screen.
        if(order.txnId == null || order.txnId.length() == 0) {
            navigatingAway = true;
            showErrorDialog(1);
        }
        // olaRadio is hidden, and never wired, unless the order allows it.
        if (!order.olaAvailable) {
            if (olaRadio != null) {
                olaRadio.setVisibility(View.GONE);
            }
        } else {
            if (olaRadio != null) {
                olaRadio.setVisibility(View.VISIBLE);
                olaRadio.setOnClickListener(this);
                olaRadio.setOnCheckedChangeListener(this);
            }
        }

        /* UI Setup */
        termsCheckBox = (CheckBox) findViewById(AppResources.IdResources.termsandcond);
        termsTextView = (TextView) findViewById(AppResources.IdResources.termsandcondtextview);
        AppUtils.applyFont(termsTextView, this, false);
        detailContainer = (LinearLayout) findViewById(AppResources.IdResources.detailcontainer);
        makePaymentLabel = (TextView) findViewById(AppResources.IdResources.make_payment_label);
        cashbackText = (TextView) findViewById(AppResources.IdResources.textView1);
        amountText = (TextView) findViewById(AppResources.IdResources.textView2);
        cashbackHintText = (TextView) findViewById(AppResources.IdResources.textView3);
        olaCouponMessage = (TextView) findViewById(AppResources.IdResources.ola_couponcode_message);
        upiVpaLayout = (LinearLayout) findViewById(AppResources.IdResources.upi_vpa_layout);
        upiVpaEditText = (EditText) findViewById(AppResources.IdResources.upi_vpa);
        upiVpaLabel = (TextView) findViewById(AppResources.IdResources.upi_vpa_label);
        AppUtils.applyFont(makePaymentLabel, this, true);
        AppUtils.applyFont(cashbackText, this, false);
        AppUtils.applyFont(amountText, this, false);
        AppUtils.applyFont(cashbackHintText, this, false);
        AppUtils.applyFont(olaCouponMessage, this, false);
        AppUtils.applyFont(upiVpaEditText, this, false);
        AppUtils.applyFont(upiVpaLabel, this, false);
        payButton = (Button) findViewById(AppResources.IdResources.payment);
        payButton.setTypeface(AppUtils.getTypeface(this));
        faqLink = (TextView) findViewById(AppResources.IdResources.faq_link);
        faqLink.setTypeface(AppUtils.getTypeface(this));
        // Link text and target depend on whether recharge points are restricted for this order.
        if (order.rechargePointsRestricted) {
            faqLink.setText("Why cannot I use my Recharge Points for this Transaction?");
            faqUrl = AppConfig.baseUrl + "/support/solutions/articles/238081-where-are-my-recharge-points-";
        } else {
            faqLink.setText("Are some payment options missing? See FAQ");
            faqUrl = AppConfig.baseUrl + "/support/solutions/articles/238080-why-are-some-payment-options-not-displayed-";
        }
        faqLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupportPage();
            }
        });
        paymentHeaderContainer = (LinearLayout) findViewById(AppResources.IdResources.payment_header_container);
        otherChargesText = (TextView) findViewById(AppResources.IdResources.other_charges);
        otherChargesText.setTypeface(AppUtils.getTypeface(this));
        // The charges line appears only when otherCharges is above 0.
        if (order.otherCharges > 0) {
            otherChargesText.setVisibility(View.VISIBLE);
            otherChargesText.setText(getResources().getString(AppResources.StringResources.payment_other_charges, String.valueOf(order.otherCharges)));
        }
        paymentAmountText = (TextView) findViewById(AppResources.IdResources.payment_amount);
        paymentAmountText.setTypeface(AppUtils.getTypeface(this));
        paymentAmountText.setText(getResources().getString(AppResources.StringResources.payment_amount, order.amount));
        headerAmountText = (TextView) findViewById(AppResources.IdResources.payment_header_amount);
        headerAmountText.setTypeface(AppUtils.getTypeface(this));
        headerAmountText.setText("\u20b9 " + order.headerAmount);
        headerLogo = (ImageView) findViewById(AppResources.IdResources.payment_header_logo);
        // The header logo path is operatorAssetsPath followed by the opcode extra and ".png"; for
        // example, opcode X1 gives operatorAssetsPath + "X1.png".
        String src = RechargeConfig.operatorAssetsPath + opCode + ".png";
        Picasso.with(this).load(src).into(headerLogo);
        headerText = (TextView) findViewById(AppResources.IdResources.payment_header_text);
        headerText.setTypeface(AppUtils.getTypeface(this));
        paymentErrorText = (TextView) findViewById(AppResources.IdResources.payment_error_message);
        paymentErrorText.setTypeface(AppUtils.getTypeface(this));
        couponQuestionButton = (Button) findViewById(AppResources.IdResources.couponquestion);
        couponQuestionButton.setTypeface(AppUtils.getTypeface(this));
        payButton.setTypeface(AppUtils.getTypeface(this));
        // This initial label is stored even when the mode shows PROCEED, so a later switch to an
        // amount-label mode can show it.
        setPayButtonText("Pay \u20b9" + order.amount);
        couponApplyButton = (Button) findViewById(AppResources.IdResources.cbutton1);
        couponApplyButton.setTypeface(AppUtils.getTypeface(this));
        couponContainer = (LinearLayout) findViewById(AppResources.IdResources.couponcontainer);
        couponEditText = (EditText) findViewById(AppResources.IdResources.ceditText1);
        couponEditText.setTypeface(AppUtils.getTypeface(this));
        // Recharge flow. It sets productName for the PayU params, builds the header and cashback
        // hint, links the terms text to the terms page, and offers coupons when the order allows.
        if (!addRechargePoints) {
            AppConfig.productName = "Recharge";
            // connectionType must be non-null here. For example, "true" with carrier C and plan P
            // gives "Recharging C P".
            rechargeLabelPrefix = connectionType.equalsIgnoreCase("true") ? "Recharging " : "Bill payment of ";
            amountText.setText(rechargeLabelPrefix + order.carrier + " " + order.planName);
            cashbackText.setText(order.sid + " for \u20b9 " + order.amount);
            // isFreeRecharge is false here, so the hint view is always made visible, possibly with
            // empty text.
            updateCashbackText(order.cashbackAmount, order.amount, order.couponRestricted, false);
            termsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent termsIntent = new Intent(getApplicationContext(), InfoActivity.class);
                    termsIntent.putExtra("title", "Terms and Conditions");
                    termsIntent.putExtra("uri", AppConfig.baseUrl + "/blog/index.php/terms_of_use.html");
                    startActivity(termsIntent);
                }
            });
            // Coupons are offered only when the order is not coupon-restricted. The question
            // button swaps itself for the entry box, and Apply sends the txnId, the typed code and
            // the saved token to CouponTask.
            if (!order.couponRestricted) {
                couponQuestionButton.setVisibility(View.VISIBLE);
                couponQuestionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        couponQuestionButton.setVisibility(View.GONE);
                        couponContainer.setVisibility(View.VISIBLE);
                    }
                });
                couponApplyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (couponEditText.hasFocus()) {
                            couponEditText.clearFocus();
                        }
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        CouponTask task = new CouponTask(RechargePaymentActivity.this);
                        // Offline, Apply sends nothing but still hides the keyboard.
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            task.execute(new String[]{order.txnId, couponEditText.getText().toString(), prefs.getString("token", "")});
                        }
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(couponEditText.getWindowToken(), 0);
                        }
                    }
                });
            }
            // The header reuses the label just written to amountText and appends the sid.
            String headerPrefix = amountText.getText().toString() + " " + order.sid;
            headerText.setText(headerPrefix);
        } else {
            // Point top-up: no header, product name WALLET, and the terms and coupon controls
            // hidden. The hint states how many points are being added.
            paymentHeaderContainer.setVisibility(View.GONE);
            AppConfig.productName = "WALLET";
            cashbackHintText.setText("Adding " + order.amount + " recharge points to your account.");
            cashbackHintText.setVisibility(View.VISIBLE);
            termsTextView.setVisibility(View.GONE);
            termsCheckBox.setVisibility(View.GONE);
            couponQuestionButton.setVisibility(View.GONE);
        }
        // showWalletCheckBox hides the wallet radio, so it must stay before showWalletRadio for an
        // order that enables both.
        if (order.walletCheckEnabled) {
            showWalletCheckBox();
        }

        if (order.walletRadioEnabled) {
            showWalletRadio();
        }

        /* Select Default mode */
        if (order.mode.equals("")) {
            // With no preset mode, the first radio's label picks the default option, and the
            // detail container is cleared for it.
            String defaultMode = radioFirst.getText().toString();
            selectPaymentOption(defaultMode);
            resetDetailContainer(defaultMode);
        } else {
            // A preset mode code is matched the same way as a label; for example, "CASH" selects
            // the amon variant and "nb" the net-banking one.
            selectPaymentOption(order.mode);
        }

        // The pay button goes straight to startPayment with whatever option is currently selected.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });

        // Runs last so the new-tag check sees the final radio visibility.
        updateOptionVisibility();
    }

    /**
     * Every options item, including the action bar's up arrow enabled above, either relaunches
     * this screen (when restartOnBack is set, which it then clears) or finishes it. The base class
     * result is returned afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (restartOnBack) {
            restartOnBack = false;
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        } else {
            super.finish();
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On a return from a payment screen this runs after onActivityResult, so a navigatingAway flag
     * still set there closes the screen. The shared restartPending flag is reset here too and
     * likewise closes it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (navigatingAway) {
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }

        if (AppConfig.restartPending) {
            AppConfig.restartPending = false;
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }
    }

    /**
     * Cancels the recharge status task, if one was started, before the base teardown runs, passing
     * false to its cancel method.
     */
    @Override
    protected void onDestroy()
    {
        if (rechargeTask != null) {
            rechargeTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }
}
