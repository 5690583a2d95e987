/*
 * Shows the payment choices for one recharge, bill payment or wallet top-up described by a
 * PaymentConnector in the launching intent, and starts the screen that takes the payment. onCreate
 * binds the views, reads the connector and preselects an option. A tap on a radio runs onClick,
 * which calls selectPaymentOption to set rechargeDetails.mode, paymentOption and requestCode;
 * startPayment then routes by mode to the PayU card or net-banking screens, OtherPaymentsActivity
 * or PayUMainActivity. Results return through onActivityResult, which opens StatusActivity or
 * WalletActivity, starts a StatusFetchTask, or finishes. The paymentStarted flag links these
 * steps: it is set when a payment screen is launched and, unless a result handler clears it,
 * onResume finishes this screen on return.
 */
package com.lorlarel.planhound.recharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.pelviria.rechargesdk.recharge.OtherPaymentsActivity;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.InfoActivity;
import com.lorlarel.planhound.PlanhoundApplication;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.model.PaymentConnector;
import com.lorlarel.planhound.payuui.PayUCreditDebitCardActivity;
import com.lorlarel.planhound.payuui.PayUMainActivity;
import com.lorlarel.planhound.payuui.PayUNetBankingActivity;

/**
 * Listens for clicks and checked changes on its own radios, and also implements
 * com.payu.india.b.d, whose only method here stores the response it is handed.
 */
public class RechargePaymentActivity extends AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		com.payu.india.b.d {

	/**
	 * Request code for the next OtherPaymentsActivity or PayUMainActivity launch. Each branch of
	 * selectPaymentOption sets it; the PayU card and net-banking path ignores it and always uses
	 * 100.
	 */
	private int requestCode;
	private LinearLayout headerContainer;
	/**
	 * These static views point at the views of the most recently created instance of this screen
	 * and stay set until the next onCreate reassigns them.
	 */
	public static TextView rechargeText;
	public static TextView carrierText;
	public static TextView cashbackText;
	/**
	 * Static so that showErrorDialog, onActivityResult and setPayButtonText can reach it; it is
	 * null until onCreate runs, which is why those callers test it first.
	 */
	public static Button payButton = null;
	/**
	 * Last non-null label given to setPayButtonText. It is kept so that a null argument can
	 * reapply it after the mode changes.
	 */
	public static String payButtonLabel = "";
	/**
	 * Static, so any code in the process can set it; the next onActivityResult clears it and
	 * finishes this screen.
	 */
	public static boolean finishPending = false;
	/**
	 * When true, onActivityResult skips both the key_txn_result and the result extras and goes
	 * straight to the resultCode switch.
	 */
	public static boolean ignoreResult = false;

	RadioButton ypayRadio;
	RadioButton phonePeRadio;
	RadioButton oxicashRadio;
	RadioButton amazonRadio;
	RadioButton payzRadio;

	CheckBox partialWalletBox;
	TextView partialWalletLabel;
	/**
	 * The order being paid for, read from the connector extra. Its mode field is rewritten on
	 * every option change and drives routing in startPayment and the label in setPayButtonText, so
	 * it must be non-null before any radio is tapped.
	 */
	PaymentConnector rechargeDetails;
	String number;
	String amount;
	String operatorCode;
	String rechargeType;
	String accountType;
	LinearLayout detailContainer;
	TextView errorText;
	TextView otherChargesText;
	TextView amountText;
	TextView headerAmountText;
	TextView headerText;
	ImageView headerLogo;
	Button couponButton;
	Button applyCouponButton;
	LinearLayout couponContainer;
	EditText couponEditText;

	SharedPreferences preferences;
	TextView paymentLabel;
	TextView olaCouponMessage;
	InputMethodManager inputManager;

	PayuResponse payuResponse;
	PayuConfig payuConfig;
	private Bundle extras;
	private ScrollView scrollView;
	private LinearLayout upiVpaLayout;
	private EditText upiVpaEdit;
	private TextView upiVpaLabel;

	CheckBox termsCheckBox;
	TextView termsTextView;
	String paymentType;
	String bankCode;

	RadioButton firstRadio;
	RadioButton payuWalletRadio;
	RadioButton secondRadio;
	RadioButton thirdRadio;
	RadioButton fourthRadio;
	RadioButton walletRadio;
	RadioButton olaRadio;

	RadioButton simplRadio;

	RadioButton tezRadio;
	RadioButton jioRadio;
	RadioButton upiRadio;
	RadioButton freechargeRadio;
	RadioButton paytmRadio;

	RadioButton lazypayRadio;
	RadioButton mobikwikRadio;

	RadioButton amonRadio;
	RadioButton ideaRadio;

	String partialWalletUsed = "false";

	String extraMessage = "";
	String packId = "";
	String extraText = "";
	String rechargeFlag = "true";

	/**
	 * Read from the letitgothrough extra in onCreate, with 1 as the default when the extra is
	 * missing.
	 */
	int flowMode = 0;
	/**
	 * Set when a payment screen is launched, or when the connector has no txnId. While it is true,
	 * onResume finishes the activity, so a result handler that wants this screen to stay must
	 * clear it first.
	 */
	boolean paymentStarted = false;
	boolean checkoutFlag = false;
	/**
	 * True when the intent asks to add recharge points. It switches the callback URLs to the
	 * wallet paths and hides the recharge header, terms and coupon views.
	 */
	boolean addToWallet = false;
	/**
	 * Checked by onBackPressed and onOptionsItemSelected; when true they clear it and restart this
	 * activity with its original intent instead of leaving.
	 */
	boolean restartOnBack = false;

	/**
	 * Prefix for the carrier line, chosen in onCreate from the connectionType extra.
	 */
	public String rechargeVerb = "";

	/**
	 * Shown while the status fetch runs after a resultCode of 100, and dismissed by showStatus.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Non-null once a status fetch has started. From then on onBackPressed ignores the back key.
	 */
	StatusFetchTask contactTask = null;
	/**
	 * Set to CC or NB in startPayment just before the PayU card or net-banking launch.
	 */
	private String paymentMode = "CC";
	/**
	 * Option code sent as payment_option to the launched screen and saved by resetPaymentPrefs. It
	 * can differ from the mode: amon, payz, ypay and oxicash all share mode CASH and are told
	 * apart only by this value.
	 */
	private String paymentOption = "upi";
	/**
	 * The raw radio label or mode string last passed to selectPaymentOption, sent on as
	 * payment_option_title.
	 */
	private String paymentOptionTitle = "upi";
	/**
	 * Label of the tapped radio, used in the Processing toast of startPayment.
	 */
	private String selectedOptionLabel = "";
	private boolean optionClicked = false;

	/**
	 * Keeps the PayuResponse passed to this interface method in payuResponse.
	 */
	@Override
	public void a(final PayuResponse response) {
		payuResponse = response;
	}

	/**
	 * Builds PayU post data from params and salt. Only when postData.b() returns 0 does it attach
	 * params and a new PayuConfig to the given intent and launch it with request code 100. Any
	 * other status, or an exception thrown along the way, clears paymentStarted and shows error 1.
	 */
	private void startPayuPayment(Intent intent, PaymentParams params,
			String salt) {
		try {

			com.payu.india.c.a_2.a(RechargePaymentActivity.this);
			com.payu.india.d.b_2 helper = new com.payu.india.d.b_2(params, salt);
			PostData postData = helper.c();

			int status = postData.b();

			// ok we got the post params, hand them over to the payment screen
			if (status == 0) {

				// The config carries postData.a() to the PayU screen, and the same params object
				// is sent next to it.
				PayuConfig config = new PayuConfig();
				config.a(0);
				config.a(postData.a());

				intent.putExtra("payment_params", params);
				intent.putExtra("payuConfig", config);
				// Request code 100 is fixed here whatever this.requestCode holds, so results from
				// the card and net-banking screens reach onActivityResult under 100.
				startActivityForResult(intent, 100);

				overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.slide_out_top);
			} else {
				paymentStarted = false;
				showErrorDialog(1);
			}

		} catch (Exception e) {
			paymentStarted = false;
			showErrorDialog(1);
		}

	}

	/**
	 * Routes the current rechargeDetails.mode to a payment screen. The button is made unclickable
	 * first; onActivityResult or showErrorDialog make it clickable again. With no network it
	 * shows error 5, and with the terms box unchecked it shows a toast and the button stays
	 * clickable. The mode tests are
	 * separate if statements, not an else chain, so every branch is checked in turn and more than
	 * one can match.
	 */
	private void startPayment() {
		payButton.setClickable(false);

		if (AppUtils.isNetworkAvailable(RechargePaymentActivity.this)) {
			if (termsCheckBox.isChecked()) {

				Toast.makeText(
						RechargePaymentActivity.this,
						"Processing " + selectedOptionLabel + " ...",
						Toast.LENGTH_SHORT).show();
				// Set before any branch runs. A mode that matches no branch still leaves the flag
				// true, and the next onResume then finishes this screen.
				paymentStarted = true;
				Intent intent = new Intent(getApplicationContext(),
						RechargeGateway.class);
				intent.putExtra("txnid", rechargeDetails.txnId);
				intent.putExtra("amount", rechargeDetails.amount);
				intent.putExtra("mode", rechargeDetails.mode);
				intent.putExtra("bank", bankCode);
				intent.putExtra("type", paymentType);
				// urlParams is shared by the success and failure URLs. Net banking also adds type
				// and bank; for example, mode nb with type prepaid and bank B1 gives
				// auth_token=TOKEN&mode=nb&type=prepaid&txamount=199&txnid=T1&sid=NUMBER&hash=HASH&bank=B1.
				String urlParams = "";
				String successUrl = "";
				String failureUrl = "";

				if (rechargeDetails.mode.equalsIgnoreCase("nb")) {
					urlParams = "auth_token="
							+ preferences.getString("token", "") + "&mode="
							+ rechargeDetails.mode + "&type=" + rechargeType
							+ "&txamount=" + rechargeDetails.amount + "&txnid="
							+ rechargeDetails.txnId + "&sid="
							+ rechargeDetails.number + "&hash="
							+ rechargeDetails.hash + "&bank=" + bankCode;
				} else {
					urlParams = "auth_token="
							+ preferences.getString("token", "") + "&mode="
							+ rechargeDetails.mode + "&txamount="
							+ rechargeDetails.amount + "&txnid="
							+ rechargeDetails.txnId + "&sid="
							+ rechargeDetails.number + "&hash="
							+ rechargeDetails.hash;
				}

				// A recharge sends the number as sid and uses the recharge receive and failure
				// paths under AppConfig.baseUrl. A wallet top-up flags add_recharge_points and
				// uses the wallet paths instead.
				if (!addToWallet) {
					intent.putExtra("sid", rechargeDetails.number);
					successUrl = AppConfig.baseUrl + "/recharge/recieve?"
							+ urlParams;
					failureUrl = AppConfig.baseUrl + "/recharge/failure?"
							+ urlParams;
				} else {
					intent.putExtra("add_recharge_points", true);
					successUrl = AppConfig.baseUrl + "/wallet/recieve?"
							+ urlParams;
					failureUrl = AppConfig.baseUrl + "/wallet/failure?"
							+ urlParams;
				}

				// Double.parseDouble throws NumberFormatException for a non-numeric amount, which
				// stops startPayment before any screen opens.
				double amountDouble = Double
						.parseDouble(rechargeDetails.amount);

				// Debit card: fills PaymentParams from AppConfig.payuMerchantKey,
				// AppConfig.productInfo (set to Recharge or WALLET in onCreate), the two callback
				// URLs and the connector's fields. It then hands them to startPayuPayment with
				// PayUCreditDebitCardActivity as the target.
				if (rechargeDetails.mode.equalsIgnoreCase("dc")) {
					paymentMode = "CC";

					PaymentParams paymentParams = new PaymentParams();
					paymentParams.a(AppConfig.payuMerchantKey);
					paymentParams.c(rechargeDetails.amount);
					paymentParams.d(AppConfig.productInfo);
					paymentParams.e(rechargeDetails.firstName);
					paymentParams.f(rechargeDetails.email);
					paymentParams.b(rechargeDetails.txnId);
					paymentParams.g(successUrl);
					paymentParams.h(failureUrl);
					paymentParams.k("");
					paymentParams.l("");
					paymentParams.m("");
					paymentParams.n("");
					paymentParams.o("");
					paymentParams.j(rechargeDetails.number);
					paymentParams.i(rechargeDetails.hash);
					paymentParams.p(rechargeDetails.udf);

					Intent payuIntent = new Intent(getApplicationContext(),
							PayUCreditDebitCardActivity.class);
					payuIntent.putExtra("connector", rechargeDetails);

					startPayuPayment(payuIntent, paymentParams, "PAYU_MONEY");

				}
				// Because && binds tighter than ||, this branch runs for every nb mode, and for
				// CASH only when paymentOption is amon, showAmonRadio is true and bankGateway is
				// tpsl. The connector's netBankingBanks list and the current paymentOption go with
				// the intent, and paymentOption may be something other than nb, as
				// selectPaymentOption shows.
				if (rechargeDetails.mode.equalsIgnoreCase("nb")
						|| rechargeDetails.mode.equalsIgnoreCase("CASH")
						&& paymentOption.equalsIgnoreCase("amon")
						&& rechargeDetails.showAmonRadio
						&& rechargeDetails.bankGateway
								.equalsIgnoreCase("tpsl")) {
					paymentMode = "NB";

					PaymentParams paymentParams = new PaymentParams();
					paymentParams.a(AppConfig.payuMerchantKey);
					paymentParams.c(rechargeDetails.amount);
					paymentParams.d(AppConfig.productInfo);
					paymentParams.e(rechargeDetails.firstName);
					paymentParams.f(rechargeDetails.email);
					paymentParams.b(rechargeDetails.txnId);
					paymentParams.g(successUrl);
					paymentParams.h(failureUrl);
					paymentParams.k("");
					paymentParams.l("");
					paymentParams.m("");
					paymentParams.n("");
					paymentParams.o("");
					paymentParams.j(rechargeDetails.number);
					paymentParams.i(rechargeDetails.hash);
					paymentParams.p(rechargeDetails.udf);

					Intent payuIntent = new Intent(getApplicationContext(),
							PayUNetBankingActivity.class);
					payuIntent.putStringArrayListExtra("netbanking",
							rechargeDetails.netBankingBanks);
					payuIntent.putExtra("connector", rechargeDetails);
					payuIntent.putExtra("payment_option", paymentOption);

					startPayuPayment(payuIntent, paymentParams, "PAYU_MONEY");
				}

				// These modes go to OtherPaymentsActivity under this.requestCode, so the code last
				// chosen by selectPaymentOption is the requestCode onActivityResult receives.
				if (rechargeDetails.mode.equalsIgnoreCase("ola")
						|| rechargeDetails.mode.equalsIgnoreCase("wa")
						|| rechargeDetails.mode.equalsIgnoreCase("tez")
						|| rechargeDetails.mode.equalsIgnoreCase("simpl")
						|| rechargeDetails.mode.equalsIgnoreCase("upi")
						|| rechargeDetails.mode.equalsIgnoreCase("mobikwik")
						|| rechargeDetails.mode.equalsIgnoreCase("freecharge")
						|| rechargeDetails.mode.equalsIgnoreCase("jio")
						|| rechargeDetails.mode.equalsIgnoreCase("lazypay")
						|| rechargeDetails.mode.equalsIgnoreCase("paytm")
						|| rechargeDetails.mode.equalsIgnoreCase("phonepe")
						|| rechargeDetails.mode.equalsIgnoreCase("amazon")) {

					Intent payuIntent = new Intent(getApplicationContext(),
							OtherPaymentsActivity.class);
					payuIntent.putExtra("connector", rechargeDetails);
					payuIntent.putExtra("payment_option", paymentOption);
					payuIntent
							.putExtra("payment_option_title", paymentOptionTitle);
					// FLAG_ACTIVITY_SINGLE_TOP stops a second launch from stacking another copy
					// when that screen is already on top of the task.
					payuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(payuIntent, this.requestCode);

					paymentStarted = true;
					overridePendingTransition(R.anim.slide_in_bottom,
							R.anim.slide_out_top);

				}

				// CASH is also listed here, except a CASH mode that met the amon and tpsl test above
				// and went to the net-banking screen.
				if (rechargeDetails.mode.equalsIgnoreCase("cc")
						|| rechargeDetails.mode.equalsIgnoreCase("pp")
						|| rechargeDetails.mode.equalsIgnoreCase("CASH")
						&& !(paymentOption.equalsIgnoreCase("amon")
						&& rechargeDetails.showAmonRadio
						&& rechargeDetails.bankGateway.equalsIgnoreCase("tpsl"))) {

					Intent payuIntent = new Intent(getApplicationContext(),
							PayUMainActivity.class);

					// Gives PayUMainActivity a direct reference to this instance, through a static
					// field, before the launch.
					PayUMainActivity.rechargeActivity = RechargePaymentActivity.this;

					payuIntent.putExtra("connector", rechargeDetails);
					payuIntent.putExtra("payment_option", paymentOption);
					payuIntent
							.putExtra("payment_option_title", paymentOptionTitle);
					payuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(payuIntent, this.requestCode);

					paymentStarted = true;

					overridePendingTransition(R.anim.slide_in_bottom,
							R.anim.slide_out_top);
				}

			} else {
				payButton.setClickable(true);
				Toast.makeText(getApplicationContext(),
						"Please check the terms and conditions before payment",
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Error 5 also re-enables and relabels the pay button inside showErrorDialog.
			showErrorDialog(5);
		}
	}

	/**
	 * Only ever makes radios visible, from the connector's show flags, so a radio already visible
	 * in the layout is not hidden here. For six options, an offerType of exactly 1 replaces the
	 * drawables with the option's logo on the left and offer_icon on the right; any other value
	 * leaves the radio as laid out.
	 */
	private void showAvailableOptions() {
		if (rechargeDetails != null) {

			if (rechargeDetails.showFirstRadio) {
				firstRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showSecondRadio) {
				secondRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showThirdRadio) {
				thirdRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showFourthRadio) {
				fourthRadio.setVisibility(View.VISIBLE);
			}

			// Other Payment Options
			if (rechargeDetails.showTezRadio) {
				tezRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showJioRadio) {
				jioRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showSimplRadio) {
				simplRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showUpiRadio) {
				upiRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showFreechargeRadio) {
				freechargeRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showPaytmRadio) {
				paytmRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showPhonePeRadio) {
				phonePeRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showAmazonRadio) {
				amazonRadio.setVisibility(View.VISIBLE);
			}

			if (rechargeDetails.showMobikwikRadio) {
				mobikwikRadio.setVisibility(View.VISIBLE);
			}

			if (rechargeDetails.showLazypayRadio) {
				lazypayRadio.setVisibility(View.VISIBLE);
			}

			// Amon option
			if (rechargeDetails.showAmonRadio) {
				amonRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showIdeaRadio) {
				ideaRadio.setVisibility(View.VISIBLE);
			}

			if (rechargeDetails.showPayzRadio) {
				payzRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showYpayRadio) {
				ypayRadio.setVisibility(View.VISIBLE);
			}
			if (rechargeDetails.showOxicashRadio) {
				oxicashRadio.setVisibility(View.VISIBLE);
			}

			// Offer icon

			if (rechargeDetails.upiOfferType == 1) {
				upiRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_upi, 0, R.drawable.offer_icon, 0);
			}

			if (rechargeDetails.mobikwikOfferType == 1) {
				mobikwikRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_mobikwik, 0, R.drawable.offer_icon, 0);
			}

			if (rechargeDetails.phonePeOfferType == 1) {
				phonePeRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_phonepe, 0, R.drawable.offer_icon, 0);
			}

			if (rechargeDetails.amazonOfferType == 1) {
				amazonRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_amazon, 0, R.drawable.offer_icon, 0);
			}

			if (rechargeDetails.freechargeOfferType == 1) {
				freechargeRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_freecharge, 0, R.drawable.offer_icon, 0);
			}

			if (rechargeDetails.simplOfferType == 1) {
				simplRadio.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.logo_simpl, 0, R.drawable.offer_icon, 0);
			}
		}
	}

	/**
	 * Maps a radio label or a bare mode string to rechargeDetails.mode, paymentOption and
	 * requestCode, and unchecks the other radios so only the chosen one stays checked. Matching
	 * ignores case, except the contains tests, which accept any label that holds the substring. A
	 * string that matches no branch changes nothing, so the previous mode, option and request code
	 * stay in place. rechargeDetails must be non-null.
	 */
	private void selectPaymentOption(String paymentType) {
		// Recorded before matching, so the title changes even when no branch matches.
		this.paymentOptionTitle = paymentType.toString();
		if (paymentType.equalsIgnoreCase("Ola Money")
				|| paymentType.equalsIgnoreCase("ola")) {
			rechargeDetails.mode = "ola";
			this.paymentOption = "ola";
			this.requestCode = 150;
			// Each branch unchecks every radio except the one for its own option; this branch, for
			// example, leaves olaRadio alone.
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Credit Card")
				|| paymentType.equalsIgnoreCase("cc")) {
			// The short-code branches each spare their own radio: cc leaves firstRadio, dc leaves
			// secondRadio, nb leaves thirdRadio, pp leaves fourthRadio and wa leaves walletRadio
			// untouched.
			rechargeDetails.mode = "cc";
			this.paymentOption = "cc";
			this.requestCode = 140;
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Debit Card")
				|| paymentType.equalsIgnoreCase("dc")) {
			rechargeDetails.mode = "dc";
			this.paymentOption = "dc";
			this.requestCode = 123;
			firstRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Net Banking")
				|| paymentType.equalsIgnoreCase("nb")) {
			rechargeDetails.mode = "nb";
			this.paymentOption = "nb";
			this.requestCode = 124;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			fourthRadio.setChecked(false);
			olaRadio.setChecked(false);
			walletRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Idea Money")) {

			// This label keeps mode nb, so startPayment takes the net-banking path, but its
			// paymentOption differs, and that value is what the net-banking screen receives as
			// payment_option.
			rechargeDetails.mode = "nb";
			this.paymentOption = "Idea";
			this.requestCode = 124;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			amonRadio.setChecked(false);
			olaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Recharge Points")
				|| paymentType.equalsIgnoreCase("wa")) {
			rechargeDetails.mode = "wa";
			this.paymentOption = "wa";
			this.requestCode = 160;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("PayUmoney")
				|| paymentType.equalsIgnoreCase("pp")) {
			rechargeDetails.mode = "pp";
			this.paymentOption = "pp";
			this.requestCode = 141;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Tez")
				|| paymentType.equalsIgnoreCase("tez")) {
			rechargeDetails.mode = "tez";
			this.paymentOption = "tez";
			// Shares request code 119 with the upi branch further down, so onActivityResult cannot
			// tell the two apart by requestCode.
			this.requestCode = 119;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			ypayRadio.setChecked(false);
			upiRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Jio Money")
				|| paymentType.equalsIgnoreCase("jio")) {
			rechargeDetails.mode = "jio";
			this.paymentOption = "jio";
			this.requestCode = 134;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			ypayRadio.setChecked(false);
			upiRadio.setChecked(false);
			tezRadio.setChecked(false);
			simplRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Simpl")
				|| paymentType.equalsIgnoreCase("simpl")
				|| paymentType.contains("Simpl")) {
			rechargeDetails.mode = "simpl";
			this.paymentOption = "simpl";
			this.requestCode = 118;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			ypayRadio.setChecked(false);
			upiRadio.setChecked(false);
			tezRadio.setChecked(false);
			jioRadio.setChecked(false);

		} else if (paymentType.equalsIgnoreCase("Unified Payment Interface")
				|| paymentType.equalsIgnoreCase("upi")
				|| paymentType.equalsIgnoreCase("bhim upi")) {
			rechargeDetails.mode = "upi";
			this.paymentOption = "upi";
			this.requestCode = 119;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			ypayRadio.setChecked(false);
			tezRadio.setChecked(false);
			jioRadio.setChecked(false);

			simplRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Freecharge")
				|| paymentType.equalsIgnoreCase("freecharge")) {
			rechargeDetails.mode = "freecharge";
			this.paymentOption = "freecharge";
			this.requestCode = 132;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			ideaRadio.setChecked(false);
			amonRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Paytm")
				|| paymentType.equalsIgnoreCase("paytm")) {
			rechargeDetails.mode = "paytm";
			this.paymentOption = "paytm";
			this.requestCode = 131;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			upiRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Amazon Pay")
				|| paymentType.equalsIgnoreCase("amazon")) {
			rechargeDetails.mode = "amazon";
			this.paymentOption = "amazon";
			this.requestCode = 120;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			upiRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			ypayRadio.setChecked(false);
			// This option also stores refundable under rechargeDetails.refundKey. commit writes
			// synchronously, before selectPaymentOption returns.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(rechargeDetails.refundKey, "refundable");
			editor.commit();
		} else if (paymentType.equalsIgnoreCase("PhonePe")
				|| paymentType.contains("PhonePe")) {
			rechargeDetails.mode = "phonepe";
			this.paymentOption = "phonepe";
			this.requestCode = 125;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			paytmRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("MobiKwik")
				|| paymentType.equalsIgnoreCase("mobikwik")) {
			rechargeDetails.mode = "mobikwik";
			this.paymentOption = "mobikwik";
			this.requestCode = 133;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			paytmRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			amazonRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("LazyPay")
				|| paymentType.equalsIgnoreCase("lazypay")) {
			rechargeDetails.mode = "lazypay";
			this.paymentOption = "lazypay";
			this.requestCode = 122;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Airtel Money")
				|| paymentType.equalsIgnoreCase("CASH")) {
			// Four branches set mode CASH. A bare CASH string always lands here because this
			// branch is tested first, so the three that follow are reached only through their own
			// label text. paymentOption, amon here, is what tells them apart later in
			// startPayment.
			rechargeDetails.mode = "CASH";
			this.paymentOption = "amon";
			this.requestCode = 142;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			ideaRadio.setChecked(false);
			olaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("PayZapp")
				|| paymentType.equalsIgnoreCase("CASH")) {
			rechargeDetails.mode = "CASH";
			this.requestCode = 142;
			this.paymentOption = "payz";
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("YpayCash")
				|| paymentType.equalsIgnoreCase("CASH")) {

			rechargeDetails.mode = "CASH";
			this.paymentOption = "ypay";
			this.requestCode = 142;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			oxicashRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
		} else if (paymentType.equalsIgnoreCase("Oxigen")
				|| paymentType.equalsIgnoreCase("CASH")) {
			rechargeDetails.mode = "CASH";
			this.paymentOption = "oxicash";
			this.requestCode = 142;
			firstRadio.setChecked(false);
			secondRadio.setChecked(false);
			thirdRadio.setChecked(false);
			fourthRadio.setChecked(false);
			walletRadio.setChecked(false);
			olaRadio.setChecked(false);
			amonRadio.setChecked(false);
			ideaRadio.setChecked(false);
			freechargeRadio.setChecked(false);
			lazypayRadio.setChecked(false);
			mobikwikRadio.setChecked(false);
			paytmRadio.setChecked(false);
			amazonRadio.setChecked(false);
			phonePeRadio.setChecked(false);
			payzRadio.setChecked(false);
			jioRadio.setChecked(false);
			simplRadio.setChecked(false);
			tezRadio.setChecked(false);
			upiRadio.setChecked(false);
			ypayRadio.setChecked(false);
		}
	}

	/**
	 * Stores the chosen payment option and clears the saved payment state
	 */
	private void resetPaymentPrefs() {
		// Called only from onClick when the mode is tez or upi, just before startPayment;
		// paymentOption is the value selectPaymentOption set a moment earlier. Every other key is
		// reset to an empty string, a zero long or false.
		AppUtils.savePreference(preferences, "otherPaymentOption", paymentOption);
		AppUtils.savePreference(preferences, "save_title1", "");
		AppUtils.savePreference(preferences, "save_title2", "");
		AppUtils.savePreference(preferences, "save_title3", "");
		AppUtils.savePreference(preferences, "save_starttime", 0L);
		AppUtils.savePreference(preferences, "save_timer", 0L);
		AppUtils.savePreference(preferences, "save_tnxid", "");
		AppUtils.savePreference(preferences, "save_carrier", "");
		AppUtils.savePreference(preferences, "save_amount", "");
		AppUtils.savePreference(preferences, "save_statusInfo", "");
		AppUtils.savePreference(preferences, "save_statusCode", "");
		AppUtils.savePreference(preferences, "save_statusDescription", "");
		AppUtils.savePreference(preferences, "switched_back", false);
	}

	/**
	 * onCreate calls this when showWalletOption is set. Only then is walletRadio wired to onClick,
	 * so that a tap selects the wa mode and starts payment.
	 */
	public void showWalletOption() {
		this.walletRadio.setVisibility(View.VISIBLE);
		this.walletRadio.setOnClickListener(this);
	}

	/**
	 * Fills cashbackText unless skipMessage is true. With showCouponArea and a cashback of 20, the
	 * text offers a cashback of ₹20. With showCouponArea, a cashback of 0 and an amount of 149, it
	 * says the user pays only ₹149 and relabels the pay button. A negative cashback, or
	 * showCouponArea false, leaves the text empty but visible.
	 */
	public void showCashbackMessage(int cashbackAmount, String amount,
			boolean showCouponArea, boolean skipMessage) {

		if (!skipMessage) {

			String message = "";

			cashbackText.setVisibility(View.VISIBLE);

			if (showCouponArea && cashbackAmount > 0) {
				message = "You'll get a cash back amount of \u20B9"
						+ cashbackAmount;
			}

			if (showCouponArea && cashbackAmount == 0) {
				message = "You'll pay only \u20B9" + amount + " for this recharge.";
				setPayButtonText("Pay \u20B9" + amount);
				// Overwriting the amount here changes the figure that every later setPayButtonText
				// call, startPayment and the result screens use.
				this.rechargeDetails.amount = amount;
			}

			cashbackText.setText(message);
		}
	}

	/**
	 * Dismisses the progress dialog from the resultCode 100 path, if there is one, then opens
	 * StatusActivity with the given order.
	 */
	public void showStatus(RechargeOrder status) {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Intent statusIntent = new Intent(this, StatusActivity.class);
		statusIntent.putExtra("status", status);
		startActivity(statusIntent);
	}

	/**
	 * Re-enables and relabels the pay button, then shows a non-cancelable dialog whose text is
	 * picked by code; any code not listed keeps the text Error. Both Ok handlers only close the
	 * dialog. When payButton exists, rechargeDetails must be set, because the label reads its
	 * amount.
	 */
	public void showErrorDialog(Integer error) {

		if (payButton != null) {
			payButton.setClickable(true);
			setPayButtonText("Pay \u20B9" + rechargeDetails.amount);
			payButton.setClickable(true);
			payButton.setEnabled(true);
		}
		String message = "Error";
		switch (error) {
		case 1:
			message = "Server returned an Error. Try again Later.";
			break;
		case 2:
			message = "Server returned an Error. Try again Later.";
			break;
		case 3:
			message = "Unable to contact CompareSite, check your internet connection.";
			if (contactTask != null) contactTask.cancel(true);
			break;
		case 4:
			message = "Unable to contact CompareSite. Please check your internet connection.";
			break;
		case 5:
			message = "No internet connection detected. To get the best plans, we need to contact CompareSite";
			break;
		case 6:
			message = "OLA OLA OLA";
			break;
		case 100:
			message = "OLA SUCCESS";
			break;
		case 104:
			message = "Payment Failed for some reason, If money has been deducted from the OLA Wallet, Do not worry, We will refund it to your CompareSite Account";
			break;
		case 105:
			message = "Ola Money Payment Failed, If money has been deducted from the OLA Wallet, Do not worry, We will refund it to your CompareSite Account";
			break;

		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RechargePaymentActivity.this);
		builder.setMessage(message);

		builder.setCancelable(false);

		if (error.intValue() == 5) {
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});

		} else {
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});

		}
		builder.create().show();
	}

	/**
	 * Removes any views in detailContainer whenever an option is chosen, so details from the
	 * previous option do not stay on screen.
	 */
	public void clearDetails(String type) {

		if (detailContainer.getChildCount() > 0) {
			detailContainer.removeAllViews();
		}
		if (type.equalsIgnoreCase("Net Banking") || type.equalsIgnoreCase("nb")) {

		}

		if (type.equalsIgnoreCase("Recharge Points") || type.equalsIgnoreCase("wa")) {

		}
	}

	/**
	 * Starts a WalletBalanceTask with txnId, whether the balance should be applied, the balance
	 * and the saved token, all passed as strings. Checking the box shows partialWalletLabel with
	 * the current amount; unchecking hides it and blanks it. Every toggle starts a new task,
	 * whichever way it goes.
	 */
	public void fetchWalletBalance(boolean fetchBalance) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (fetchBalance) {
			WalletBalanceTask walletTask = new WalletBalanceTask(
					RechargePaymentActivity.this);
			walletTask.execute(new String[] { rechargeDetails.txnId,
					String.valueOf(true),
					String.valueOf(rechargeDetails.walletBalance),
					prefs.getString("token", "") });
			partialWalletLabel.setVisibility(View.VISIBLE);
			partialWalletLabel.setText("Remaining Amount: " + rechargeDetails.amount);
		} else {
			WalletBalanceTask walletTask = new WalletBalanceTask(
					RechargePaymentActivity.this);
			walletTask.execute(new String[] { rechargeDetails.txnId,
					String.valueOf(false),
					String.valueOf(rechargeDetails.walletBalance),
					prefs.getString("token", "") });
			partialWalletLabel.setVisibility(View.GONE);
			partialWalletLabel.setText("");
		}
	}

	/**
	 * Builds a hit from the string checkout and the number 2. It then passes the name
	 * RechargePaymentScreen, and after it the built hit, to the tracker returned for APP_TRACKER,
	 * in that order.
	 */
	public void trackCheckoutScreen() {

		com.google.android.gms.analytics.ecommerce.ProductAction checkoutBuilder = new com.google.android.gms.analytics.ecommerce.ProductAction(
				"checkout").a(2);

		com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
				.a(checkoutBuilder);

		com.google.android.gms.analytics.Tracker tracker = ((PlanhoundApplication) getApplication())
				.getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);
		tracker.a("RechargePaymentScreen");
		tracker.a(hitBuilder.a());

	}

	/**
	 * The message appears in errorText with the fade animation from AppUtils. The text stays
	 * visible until something else changes it.
	 */
	public void showErrorMessage(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RechargePaymentActivity.this);
		builder.setMessage(error);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.setCancelable(false);
		builder.create();

		errorText.setText(error);
		errorText.setVisibility(View.VISIBLE);
		errorText.setAnimation(AppUtils.getFadeAnimation());

	}

	/**
	 * Hides and disables walletRadio. If it was the checked option, performClick on secondRadio
	 * runs onClick, which selects that option and, because every recognised mode is in onClick's
	 * list, starts payment at once.
	 */
	public void hideWalletOption() {
		if (this.walletRadio != null) {
			this.walletRadio.setVisibility(View.GONE);
			this.walletRadio.setClickable(false);

			if (this.walletRadio.isChecked()) {
				this.secondRadio.performClick();
			}

		}
	}

	/**
	 * An empty balance string counts as a failure and shows error 1. Otherwise the label shows,
	 * for example, Remaining Amount: ₹49 for 49.
	 */
	public void showRemainingAmount(String balance) {
		if (balance.length() > 0) {
			partialWalletLabel.setText("Remaining Amount: \u20B9" + balance);
		} else {
			showErrorDialog(1);
		}
	}

	/**
	 * Offers the partial-wallet checkbox with the balance and hides walletRadio. The two wallet
	 * choices are therefore not shown together unless showWalletOption runs afterwards.
	 */
	public void showWalletBalance() {
		partialWalletBox.setVisibility(View.VISIBLE);
		partialWalletBox.setText("Use Wallet Balance \u20B9"
				+ String.valueOf(rechargeDetails.walletBalance));

		if (this.walletRadio != null) {
			this.walletRadio.setVisibility(View.GONE);
			this.walletRadio.setClickable(false);
		}
	}

	/**
	 * Acts only when olaRadio exists. It hides and disables the first four radios and walletRadio,
	 * then performClick on olaRadio goes through onClick, which selects that option and starts
	 * payment before the coupon message is even shown.
	 */
	public void showOlaCoupon(String couponMessage) {

		if (this.olaRadio != null) {
			this.firstRadio.setVisibility(View.GONE);
			this.firstRadio.setClickable(false);
			this.secondRadio.setVisibility(View.GONE);
			this.secondRadio.setClickable(false);
			this.thirdRadio.setVisibility(View.GONE);
			this.thirdRadio.setClickable(false);
			this.fourthRadio.setVisibility(View.GONE);
			this.fourthRadio.setClickable(false);
			this.walletRadio.setVisibility(View.GONE);
			this.walletRadio.setClickable(false);

			this.olaRadio.performClick();

			olaCouponMessage.setVisibility(View.VISIBLE);
			olaCouponMessage.setText(couponMessage);
		}
	}

	/**
	 * A null message keeps the stored label and only reapplies it for the current mode. The listed
	 * modes show PROCEED; any other mode shows the stored label unless it is empty. For example,
	 * once Pay ₹199 is stored, mode cc shows Pay ₹199 and mode upi shows PROCEED. Every test
	 * except simpl is case-sensitive, so mode CASH shows the stored label. Nothing happens while
	 * rechargeDetails is null.
	 */
	public void setPayButtonText(String message) {
		if (message != null) {
			payButtonLabel = message;
		}

		if (this.rechargeDetails != null) {

			if (!(this.rechargeDetails.mode.equals("dc")
					|| this.rechargeDetails.mode.equals("nb")
					|| this.rechargeDetails.mode
							.equalsIgnoreCase("simpl")
					|| this.rechargeDetails.mode
							.equals("tez")
					|| this.rechargeDetails.mode.equals("upi")
					|| this.rechargeDetails.mode
							.equals("mobikwik")
					|| this.rechargeDetails.mode
							.equals("freecharge")
					|| this.rechargeDetails.mode.equals("jio")
					|| this.rechargeDetails.mode.equals("lazypay")
					|| this.rechargeDetails.mode
							.equals("phonepe") || this.rechargeDetails.mode
						.equals("amazon"))) {
				if (!payButtonLabel.equalsIgnoreCase("")) {
					payButton.setText(RechargePaymentActivity.payButtonLabel);
				}
			} else {
				payButton.setText("PROCEED");
			}
		}
	}

	/**
	 * Handles returns from every payment screen in three tiers: a key_txn_result extra, then a
	 * result extra, then resultCode alone. Android delivers this before onResume, so any path that
	 * leaves paymentStarted true is followed by onResume finishing the screen. The static
	 * finishPending flag and AppConfig.closeRequested are checked last, after any screen started
	 * above.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every outcome, undoing the setClickable(false) from startPayment.
		if (payButton != null) {
			payButton.setClickable(true);
			setPayButtonText("Pay \u20B9" + rechargeDetails.amount);
			payButton.setClickable(true);
			payButton.setEnabled(true);
		}

		// ignoreResult blocks both tiers that rely on extras.
		if (!ignoreResult && data != null && data.hasExtra("key_txn_result")) {

			String resultString = data.getStringExtra("key_txn_result");

			// A resultCode of 0 (Activity.RESULT_CANCELED) splits on the text. Text containing
			// FAILED or ERROR, in any case, opens StatusActivity with status code 3 and Recharge
			// Failed; anything else just finishes this screen.
			if (resultCode == RESULT_CANCELED) {

				if (resultString.toUpperCase().contains("FAILED")
						|| resultString.toUpperCase().contains("ERROR")) {

					RechargeOrder status = new RechargeOrder(
							rechargeDetails.txnId, rechargeDetails.carrier,
							rechargeDetails.number, rechargeDetails.amount,
							"Recharge Failed", "3", "");
					Intent intent = new Intent(this, StatusActivity.class);
					intent.putExtra("status", status);
					intent.putExtra("statusCode", "3");
					intent.putExtra("statusInfo", "Recharge Failed");
					intent.putExtra("amount", rechargeDetails.amount);
					intent.putExtra("carrier", rechargeDetails.carrier);
					intent.putExtra("txnid", rechargeDetails.txnId);
					intent.putExtra("number", rechargeDetails.number);
					startActivity(intent);

					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);

				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_bottom);

				}
			} else {

				// Any other resultCode that comes with key_txn_result is treated as in progress,
				// with an empty status code.
				RechargeOrder status = new RechargeOrder(rechargeDetails.txnId,
						rechargeDetails.carrier, rechargeDetails.number,
						rechargeDetails.amount, "Recharge In Progress", "", "");

				Intent intent = new Intent(this, StatusActivity.class);
				intent.putExtra("status", status);
				intent.putExtra("statusCode", "");
				intent.putExtra("statusInfo", "Recharge In Progress");
				intent.putExtra("amount", rechargeDetails.amount);
				intent.putExtra("carrier", rechargeDetails.carrier);
				intent.putExtra("txnid", rechargeDetails.txnId);
				intent.putExtra("number", rechargeDetails.number);
				startActivity(intent);

				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		} else {
			if (!ignoreResult && data != null && data.hasExtra("result")) {

				String payusResult = data.getStringExtra("result");

				if (null != payusResult) {
					// The result is comma-separated. Five fields, such as T1,O1,2,Done,Note, give
					// the txn id, order id, status code, message and extra message; the order
					// itself still takes txnId, carrier, number and amount from rechargeDetails,
					// not from the first two fields. Four fields describe a wallet top-up. Two,
					// three or more than five fields do nothing, and a single field with no comma
					// goes to the else branch.
					String[] arrayResult = payusResult.split(",");
					if (null != payusResult && arrayResult.length > 1) {

						if (arrayResult.length == 5) {
							String txnId = arrayResult[0];
							String orderId = arrayResult[1];
							String statusCode = arrayResult[2];
							String statusMessage = arrayResult[3];
							String additionalStatusMessage = arrayResult[4];

							RechargeOrder status = new RechargeOrder(
									rechargeDetails.txnId,
									rechargeDetails.carrier,
									rechargeDetails.number,
									rechargeDetails.amount, statusMessage,
									statusCode, additionalStatusMessage);
							Intent intent = new Intent(this,
									StatusActivity.class);
							intent.putExtra("status", status);
							intent.putExtra("statusCode", statusCode);
							intent.putExtra("statusInfo", statusMessage);
							intent.putExtra("amount", rechargeDetails.amount);
							intent.putExtra("carrier", rechargeDetails.carrier);
							intent.putExtra("txnid", rechargeDetails.txnId);
							intent.putExtra("number", rechargeDetails.number);
							startActivity(intent);

							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						} else if (arrayResult.length == 4) {

							String addStatus = arrayResult[0];
							String amountAdded = arrayResult[1];
							String oldBalance = arrayResult[2];
							String currentBalance = arrayResult[3];

							Intent walletIntent = new Intent(this,
									WalletActivity.class);
							// Boolean.valueOf returns true only for the text true, in any case, so
							// any other first field reports a failed top-up.
							walletIntent.putExtra("add_balance_status",
									Boolean.valueOf(addStatus));
							walletIntent.putExtra("old_balance", oldBalance);
							walletIntent.putExtra("amount", amountAdded);
							walletIntent.putExtra("current_balance",
									currentBalance);
							startActivity(walletIntent);
						}
					} else {
						// With no comma in the result, a top-up flow closes this screen and opens
						// WalletActivity, while a recharge relaunches this activity with its
						// original intent.
						if (getIntent()
								.hasExtra("add_recharge_points")) {
							finish();
							Intent intent = new Intent(this,
									WalletActivity.class);
							startActivity(intent);
						} else {
							Intent intent = getIntent();
							finish();
							startActivity(intent);
						}
					}
				}

			} else {

				// Reached when neither extra was present or ignoreResult was set, so resultCode
				// alone decides.
				if (payButton != null) {
					payButton.setClickable(true);
					setPayButtonText("Pay \u20B9" + rechargeDetails.amount);
					payButton.setClickable(true);
					payButton.setEnabled(true);
				}

				switch (resultCode) {
				// 100 is the success path. paymentStarted is cleared so onResume keeps this
				// screen, a progress dialog is shown, and a StatusFetchTask fills the order from
				// the server and opens StatusActivity with it (showStatus).
				// contactTask becomes non-null here, so from now on the back key does nothing on
				// this screen.
				case 100:
					paymentStarted = false;
					// If ProgressDialog.show throws, progressDialog keeps its old value and the
					// fetch still starts.
					try {
						progressDialog = ProgressDialog
								.show(this,
										"Payment Successful",
										"Contacting comparesite.example and starting Recharge",
										true, true, null);
						progressDialog.setCanceledOnTouchOutside(false);
					} catch (Exception e) {
					}

					RechargeOrder order = new RechargeOrder();
					contactTask = new StatusFetchTask(this, order,
							rechargeDetails.txnId, rechargeDetails.number,
							rechargeDetails.amount, rechargeDetails.carrier);
					contactTask.execute();

					Log.i("ola", "OLA OLA OLA STILL HERE");

					break;
				// 104 clears paymentStarted, so the screen stays open under the refund message
				// from showErrorDialog.
				case 104:
					paymentStarted = false;
					showErrorDialog(104);
					break;

				// These codes close the screen straight away without touching paymentStarted.
				case 119:

					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_bottom);

					break;
				case 120:

					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_bottom);

					break;
				case 130:
				case 131:
				case 132:
				case 133:

					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_bottom);

					break;
				case 160:

					finish();
					overridePendingTransition(R.anim.slide_in_top,
							R.anim.slide_out_bottom);

					break;

				// Any code not listed, including 0 when no extras came back, clears paymentStarted
				// so the user stays here and can choose again.
				default:
					paymentStarted = false;
					if (rechargeDetails.mode.equalsIgnoreCase("ola")) {

					}
				}
			}
		}

		// The static flag is cleared before finishing so it does not carry over to a later
		// instance of this screen.
		if (finishPending) {
			finishPending = false;
			finish();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		}

		// AppConfig.closeRequested is consumed the same way here and again in onResume; whichever
		// runs first clears it.
		if (AppConfig.closeRequested) {
			AppConfig.closeRequested = false;
			finish();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);

		}
	}

	/**
	 * While a status fetch exists, back does nothing at all. Otherwise restartOnBack relaunches
	 * this screen once with its original intent, and the normal path leaves with the slide
	 * animation.
	 */
	@Override
	public void onBackPressed() {
		if (contactTask == null) {

			if (restartOnBack) {
				restartOnBack = false;
				Intent intent = getIntent();
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_bottom);
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_bottom);
			}

		}
	}

	/**
	 * Bolds the checked radio and returns the unchecked one to regular. The second setTypeface
	 * replaces the first, so the AppUtils typefaces are the ones shown.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setTypeface(isChecked ? Typeface.DEFAULT_BOLD
				: Typeface.DEFAULT);
		buttonView
				.setTypeface(isChecked ? AppUtils.getBoldTypeface(RechargePaymentActivity.this)
						: AppUtils.getTypeface(RechargePaymentActivity.this));
	}

	/**
	 * Registered only on RadioButtons, hence the cast. The radio's label drives
	 * selectPaymentOption, the detail area is cleared, and the button text is refreshed for the
	 * new mode; if that mode is in the list below, payment starts at once, so one tap both selects
	 * and pays. If the label matches no branch, the previous mode stays and is tested instead.
	 */
	@Override
	public void onClick(View v) {
		this.optionClicked = true;

		RadioButton selectedRadio = (RadioButton) v;
		String paymentType = selectedRadio.getText().toString();
		selectedOptionLabel = selectedRadio.getText().toString();
		selectPaymentOption(paymentType);
		clearDetails(paymentType);
		setPayButtonText(null);

		// Every mode that selectPaymentOption can set appears in this list, so any recognised
		// option goes straight to startPayment.
		if (rechargeDetails.mode.equalsIgnoreCase("ola")
				|| rechargeDetails.mode.equalsIgnoreCase("wa")
				|| rechargeDetails.mode.equalsIgnoreCase("CASH")
				|| rechargeDetails.mode.equalsIgnoreCase("paytm")
				|| rechargeDetails.mode.equalsIgnoreCase("amazon")
				|| rechargeDetails.mode.equalsIgnoreCase("phonepe")
				|| rechargeDetails.mode.equalsIgnoreCase("mobikwik")
				|| rechargeDetails.mode.equalsIgnoreCase("freecharge")
				|| rechargeDetails.mode.equalsIgnoreCase("jio")
				|| rechargeDetails.mode.equalsIgnoreCase("lazypay")
				|| rechargeDetails.mode.equalsIgnoreCase("tez")
				|| rechargeDetails.mode.equalsIgnoreCase("simpl")
				|| rechargeDetails.mode.equalsIgnoreCase("upi")
				|| rechargeDetails.mode.equalsIgnoreCase("nb")
				|| rechargeDetails.mode.equalsIgnoreCase("dc")
				|| rechargeDetails.mode.equalsIgnoreCase("cc")
				|| rechargeDetails.mode.equalsIgnoreCase("pp")
				|| rechargeDetails.mode.equalsIgnoreCase("CASH")
				&& paymentOption.equalsIgnoreCase("amon")
				&& rechargeDetails.showAmonRadio
				&& rechargeDetails.bankGateway.equalsIgnoreCase("tpsl")) {
			// For these two modes the saved payment state is reset before the launch.
			if (rechargeDetails.mode.equalsIgnoreCase("tez")
					|| rechargeDetails.mode.equalsIgnoreCase("upi")) {
				resetPaymentPrefs();
			}

			startPayment();
		}
	}

	/**
	 * Builds the screen in a fixed order: theme and action bar, content view, radios and
	 * listeners, intent data, the other views, text for a recharge or a top-up, wallet options,
	 * the first selection, then option visibility. The intent must carry extras and a connector,
	 * both used without checks, and a recharge also needs connectionType. The radios are found
	 * before the connector is read, so they exist when selectPaymentOption unchecks them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.setupActivity(this, false);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0.0F);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.rechargepayment);
		AppUtils.setupActionBar(getSupportActionBar(), this, true, "Choose a Payment Option");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		scrollView = (ScrollView) findViewById(R.id.sv);

		firstRadio = (RadioButton) findViewById(R.id.radio0);
		firstRadio.setTypeface(AppUtils.getTypeface(this));

		secondRadio = (RadioButton) findViewById(R.id.radio1);
		secondRadio.setTypeface(AppUtils.getTypeface(this));

		thirdRadio = (RadioButton) findViewById(R.id.radio2);
		thirdRadio.setTypeface(AppUtils.getTypeface(this));

		fourthRadio = (RadioButton) findViewById(R.id.radio3);
		fourthRadio.setTypeface(AppUtils.getTypeface(this));

		walletRadio = (RadioButton) findViewById(R.id.wallet_radio_btn);
		walletRadio.setTypeface(AppUtils.getTypeface(this));

		payuWalletRadio = (RadioButton) findViewById(R.id.payu_wallet);
		payuWalletRadio.setTypeface(AppUtils.getTypeface(this));

		simplRadio = (RadioButton) findViewById(R.id.radio_simpl);
		simplRadio.setTypeface(AppUtils.getTypeface(this));

		tezRadio = (RadioButton) findViewById(R.id.radio_tez);
		tezRadio.setTypeface(AppUtils.getTypeface(this));

		jioRadio = (RadioButton) findViewById(R.id.radio_jio);
		jioRadio.setTypeface(AppUtils.getTypeface(this));

		upiRadio = (RadioButton) findViewById(R.id.radio_upi);
		upiRadio.setTypeface(AppUtils.getTypeface(this));

		freechargeRadio = (RadioButton) findViewById(R.id.radio_free);
		freechargeRadio.setTypeface(AppUtils.getTypeface(this));

		paytmRadio = (RadioButton) findViewById(R.id.radio_paytm);
		paytmRadio.setTypeface(AppUtils.getTypeface(this));

		amazonRadio = (RadioButton) findViewById(R.id.radio_amazonpay);
		amazonRadio.setTypeface(AppUtils.getTypeface(this));

		phonePeRadio = (RadioButton) findViewById(R.id.radio_phonepe);
		phonePeRadio.setTypeface(AppUtils.getTypeface(this));

		mobikwikRadio = (RadioButton) findViewById(R.id.radio_mobi);
		mobikwikRadio.setTypeface(AppUtils.getTypeface(this));

		lazypayRadio = (RadioButton) findViewById(R.id.radio_lazypay);
		lazypayRadio.setTypeface(AppUtils.getTypeface(this));

		amonRadio = (RadioButton) findViewById(R.id.radio_amon);
		amonRadio.setTypeface(AppUtils.getTypeface(this));

		ideaRadio = (RadioButton) findViewById(R.id.radio_idea_money);
		ideaRadio.setTypeface(AppUtils.getTypeface(this));

		payzRadio = (RadioButton) findViewById(R.id.radio_payz);
		payzRadio.setTypeface(AppUtils.getTypeface(this));

		ypayRadio = (RadioButton) findViewById(R.id.radio_ypay);
		ypayRadio.setTypeface(AppUtils.getTypeface(this));

		oxicashRadio = (RadioButton) findViewById(R.id.radio_oxicash);
		oxicashRadio.setTypeface(AppUtils.getTypeface(this));

		// The option radios use this activity as both click and checked-change listener.
		// walletRadio and olaRadio are wired later and only when they are shown, and
		// payuWalletRadio gets no listener here.
		oxicashRadio.setOnClickListener(this);
		ypayRadio.setOnClickListener(this);
		payzRadio.setOnClickListener(this);
		amonRadio.setOnClickListener(this);
		ideaRadio.setOnClickListener(this);
		paytmRadio.setOnClickListener(this);
		phonePeRadio.setOnClickListener(this);
		amazonRadio.setOnClickListener(this);
		mobikwikRadio.setOnClickListener(this);
		lazypayRadio.setOnClickListener(this);
		freechargeRadio.setOnClickListener(this);
		upiRadio.setOnClickListener(this);
		tezRadio.setOnClickListener(this);
		jioRadio.setOnClickListener(this);
		simplRadio.setOnClickListener(this);

		oxicashRadio.setOnCheckedChangeListener(this);
		ypayRadio.setOnCheckedChangeListener(this);
		payzRadio.setOnCheckedChangeListener(this);
		amonRadio.setOnCheckedChangeListener(this);
		ideaRadio.setOnCheckedChangeListener(this);
		paytmRadio.setOnCheckedChangeListener(this);
		phonePeRadio.setOnCheckedChangeListener(this);
		amazonRadio.setOnCheckedChangeListener(this);
		mobikwikRadio.setOnCheckedChangeListener(this);
		lazypayRadio.setOnCheckedChangeListener(this);
		freechargeRadio.setOnCheckedChangeListener(this);
		upiRadio.setOnCheckedChangeListener(this);
		tezRadio.setOnCheckedChangeListener(this);
		jioRadio.setOnCheckedChangeListener(this);
		simplRadio.setOnCheckedChangeListener(this);

		firstRadio.setOnCheckedChangeListener(this);
		secondRadio.setOnCheckedChangeListener(this);
		thirdRadio.setOnCheckedChangeListener(this);
		fourthRadio.setOnCheckedChangeListener(this);

		firstRadio.setOnClickListener(this);
		secondRadio.setOnClickListener(this);
		thirdRadio.setOnClickListener(this);
		fourthRadio.setOnClickListener(this);

		olaRadio = (RadioButton) findViewById(R.id.radio_ola);
		olaRadio.setTypeface(AppUtils.getTypeface(this));

		partialWalletBox = (CheckBox) findViewById(R.id.partial_wallet);
		partialWalletBox.setTypeface(AppUtils.getTypeface(this));

		partialWalletLabel = (TextView) findViewById(R.id.partial_wallet_label);
		partialWalletLabel.setTypeface(AppUtils.getTypeface(this));

		// Every toggle of the partial-wallet box, in either direction, starts a new
		// WalletBalanceTask through fetchWalletBalance.
		partialWalletBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						fetchWalletBalance(isChecked);
					}
				});

		Intent intent = getIntent();
		extras = getIntent().getExtras();
		payuConfig = (PayuConfig) extras.getParcelable("payuConfig");
		// Falls back to a new PayuConfig when the extra is absent; extras itself must be non-null
		// for the line above.
		payuConfig = payuConfig != null ? payuConfig : new PayuConfig();

		number = intent.getStringExtra("number");
		amount = intent.getStringExtra("value");
		operatorCode = intent.getStringExtra("opcode");
		rechargeType = intent.getStringExtra("type");

		accountType = intent.getStringExtra("atype");
		packId = intent.getStringExtra("pack_id");
		rechargeFlag = intent.getStringExtra("connectionType");

		// Defaults to 1 when the extra is missing, unlike the field's initial value of 0.
		flowMode = intent.getIntExtra("letitgothrough", 1);

		addToWallet = intent.getBooleanExtra("add_recharge_points", false);

		rechargeDetails = (PaymentConnector) intent
				.getSerializableExtra("connector");

		// The connector's amount replaces the value extra, so rechargeDetails is the source of
		// every amount shown on this screen.
		amount = rechargeDetails.amount;

		// A missing or empty txnId marks the payment as started and shows error 1. Because
		// paymentStarted is now true, the first onResume finishes the screen.
		if (rechargeDetails.txnId == null || rechargeDetails.txnId.length() == 0) {
			this.paymentStarted = true;
			showErrorDialog(1);
		}

		// olaRadio is wired to the listeners only when the connector enables it; otherwise it is
		// hidden.
		if (!rechargeDetails.showOlaRadio) {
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

		termsCheckBox = (CheckBox) findViewById(R.id.termsandcond);

		termsTextView = (TextView) findViewById(R.id.termsandcondtextview);
		AppUtils.applyFont(termsTextView, this, false);

		detailContainer = (LinearLayout) findViewById(R.id.detailcontainer);

		paymentLabel = (TextView) findViewById(R.id.make_payment_label);
		rechargeText = (TextView) findViewById(R.id.textView1);
		carrierText = (TextView) findViewById(R.id.textView2);
		cashbackText = (TextView) findViewById(R.id.textView3);
		olaCouponMessage = (TextView) findViewById(R.id.ola_couponcode_message);
		upiVpaLayout = (LinearLayout) findViewById(R.id.upi_vpa_layout);
		upiVpaEdit = (EditText) findViewById(R.id.upi_vpa);
		upiVpaLabel = (TextView) findViewById(R.id.upi_vpa_label);

		AppUtils.applyFont(paymentLabel, this, true);
		AppUtils.applyFont(rechargeText, this, false);
		AppUtils.applyFont(carrierText, this, false);
		AppUtils.applyFont(cashbackText, this, false);
		AppUtils.applyFont(olaCouponMessage, this, false);
		AppUtils.applyFont(upiVpaEdit, this, false);
		AppUtils.applyFont(upiVpaLabel, this, false);

		payButton = (Button) findViewById(R.id.payment);

		payButton.setTypeface(AppUtils.getTypeface(this));

		// Header Related

		headerContainer = (LinearLayout) findViewById(R.id.payment_header_container);
		otherChargesText = (TextView) findViewById(R.id.other_charges);
		otherChargesText.setTypeface(AppUtils.getTypeface(this));

		// Other charges appear only when positive, formatted through the payment_other_charges
		// string.
		if (rechargeDetails.otherCharges > 0) {

			otherChargesText.setVisibility(View.VISIBLE);
			otherChargesText
					.setText(getResources()
							.getString(
									R.string.payment_other_charges,
									String.valueOf(rechargeDetails.otherCharges)));
		}

		amountText = (TextView) findViewById(R.id.payment_amount);
		amountText.setTypeface(AppUtils.getTypeface(this));
		amountText.setText(getResources().getString(R.string.payment_amount,
				rechargeDetails.amount));

		headerAmountText = (TextView) findViewById(R.id.payment_header_amount);
		headerAmountText.setTypeface(AppUtils.getTypeface(this));
		headerAmountText.setText("\u20B9 " + rechargeDetails.headerAmount);

		headerLogo = (ImageView) findViewById(R.id.payment_header_logo);
		// The logo path is the string returned for the key operator_assets_path, followed by
		// operatorCode and .png; a prefix P and code 12 give P12.png. That path then goes through
		// u with headerLogo as the target.
		String assetPath = com.google.firebase.remoteconfig.FirebaseRemoteConfig.a().a(
				"operator_assets_path")
				+ operatorCode + ".png";
		Picasso.with(this).load(assetPath)
				.into(headerLogo);

		headerText = (TextView) findViewById(R.id.payment_header_text);
		headerText.setTypeface(AppUtils.getTypeface(this));

		errorText = (TextView) findViewById(R.id.payment_error_message);
		errorText.setTypeface(AppUtils.getTypeface(this));

		couponButton = (Button) findViewById(R.id.couponquestion);
		couponButton.setTypeface(AppUtils.getTypeface(this));

		payButton.setTypeface(AppUtils.getTypeface(this));
		// Stores Pay ₹ plus the amount as the button label. The mode checked at this point is the
		// incoming one, before the first selection further down.
		setPayButtonText("Pay \u20B9" + rechargeDetails.amount);

		applyCouponButton = (Button) findViewById(R.id.cbutton1);
		applyCouponButton.setTypeface(AppUtils.getTypeface(this));

		couponContainer = (LinearLayout) findViewById(R.id.couponcontainer);
		couponEditText = (EditText) findViewById(R.id.ceditText1);
		couponEditText.setTypeface(AppUtils.getTypeface(this));

		PlanhoundApplication application = (PlanhoundApplication) getApplication();
		application.getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);

		trackCheckoutScreen();

		// Recharge flow. productInfo becomes Recharge for the PayU params, and connectionType must
		// be present: true gives Recharging, any other value gives a bill-payment verb. The
		// cashback line uses couponAllowed as its showCouponArea flag.
		if (!addToWallet) {

			AppConfig.productInfo = "Recharge";

			rechargeVerb = rechargeFlag.equalsIgnoreCase("true") ? "Recharging "
					: "Bill payment of ";

			carrierText.setText(rechargeVerb + rechargeDetails.carrier + " "
					+ rechargeDetails.operatorName);
			rechargeText.setText(rechargeDetails.number + " for \u20B9 "
					+ rechargeDetails.amount);

			showCashbackMessage(rechargeDetails.cashbackAmount,
					rechargeDetails.amount, rechargeDetails.couponAllowed,
					false);

			termsTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getApplicationContext(),
							InfoActivity.class);
					intent.putExtra("title", "Terms and Conditions");
					intent.putExtra("uri",
							AppConfig.baseUrl + "/blog/index.php/terms_of_use.html");
					startActivity(intent);
				}
			});

			// The coupon entry is offered only when couponAllowed is true. Its button reveals the
			// input, and the apply button sends txnId, the typed code and the saved token to
			// CouponApplyTask, but only while the network is up.
			if (rechargeDetails.couponAllowed) {

				couponButton.setVisibility(View.VISIBLE);
				couponButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						couponButton.setVisibility(View.GONE);
						couponContainer.setVisibility(View.VISIBLE);
					}
				});

				applyCouponButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (couponEditText.hasFocus()) {
							couponEditText.clearFocus();
						}
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						CouponApplyTask couponTask = new CouponApplyTask(
								RechargePaymentActivity.this);
						if (AppUtils
								.isNetworkAvailable(getApplicationContext())) {
							couponTask.execute(new String[] {
									rechargeDetails.txnId,
									couponEditText.getText().toString(),
									prefs.getString("token", "") });
						}

						// The keyboard is hidden whether or not the coupon task started.
						if (inputManager != null) {
							inputManager.hideSoftInputFromWindow(
									couponEditText.getWindowToken(), 0);
						}
					}
				});
			}

			// The header reuses the carrier line built above, followed by the number.
			String headerString = carrierText.getText().toString() + " "
					+ rechargeDetails.number;
			headerText.setText(headerString);
		} else {
			// Top-up flow: the recharge header, terms and coupon button are hidden, and
			// productInfo becomes WALLET. startPayment still checks termsCheckBox even though it
			// is hidden here, so the box's state from the layout decides whether a top-up can
			// proceed.
			headerContainer.setVisibility(View.GONE);

			AppConfig.productInfo = "WALLET";

			cashbackText.setText("Adding " + rechargeDetails.amount
					+ " recharge points to your account.");
			cashbackText.setVisibility(View.VISIBLE);
			termsTextView.setVisibility(View.GONE);
			termsCheckBox.setVisibility(View.GONE);
			couponButton.setVisibility(View.GONE);
		}

		// Wallet balance runs first, then the wallet option. The first hides walletRadio and the
		// second shows it, so when both flags are set the radio ends up visible.
		if (rechargeDetails.hasWalletBalance) {
			showWalletBalance();
		}

		if (rechargeDetails.showWalletOption) {
			showWalletOption();
		}

		// Preselect the first option when no payment mode was passed in
		if (rechargeDetails.mode.equals("")) {
			// With no mode given, the first radio's label picks the option, and the detail area is
			// cleared just as a tap would clear it.
			String paymentType = firstRadio.getText().toString();
			selectPaymentOption(paymentType);
			clearDetails(paymentType);
		} else {
			// A given mode string such as cc or nb matches the short-code tests in
			// selectPaymentOption. setPayButtonText already ran with the incoming mode, so the
			// button text is not refreshed for the mode chosen here.
			selectPaymentOption(rechargeDetails.mode);
		}

		// The pay button calls startPayment directly with the current mode, without running
		// selectPaymentOption again.
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPayment();
			}
		});

		// Runs last and only makes radios visible, so it cannot undo any hiding done above, such
		// as walletRadio in showWalletBalance.
		showAvailableOptions();
	}

	/**
	 * Every menu item, the action bar's home item included, leaves or restarts this screen the
	 * same way onBackPressed does, but without the contactTask check.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (restartOnBack) {
			restartOnBack = false;
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);

		} else {
			super.finish();
			finish();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs after onActivityResult when returning from a payment screen. A true paymentStarted finishes the screen; a pending
	 * AppConfig.closeRequested is cleared and also finishes it. Because of the paymentStarted
	 * check, any launch path that does not clear the flag never brings the user back to this
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (paymentStarted) {
			finish();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		}

		if (AppConfig.closeRequested) {
			AppConfig.closeRequested = false;
			finish();
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
