/*
 * Lets the user pay by card, with either a new card typed into the form or a saved card plus its
 * CVV. The chosen card's details are written into the shared paymentParams, turned into post data
 * and handed to PaymentsActivity, whose result for request code 100 is passed back to the caller
 * before this screen closes. At start it sends a details request through the payment SDK, and its
 * responses arrive in the a(), b() and c() overrides, which fill or hide the saved-card list. When
 * the connector requires an unverified OTP, the card form stays hidden until RequestOtpTask and
 * VerifyOtpTask succeed against the app's own server. The storedCardMode flag decides whether the
 * main pay button reads the form or keeps the saved-card values already written into
 * paymentParams.
 */
package com.lorlarel.planhound.payuui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.payu.india.b.d;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.InfoActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.model.PaymentConnector;
import com.lorlarel.planhound.recharge.PaymentsActivity;
import com.lorlarel.planhound.recharge.RechargePaymentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * The a(), b() and c() overrides are how the SDK tasks started here (in onCreate, b() and
 * deleteCard) report back on the main thread.
 */
public class PayUCreditDebitCardActivity extends AppCompatActivity implements View.OnClickListener, com.payu.india.b.a_2, com.payu.india.b.b_2, d{
	private EditText cardNumberField;
	private EditText nameOnCardField;
	private EditText cvvField;
	private EditText expiryField;
	private EditText otpPhoneNumber;
	private EditText otpCode;

	private TextView cardTitle1;
	private TextView cardTitle2;
	private TextView cardTitle3;
	private TextView cardToggle;
	private TextView addCard;
	private TextView tncLabel;
	private TextView tncLink;

	private LinearLayout addCardLayout;
	private LinearLayout cardsContainer;
	private LinearLayout otpContainer;
	private LinearLayout otpInitiateContainer;
	private LinearLayout otpConfirmContainer;
	private LinearLayout tncContainer;

	private CheckBox saveCardCheckBox;
	private CheckBox tncCheckBox;
	private Button makePaymentButton;
	private Button otpInitiateButton;
	private Button otpConfirmButton;

	private ListView cardListView;
	/**
	 * Holds the same list as the adapter, so a row index from the adapter also picks the right
	 * card in CardViewHolder.onClick.
	 */
	private ArrayList<StoredCard> storedCards;
	private CardListAdapter cardAdapter;

	/**
	 * Used only by the card-number watcher; the adapter keeps its own helper.
	 */
	private com.payu.india.c.c cardTypeHelper;

	/**
	 * Set true by typing in a saved card's CVV and false by typing in the card-number field; while
	 * true, the pay button skips reading the form and uses the values fillPaymentParams wrote.
	 */
	private boolean storedCardMode = false;

	/**
	 * Comes from the "payment_params" extra and is changed in place by every payment path, so
	 * whichever path ran last decides what is sent.
	 */
	private PaymentParams paymentParams;
	private PayuConfig payuConfig;
	/**
	 * Cleared before each payment build; onCreate, b() and deleteCard use locals of the same name
	 * instead.
	 */
	private PostData postData;
	private PayuResponse payuResponse;
	/**
	 * Supplies the hash for each SDK request and the OTP flags read by showOtpForm.
	 */
	private PaymentConnector connector;

	/**
	 * These five are read from the form only at pay time, and only in new-card mode.
	 */
	private String cardNumber;
	private String cardName;
	private String expiryMonth;
	private String expiryYear;
	private String cvv;

	private Bundle extras;

	private SharedPreferences preferences;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		AppUtils.setupActivity(this, false);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0.0F);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		AppUtils.setupActionBar(getSupportActionBar(), this, true, "Credit/Debit Card");

		// Preferences supply the "token" for OTP requests and the "mobile_number" that pre-fills
		// the phone field.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		makePaymentButton = (Button)findViewById(R.id.button_card_make_payment);
		makePaymentButton.setOnClickListener(this);

		nameOnCardField = (EditText)findViewById(R.id.edit_text_name_on_card);
		cardNumberField = (EditText)findViewById(R.id.edit_text_card_number);
		cvvField = (EditText)findViewById(R.id.edit_text_card_cvv);
		expiryField = (EditText)findViewById(R.id.edit_text_expiry_month);
		saveCardCheckBox = (CheckBox)findViewById(R.id.check_box_save_card);
		cardListView = (ListView)findViewById(R.id.list_view_user_card);
		addCardLayout = (LinearLayout)findViewById(R.id.add_card_layout);
		cardsContainer = (LinearLayout)findViewById(R.id.cards_container);
		otpContainer = (LinearLayout)findViewById(R.id.otp_container);
		otpInitiateContainer = (LinearLayout)findViewById(R.id.otp_initiate_container);
		otpConfirmContainer = (LinearLayout)findViewById(R.id.otp_confirm_container);
		otpPhoneNumber = (EditText)findViewById(R.id.otp_phone_number);
		otpCode = (EditText)findViewById(R.id.otp_code);
		otpInitiateButton = (Button)findViewById(R.id.otp_initiate_button);
		otpInitiateButton.setOnClickListener(this);
		otpConfirmButton = (Button)findViewById(R.id.otp_confirm_button);
		otpConfirmButton.setOnClickListener(this);

		// Once the phone number, with spaces removed, is at least ten characters long, the
		// keyboard is hidden and focus moves to the OTP button, e.g. "98765 43210" gives
		// "9876543210", which is ten characters.
		otpPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				String phoneNumber = s.toString().trim().replaceAll(" ", "");

				if (AppUtils.isNotEmpty(phoneNumber) && phoneNumber.length() > 9) {
					inputMethodManager.hideSoftInputFromWindow(otpPhoneNumber.getWindowToken(), 0);
					otpInitiateButton.requestFocus();
				}
			}
		});

		// The intent must carry "payment_params" and a "connector" extra, because both are read
		// below without a null check; only the config falls back to a fresh PayuConfig.
		extras = getIntent().getExtras();
		paymentParams = extras.getParcelable("payment_params");
		payuConfig = extras.getParcelable("payuConfig");
		connector = (PaymentConnector) getIntent().getSerializableExtra("connector");
		payuConfig = (payuConfig != null) ? payuConfig : new PayuConfig();

		// Builds the "payment_related_details_for_mobile_sdk" request, using L() when present and
		// "default" otherwise, and the connector's paymentDetailsHash.
		MerchantWebService merchantWebService = new MerchantWebService();
		merchantWebService.b(paymentParams.a());
		merchantWebService.a("payment_related_details_for_mobile_sdk");
		merchantWebService.d(paymentParams.L() == null ? "default" : paymentParams.L());
		merchantWebService.c(connector.paymentDetailsHash);
		com.payu.india.d.a_2 postParser = new com.payu.india.d.a_2(merchantWebService);
		PostData postData = postParser.c();

		// The request is sent only when b() of the built post data is 0; otherwise nothing is sent
		// and the list stays as the extras left it.
		if(postData.b() == 0){
			// The greedy ".*key=" drops the text up to the last "key=" and keeps what follows,
			// e.g. "a=1&key=k&b=2" becomes "key=k&b=2".
			String hash = (postData.a().replaceFirst(".*key=","key="));
			payuConfig.a(hash);
			new com.payu.india.e.b_2(this).execute(new PayuConfig[]{payuConfig});
		}

		// Cards passed in the "store_card" extra are listed at once, before any server reply can
		// replace them.
		if (extras != null && extras.getParcelableArrayList("store_card") != null) {

			storedCards = new ArrayList<>();
			storedCards = extras.getParcelableArrayList("store_card");
			cardAdapter = new CardListAdapter(this, storedCards);
			cardListView.setAdapter(cardAdapter);
		}

		// The three titles and the button label are copied from static views on
		// RechargePaymentActivity, so that screen must have filled them before this one starts.
		cardTitle1 = (TextView)findViewById(R.id.card_title1);
		cardTitle1.setText(RechargePaymentActivity.carrierText.getText());
		cardTitle2 = (TextView)findViewById(R.id.card_title2);
		cardTitle2.setText(RechargePaymentActivity.rechargeText.getText());
		cardTitle3 = (TextView)findViewById(R.id.card_title3);
		cardTitle3.setText(RechargePaymentActivity.cashbackText.getText());
		cardToggle = (TextView)findViewById(R.id.card_toggle);
		cardToggle.setOnClickListener(this);
		addCard = (TextView)findViewById(R.id.add_card);
		addCard.setOnClickListener(this);

		makePaymentButton.setText(RechargePaymentActivity.payButtonLabel);

		// The save-card box is offered only when L() is not null.
		if (paymentParams.L() == null) {
			saveCardCheckBox.setVisibility(View.GONE);
		} else {
			saveCardCheckBox.setVisibility(View.VISIBLE);
		}

		cardTypeHelper = new com.payu.india.c.c();
		// The watcher caches cardType and cardIcon, so the type is looked up once, when the text
		// first grows past five characters, and both are reset when it falls back to five or
		// fewer.
		cardNumberField.addTextChangedListener(new TextWatcher() {

			String cardType;
			Drawable cardIcon;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 5) {

					if (cardType == null) {
						// Detection sees digits only, e.g. "4111 1" is checked as "41111".
						cardType = cardTypeHelper.c(s.toString().replaceAll("\\s+", ""));
					}

					if (cardType != null && cardType.length() > 1) {

						if (cardIcon == null) {
							cardIcon = getCardIcon(cardType);

							// The "SMAE" type hides both expiry and CVV, and any other detected
							// type shows them again; the pay path then sends an empty expiry.
							if ((cardType.contentEquals("SMAE"))){
								expiryField.setVisibility(View.GONE);
								cvvField.setVisibility(View.GONE);
							} else {
								expiryField.setVisibility(View.VISIBLE);
								cvvField.setVisibility(View.VISIBLE);
							}
						}

					}
				} else {
					cardType = null;
					cardIcon = null;
				}
				// Runs on every change, so the icon disappears as soon as the cache is reset.
				cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, cardIcon, null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				storedCardMode = false;

				// When the length reaches a multiple of five and the last character is a digit, a
				// space goes in before that digit: "12345" becomes "1234 5" and "1234 5678 90123"
				// becomes "1234 5678 9012 3". Once four groups exist the split yields four parts,
				// so no more spaces are added. The insert fires this watcher again, but the new
				// length is one past a multiple of five, so it stops there.
				if (s.length() > 0 && (s.length() % 5) == 0) {
					final char c = s.charAt(s.length() - 1);
					if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(' ')).length <= 3) {
						s.insert(s.length() - 1, String.valueOf(' '));
					}
				}
			}
		});

		expiryField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same scheme for the expiry: a third character that is a digit gets a '/' before
				// it, so "123" becomes "12/3". The re-entered watcher then sees length 4 and does
				// nothing.
				if (s.length() > 0 && (s.length() % 3) == 0) {
					final char c = s.charAt(s.length() - 1);
					if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf('/')).length <= 3) {
						s.insert(s.length() - 1, String.valueOf('/'));
					}
				}
				// A complete "MM/YY" moves focus to the CVV field.
				if (s.length() == 5) {
					cvvField.requestFocus();
				}
			}
		});

		// Collapses the selection mark and the CVV panel on every other visible row.
		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (storedCards != null) {
					for (int i = 0; i < parent.getChildCount(); i++) {
						// Children are only the visible rows, so the clicked index is offset by
						// the first visible position; with rows 3 onward on screen, a click on
						// position 5 skips child 2.
						if (i == position - parent.getFirstVisiblePosition()) continue;
						View v = parent.getChildAt(i);
						ImageView selectedCardImage = (ImageView) v.findViewById(R.id.selected_card);
						LinearLayout cvvPaynowLayout = (LinearLayout) v.findViewById(R.id.linear_layout_cvv_paynow);
						selectedCardImage.setVisibility(View.GONE);
						cvvPaynowLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		tncContainer = (LinearLayout)findViewById(R.id.tnc_container);
		tncLabel = (TextView)findViewById(R.id.tnc_label);
		tncLink = (TextView)findViewById(R.id.tnc_link);
		tncCheckBox = (CheckBox)findViewById(R.id.tnc_checkbox);
		tncLink.setOnClickListener(this);

		nameOnCardField.setTypeface(AppUtils.getTypeface(this));
		cardNumberField.setTypeface(AppUtils.getTypeface(this));
		cvvField.setTypeface(AppUtils.getTypeface(this));
		expiryField.setTypeface(AppUtils.getTypeface(this));
		cardTitle1.setTypeface(AppUtils.getTypeface(this));
		cardTitle2.setTypeface(AppUtils.getTypeface(this));
		cardTitle3.setTypeface(AppUtils.getTypeface(this));
		cardToggle.setTypeface(AppUtils.getTypeface(this));
		addCard.setTypeface(AppUtils.getTypeface(this));
		saveCardCheckBox.setTypeface(AppUtils.getTypeface(this));
		makePaymentButton.setTypeface(AppUtils.getTypeface(this));
		tncLabel.setTypeface(AppUtils.getTypeface(this));
		tncLink.setTypeface(AppUtils.getTypeface(this));
		otpPhoneNumber.setTypeface(AppUtils.getTypeface(this));
		otpInitiateButton.setTypeface(AppUtils.getTypeface(this));
		otpCode.setTypeface(AppUtils.getTypeface(this));
		otpConfirmButton.setTypeface(AppUtils.getTypeface(this));

		// Runs last, once every view it hides or fills has been looked up.
		showOtpForm();
	}

	/**
	 * Maps a detected card type to its icon through an index, first the type to 0..9 and then the
	 * index to a drawable. "MAES" and "SMAE" share the maestro icon. An unknown type keeps index
	 * -1 and returns null, so no icon is shown.
	 */
	private Drawable getCardIcon(String cardType) {

		Drawable cardIcon = null;

		// Below Lollipop the one-argument getDrawable is used; from Lollipop on, the overload
		// taking a theme is called with null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			int drawable = -1;

			switch (cardType) {

				case "VISA":
					drawable = 0;
					break;

				case "LASER":
					drawable = 1;
					break;

				case "DISCOVER":
					drawable = 2;
					break;

				case "MAES":
					drawable = 3;
					break;

				case "MAST":
					drawable = 4;
					break;

				case "AMEX":
					drawable = 5;
					break;

				case "DINR":
					drawable = 6;
					break;

				case "JCB":
					drawable = 7;
					break;

				case "SMAE":
					drawable = 8;
					break;

				case "RUPAY":
					drawable = 9;
					break;
			}

			switch (drawable) {

				case 0:
					cardIcon = getResources().getDrawable(R.drawable.visa);
					break;

				case 1:
					cardIcon = getResources().getDrawable(R.drawable.laser);
					break;

				case 2:
					cardIcon = getResources().getDrawable(R.drawable.discover);
					break;

				case 3:
					cardIcon = getResources().getDrawable(R.drawable.maestro);
					break;

				case 4:
					cardIcon = getResources().getDrawable(R.drawable.master);
					break;

				case 5:
					cardIcon = getResources().getDrawable(R.drawable.amex);
					break;

				case 6:
					cardIcon = getResources().getDrawable(R.drawable.diner);
					break;

				case 7:
					cardIcon = getResources().getDrawable(R.drawable.jcb);
					break;

				case 8:
					cardIcon = getResources().getDrawable(R.drawable.maestro);
					break;

				case 9:
					cardIcon = getResources().getDrawable(R.drawable.rupay);
					break;

			}
		} else {

			int drawable = -1;

			switch (cardType) {

				case "VISA":
					drawable = 0;
					break;

				case "LASER":
					drawable = 1;
					break;

				case "DISCOVER":
					drawable = 2;
					break;

				case "MAES":
					drawable = 3;
					break;

				case "MAST":
					drawable = 4;
					break;

				case "AMEX":
					drawable = 5;
					break;

				case "DINR":
					drawable = 6;
					break;

				case "JCB":
					drawable = 7;
					break;

				case "SMAE":
					drawable = 8;
					break;

				case "RUPAY":
					drawable = 9;
					break;
			}


			switch (drawable) {

				case 0:
					cardIcon = getResources().getDrawable(R.drawable.visa, null);
					break;

				case 1:
					cardIcon = getResources().getDrawable(R.drawable.laser, null);
					break;

				case 2:
					cardIcon = getResources().getDrawable(R.drawable.discover, null);
					break;

				case 3:
					cardIcon = getResources().getDrawable(R.drawable.maestro, null);
					break;

				case 4:
					cardIcon = getResources().getDrawable(R.drawable.master, null);
					break;

				case 5:
					cardIcon = getResources().getDrawable(R.drawable.amex, null);
					break;

				case 6:
					cardIcon = getResources().getDrawable(R.drawable.diner, null);
					break;

				case 7:
					cardIcon = getResources().getDrawable(R.drawable.jcb, null);
					break;

				case 8:
					cardIcon = getResources().getDrawable(R.drawable.maestro, null);
					break;

				case 9:
					cardIcon = getResources().getDrawable(R.drawable.rupay, null);
					break;

			}
		}

		return cardIcon;
	}

	private void openTermsAndConditions(){
		// Opens the terms page on the app's own base URL inside InfoActivity.
		Intent information_intent = new Intent(getApplicationContext(), InfoActivity.class);
		information_intent.putExtra("title", "Terms and Conditions");
		information_intent.putExtra("uri", AppConfig.baseUrl + "/blog/index.php/terms_of_use.html");
		startActivity(information_intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}

	/**
	 * Shows or hides the toggle link and the saved-card list together.
	 */
	private void setCardsVisible(View view, boolean show) {

		if (show) {
			cardToggle.setVisibility(View.VISIBLE);
			cardListView.setVisibility(View.VISIBLE);
		} else {
			cardToggle.setVisibility(View.GONE);
			cardListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when l() holds and d().b() is 0. If e() is true it replaces storedCards and shows
	 * the saved-card list with the add-card link; otherwise it hides the link and opens the
	 * add-card form.
	 */
	@Override
	public void a(PayuResponse payuResponse) {
		this.payuResponse = payuResponse;

		if (payuResponse.l()) {
			if (payuResponse.d().b() == 0) {
				if (payuResponse.e()) {
					// The list is taken from the "store_card" entry of the map that a() builds
					// from the response's a().
					storedCards = (ArrayList<StoredCard>) new com.payu.india.c.c().a(this, this.payuResponse.a()).get("store_card");
					cardAdapter = new CardListAdapter(this, this.storedCards);
					cardListView.setAdapter(cardAdapter);
					setCardsVisible(cardToggle, true);
					addCard.setVisibility(View.VISIBLE);
				}
				else {
					addCard.setVisibility(View.GONE);
					addCardLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void b(PayuResponse payuResponse) {

		if (payuResponse.l()) {
			Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();
		}

		if (payuResponse.d().b() == 0){
			MerchantWebService merchantWebService = new MerchantWebService();
			merchantWebService.b(paymentParams.a());
			merchantWebService.a("get_user_cards");
			merchantWebService.d(paymentParams.L() == null? "default": paymentParams.L());
			merchantWebService.c(connector.storedCardsHash);
			com.payu.india.d.a_2 postParser = new com.payu.india.d.a_2(merchantWebService);
			PostData postData = postParser.c();

			if (postData.b() == 0) {
				// The config is given the new post data before the task is started; if b() of the
				// post data is not 0, the request is not sent and its a() text is shown instead.
				payuConfig.a(postData.a());
				payuConfig.a(payuConfig.b());
				new com.payu.india.e.c(this).execute(new PayuConfig[]{payuConfig});
			} else {
				Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void c(PayuResponse payuResponse) {
		// The message is shown first. When e() holds, the list is rebuilt from a(); otherwise the
		// saved-card UI is hidden and the add-card form opened, so a list whose last card was
		// deleted turns into the empty form.
		Toast.makeText(this, payuResponse.d().a(), Toast.LENGTH_LONG).show();
		if(payuResponse.e()){
			cardAdapter = null;
			storedCards = payuResponse.a();
			cardAdapter = new CardListAdapter(this, storedCards);
			cardListView.setAdapter(cardAdapter);
		} else {
			cardToggle.setVisibility(View.GONE);
			cardListView.setVisibility(View.GONE);
			addCard.setVisibility(View.GONE);
			addCardLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both payment launches use request code 100, so their result, cancelled or not, is passed
		// straight to the caller and this screen closes; other codes are ignored.
		if (requestCode == 100) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The slide-out animation is set after the default back handling has begun closing the
		// screen.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		finish();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.otp_initiate_button) {
			// The button is renamed before the request, so later taps read as a resend.
			otpInitiateButton.setText("RESEND OTP");
			preferences.getString("email", "");
			String phoneNumber = otpPhoneNumber.getText().toString();
			// The raw text is passed on; the task removes spaces and trims it.
			new RequestOtpTask().execute(new String[]{phoneNumber});
		} else if (v.getId() == R.id.otp_confirm_button) {
			inputMethodManager.hideSoftInputFromWindow(otpCode.getWindowToken(), 0);
			String phoneNumber = otpPhoneNumber.getText().toString();
			String userOtpVerification = otpCode.getText().toString();
			// The phone number and code go as a two-element array, read as params[0] and params[1]
			// by verifyOtp.
			new VerifyOtpTask().execute(new String[]{phoneNumber, userOtpVerification});
		} else if (v.getId() == R.id.tnc_link) {
			openTermsAndConditions();
		} else if (v.getId() == R.id.card_toggle) {
			// This link only switches from the form to the list; if the list is already showing,
			// nothing changes.
			if (cardListView.getVisibility() == View.GONE) {
				addCardLayout.setVisibility(View.GONE);
				cardListView.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.add_card) {
			// This link flips between the form and the list each time it is tapped.
			if (addCardLayout.getVisibility() == View.GONE) {
				addCardLayout.setVisibility(View.VISIBLE);
				cardListView.setVisibility(View.GONE);
			} else {
				addCardLayout.setVisibility(View.GONE);
				cardListView.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.button_card_make_payment) {

			// No payment starts until the terms box is ticked.
			if(!tncCheckBox.isChecked()){
				Toast.makeText(getApplicationContext(), "Please check the terms and conditions before payment", Toast.LENGTH_LONG).show();
			} else {
				if (!storedCardMode) {
					// Both save flags are set to 1 when the box is ticked and to 0 when it is not;
					// a saved-card payment leaves them as they were.
					if (saveCardCheckBox.isChecked()) {
						paymentParams.a(1);
						paymentParams.b(1);
					} else {
						paymentParams.a(0);
						paymentParams.b(0);
					}
				}

				postData = null;

				if (!storedCardMode) {

					// A shown expiry shorter than "MM/YY" is refused. The month is the text before
					// '/', and the year is "20" plus the text after it, so "12/34" gives "12" and
					// "2034". A card type that hides the field sends no expiry.
					if(expiryField.getVisibility() == View.VISIBLE && (expiryField.getText().toString().length() < 5 || expiryField.getText().toString().split("/").length < 2)){
						Toast.makeText(this, "Please enter the Expiry month and year in MM/YY format", Toast.LENGTH_LONG).show();
						return;
					}

					// Spaces added by the formatter are removed, e.g. "4111 1111" gives
					// "41111111".
					cardNumber = String.valueOf(cardNumberField.getText()).replaceAll("\\s+","");
					cardName = nameOnCardField.getText().toString();
					if (expiryField.getVisibility() == View.VISIBLE) {
						expiryMonth = expiryField.getText().toString().split("/")[0];
						expiryYear = "20" + expiryField.getText().toString().split("/")[1];
					} else {
						expiryMonth = "";
						expiryYear = "";
					}
					cvv = cvvField.getText().toString();

					paymentParams.q(cardNumber);
					// The name on the card is written through both v() and u().
					paymentParams.v(cardName);
					paymentParams.u(cardName);
					paymentParams.s(expiryMonth);
					paymentParams.t(expiryYear);
					paymentParams.r(cvv);
				}

				// a() is called with this screen before the "CC" post data is built. If b() is 0,
				// the data goes into the config and PaymentsActivity opens with request code 100
				// and "store_one_click_hash" set to 1; otherwise a() is shown. Any exception on
				// the way ends in the generic retry message.
				try {
					com.payu.india.c.a_2.a(this);
					postData = new com.payu.india.d.b_2(paymentParams, "CC").c();
					if (postData.b() == 0) {
						payuConfig.a(postData.a());
						Intent intent = new Intent(this, PaymentsActivity.class);
						intent.putExtra("payuConfig", payuConfig);
						intent.putExtra("store_one_click_hash", 1);
						startActivityForResult(intent, 100);
					} else {
						Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "Unable to start the payment, please try again", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow reports RESULT_CANCELED, so the caller sees no payment.
				setResult(RESULT_CANCELED);
				super.finish();
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * Binds the StoredCard list to rows of R.layout.user_card_item and reuses each row's
	 * CardViewHolder through the view tag.
	 */
	public class CardListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<StoredCard> cards;
		private com.payu.india.c.c cardTypeHelper;

		public CardListAdapter(Context context, ArrayList<StoredCard> cards) {
			this.context = context;
			this.cards = cards;
			cardTypeHelper = new com.payu.india.c.c();
		}

		@Override
		public int getCount() {
			// A null list shows as an empty list.
			return (cards != null) ? cards.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (cards != null) ? cards.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CardViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.user_card_item, null);
				holder = new CardViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CardViewHolder) convertView.getTag();
			}
			// The holder's position is refreshed on every bind, so the listeners on a recycled row
			// act on the card that row now shows.
			holder.setPosition(position);
			bindCardView(holder, position);
			return convertView;
		}

		/**
		 * Picks the icon from the type detected for the card's g() value; any type not listed,
		 * "RUPAY" included, gets the generic card icon. The row then shows the card's f() and b()
		 * values.
		 */
		private void bindCardView(CardViewHolder holder, int position) {

			switch (cardTypeHelper.c(cards.get(position).g())) {

				case "VISA":
					holder.cardIcon.setImageResource(R.drawable.visa);
					break;

				case "LASER":
					holder.cardIcon.setImageResource(R.drawable.laser);
					break;

				case "DISCOVER":
					holder.cardIcon.setImageResource(R.drawable.discover);
					break;

				case "MAES":
					holder.cardIcon.setImageResource(R.drawable.maestro);
					break;

				case "MAST":
					holder.cardIcon.setImageResource(R.drawable.master);
					break;

				case "AMEX":
					holder.cardIcon.setImageResource(R.drawable.amex);
					break;

				case "DINR":
					holder.cardIcon.setImageResource(R.drawable.diner);
					break;

				case "JCB":
					holder.cardIcon.setImageResource(R.drawable.jcb);
					break;

				case "SMAE":
					holder.cardIcon.setImageResource(R.drawable.maestro);
					break;

				default:
					holder.cardIcon.setImageResource(R.drawable.card);
					break;

			}

			holder.cardNumberText.setText(cards.get(position).f());
			holder.cardNameText.setText(cards.get(position).b());
		}

		/**
		 * One holder per inflated row. Its listeners are attached once, in the constructor, and
		 * always read the current position field instead of a copied index.
		 */
		class CardViewHolder implements View.OnClickListener {

			int position;
			ImageView cardIcon;
			ImageView selectedIcon;
			TextView cardNumberText;
			ImageView trashIcon;
			TextView cardNameText;
			LinearLayout rowLayout;
			LinearLayout cvvLayout;
			Button payNowButton;
			EditText cvvEditText;

			public CardViewHolder(View v) {

				cardIcon = (ImageView) v.findViewById(R.id.image_view_card_icon);
				selectedIcon = (ImageView) v.findViewById(R.id.selected_card);
				cardNumberText = (TextView) v.findViewById(R.id.text_view_card_number);
				trashIcon = (ImageView) v.findViewById(R.id.image_view_card_trash);
				cardNameText = (TextView) v.findViewById(R.id.text_view_card_name);
				rowLayout = (LinearLayout) v.findViewById(R.id.linear_layout_row);
				cvvLayout = (LinearLayout) v.findViewById(R.id.linear_layout_cvv_paynow);
				payNowButton = (Button) v.findViewById(R.id.button_pay_now);
				cvvEditText = (EditText) v.findViewById(R.id.edit_text_cvv);


				trashIcon.setOnClickListener(this);
				cvvLayout.setOnClickListener(this);
				rowLayout.setOnClickListener(this);
				payNowButton.setOnClickListener(this);
				// A click on the CVV box is taken by this empty listener, so it does not reach the
				// row listener that would collapse the panel.
				cvvEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				cvvEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The length limit is set again on each change: 4 characters when the
						// card's type is "AMEX", 3 otherwise.
						cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter((cardTypeHelper.c(cards.get(position).g()).contentEquals("AMEX") ? 4 : 3))});
						boolean check = cardTypeHelper.a(cards.get(position).g(), s.toString());

						// When a() accepts the CVV, Pay Now is enabled and the card is already
						// written into paymentParams, so the main pay button can also charge this
						// card.
						if (check) {
							payNowButton.setEnabled(true);
							fillPaymentParams(PayUCreditDebitCardActivity.this.storedCards.get(position), cvvEditText.getText().toString());
						} else {
							payNowButton.setEnabled(false);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after onTextChanged has filled the params, so the main pay button
						// now skips the form.
						storedCardMode = true;
						// The keyboard is hidden once the CVV is complete: four characters for
						// "AMEX", three otherwise.
						if (s.length() == (cardTypeHelper.c(cards.get(position).g()).contentEquals("AMEX") ? 4 : 3)) {
							inputMethodManager.hideSoftInputFromWindow(cvvEditText.getWindowToken(), 0);
						}
					}
				});

				cardNumberText.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
				cardNameText.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
				cvvEditText.setTypeface(AppUtils.getTypeface(PayUCreditDebitCardActivity.this));
			}

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {

				// The trash icon deletes the card and Pay Now charges it; a tap anywhere else on
				// the row opens or closes the CVV panel.
				if (v.getId() == R.id.image_view_card_trash) {
					deleteCard(storedCards.get(position));
				} else if (v.getId() == R.id.button_pay_now){
					payWithStoredCard(storedCards.get(position), cvvEditText.getText().toString());
				} else {
					if (cvvLayout.getVisibility() == View.VISIBLE) {
						inputMethodManager.hideSoftInputFromWindow(cvvEditText.getWindowToken(), 0);
						selectedIcon.setVisibility(View.GONE);
						cvvLayout.setVisibility(View.GONE);
					} else {
						// Opening the panel brings up the keyboard, focuses the CVV box, shows the
						// selection mark and gives the row a white background.
						inputMethodManager.toggleSoftInput(0, 0);
						cvvEditText.requestFocus();
						selectedIcon.setVisibility(View.VISIBLE);
						rowLayout.setBackgroundColor(getResources().getColor(R.color.white));
						cvvLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Sends "delete_user_card" for the card's e() value with the connector's deleteCardHash; the
	 * list changes only when the reply arrives. If b() of the post data is not 0, its a() text is
	 * shown and nothing is sent.
	 */
	private void deleteCard(StoredCard storedCard) {

		MerchantWebService merchantWebService = new MerchantWebService();
		merchantWebService.b(paymentParams.a());
		merchantWebService.a("delete_user_card");
		merchantWebService.d(paymentParams.L() == null ? "default" : paymentParams.L());
		merchantWebService.e(storedCard.e());
		merchantWebService.c(connector.deleteCardHash);
		PostData postData = new com.payu.india.d.a_2(merchantWebService).c();
		if (postData.b() == 0) {
			payuConfig.a(postData.a());
			payuConfig.a(payuConfig.b());
			new com.payu.india.e.a_2(this).execute(new PayuConfig[]{payuConfig});
		} else {
			Toast.makeText(this, postData.a(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the saved card and its CVV into paymentParams the way fillPaymentParams does, then
	 * builds "CC" post data and opens PaymentsActivity with request code 100. Unlike the main
	 * button, it sends no "store_one_click_hash" extra.
	 */
	private void payWithStoredCard(StoredCard info, String cvv) {

		new PostData();
		// The CVV is set both on the StoredCard, through l(), and on the params, through r().
		info.l(cvv);
		paymentParams.w(info.e());
		paymentParams.r(cvv);
		paymentParams.u(info.a());
		paymentParams.v(info.b());
		paymentParams.s(info.d());
		paymentParams.t(info.c());

		try {
			PostData postData = new com.payu.india.d.b_2(paymentParams, "CC").c();
			if (postData.b() == 0) {
				payuConfig.a(postData.a());
				Intent intent = new Intent(this, PaymentsActivity.class);
				intent.putExtra("payuConfig", payuConfig);
				startActivityForResult(intent, 100);
			} else {
				Toast.makeText(this, postData.a(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Unable to start the payment, please try again", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the card into paymentParams without starting a payment, so the main pay button can
	 * send it later; postData is cleared so that button builds it again.
	 */
	private void fillPaymentParams(StoredCard info, String cvv) {

		postData = null;
		info.l(cvv);
		paymentParams.w(info.e());
		paymentParams.r(cvv);
		paymentParams.u(info.a());
		paymentParams.v(info.b());
		paymentParams.s(info.d());
		paymentParams.t(info.c());
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the wrap into IllegalStateException
	 * is not expected to run. Spaces become '+' and '+' becomes "%2B", e.g. "+91 98" gives
	 * "%2B91+98".
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only when the connector asks for an OTP that is not yet verified, the card form, terms and
	 * pay button are hidden behind the phone form. That form is pre-filled from "mobile_number"
	 * with the cursor at the end.
	 */
	private void showOtpForm(){
		if(connector.otpRequired && connector.otpVerified == false){
			tncContainer.setVisibility(View.GONE);
			makePaymentButton.setVisibility(View.GONE);
			cardsContainer.setVisibility(View.GONE);
			otpContainer.setVisibility(View.VISIBLE);
			otpPhoneNumber.setText(preferences.getString("mobile_number", ""));
			otpPhoneNumber.setSelection(otpPhoneNumber.getText().length());
		}
	}

	/**
	 * Sends the entered OTP to "/wallet/confirm_otp_verification" in the background and, on
	 * success, reveals the card form.
	 */
	class VerifyOtpTask extends AsyncTask{

		InputStream inputStream = null;
		JSONObject result = null;
		String response = "";

		/**
		 * Spaces are removed from both values. The token, phone and OTP are URL-encoded into the
		 * query string, and the random "rand" value makes every request URL different.
		 */
		protected JSONObject verifyOtp(String... params){

			String phoneNumber = params[0].trim().replaceAll(" ", "");
			String otpCode = params[1].trim().replaceAll(" ", "");
			Random random = new Random();
			int rand = random.nextInt();

			String requestPhoneUrl = AppConfig.baseUrl;
			requestPhoneUrl += "/wallet/confirm_otp_verification";
			requestPhoneUrl += "?auth_token=" + encodeQueryValue(preferences.getString("token", ""));
			requestPhoneUrl += "&phone_number=" + encodeQueryValue(phoneNumber);
			requestPhoneUrl += "&otp=" + encodeQueryValue(otpCode);
			requestPhoneUrl += "&rand=" + rand;

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// The POST carries everything in the query string and has no body.
				HttpPost httpPost = new HttpPost(requestPhoneUrl);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If the request failed, inputStream is still null and reading throws; the exception
			// is logged and response stays "", which the JSON parse below rejects, so null is
			// returned.
			try {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				inputStream.close();
				response = stringBuilder.toString();
			} catch (Exception e) {
				Log.i("PayUCCDCCardActivity", "Error converting result " + e.toString());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				// The client is shut down after each call; every request builds a new one.
				httpClient.getConnectionManager().shutdown();
			}

			//trying to convert string to JSON
			try {
				result = new JSONObject(response);
			} catch (JSONException e) {
				Log.i("PayUCCDCCardActivity", "Error parsing data " + e.toString());
			}

			return result;
		}

		/**
		 * A null result does nothing. Missing keys count as failure, since "error" defaults to
		 * true and "success" to false, so only an explicit error false with success true hides the
		 * OTP form. Otherwise "error_message" is shown.
		 */
		protected void showVerifyResult(JSONObject json){
			if(json != null) {
				boolean jsonError = true;
				boolean jsonSuccess = false;
				boolean jsonInvalidOtp = true;
				String jsonMessage = "";
				String jsonErrorMessage = "";

				try{
					jsonError = json.optBoolean("error", true);
					jsonSuccess = json.optBoolean("success", false);
					jsonInvalidOtp = json.optBoolean("invalid_otp", true);
					jsonMessage = json.optString("message", "");
					jsonErrorMessage = json.optString("error_message", "");

					if(!jsonError && jsonSuccess) {
						otpContainer.setVisibility(View.GONE);
						cardsContainer.setVisibility(View.VISIBLE);
						tncContainer.setVisibility(View.VISIBLE);
						makePaymentButton.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), jsonMessage, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), jsonErrorMessage, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
				}
			}
		}

		/**
		 * execute(new String[]{...}) passes that String[] itself as the varargs array, so the cast
		 * back to String[] holds.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return verifyOtp((String[])params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showVerifyResult((JSONObject)o);
		}

		/**
		 * Both checks run, so an empty phone and an empty code each show their message.
		 * cancel(true) marks the task cancelled, and a cancelled task gets no onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String phoneNumber = otpPhoneNumber.getText().toString().trim().replaceAll(" ", "");
			if (!AppUtils.isNotEmpty(phoneNumber)) {
				Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
				this.cancel(true);
				otpPhoneNumber.requestFocus();
				inputMethodManager.showSoftInput(otpPhoneNumber, 0);
			}

			String otpCodeValue = otpCode.getText().toString().trim().replaceAll(" ", "");
			if (!AppUtils.isNotEmpty(otpCodeValue)) {
				Toast.makeText(getApplicationContext(), "Please enter the correct OTP", Toast.LENGTH_SHORT).show();
				this.cancel(true);
				otpCode.requestFocus();
				inputMethodManager.showSoftInput(otpCode, 0);
			}

			// The "Processing" note appears only when both values are present.
			if(AppUtils.isNotEmpty(phoneNumber) && AppUtils.isNotEmpty(otpCodeValue)) {
				Toast.makeText(getApplicationContext(), "Processing ...", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Asks "/wallet/initiate_otp_verification" to send a code to the phone, then shows the code
	 * field or skips the check for a number that is already confirmed.
	 */
	class RequestOtpTask extends AsyncTask{

		InputStream inputStream = null;
		JSONObject result = null;
		String response = "";

		/**
		 * Builds the query the way verifyOtp does, without the OTP value; a failed request also
		 * ends with null after the parse.
		 */
		protected JSONObject requestOtp(String... params){

			String phoneNumber = params[0].trim().replaceAll(" ", "");
			Random random = new Random();
			int rand = random.nextInt();

			String requestPhoneUrl = AppConfig.baseUrl;
			requestPhoneUrl += "/wallet/initiate_otp_verification";
			requestPhoneUrl += "?auth_token=" + encodeQueryValue(preferences.getString("token", ""));
			requestPhoneUrl += "&phone_number=" + encodeQueryValue(phoneNumber);
			requestPhoneUrl += "&rand=" + rand;

			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(requestPhoneUrl);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line + "\n");
				}
				inputStream.close();
				response = stringBuilder.toString();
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
				result = new JSONObject(response);
			} catch (JSONException e) {
				Log.i("PayUCCDCCardActivity", "Error parsing data " + e.toString());
			}

			return result;
		}

		/**
		 * The server message is always shown, even when empty. Here "success" defaults to true,
		 * unlike the verify task. The code field opens only for no error, success and a non-empty
		 * message.
		 */
		protected void showRequestResult(JSONObject json){
			if(json != null){
				boolean jsonError = true;
				boolean jsonSuccess = true;
				String jsonMessage = "";

				try {
					jsonError = json.optBoolean("error", true);
					jsonSuccess = json.optBoolean("success", true);
					jsonMessage = json.optString("message", "");

					Toast.makeText(getApplicationContext(), jsonMessage, Toast.LENGTH_SHORT).show();

					if (!jsonError && jsonSuccess && AppUtils.isNotEmpty(jsonMessage)) {
						otpConfirmContainer.setVisibility(View.VISIBLE);
					}

					// An error whose message contains "number already confirmed", in any letter
					// case, skips the OTP step and reveals the card form.
					if(jsonError && AppUtils.isNotEmpty(jsonMessage) && jsonMessage.toLowerCase().contains("number already confirmed")){
						otpContainer.setVisibility(View.GONE);
						cardsContainer.setVisibility(View.VISIBLE);
						tncContainer.setVisibility(View.VISIBLE);
						makePaymentButton.setVisibility(View.VISIBLE);
					}
				}catch (Exception e){
				}
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestOtp((String[])params);
		}

		@Override
		protected void onPostExecute(Object o) {
			showRequestResult((JSONObject)o);
		}

		/**
		 * An empty phone number cancels the request and returns focus and the keyboard to the
		 * phone field.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String phoneNumber = otpPhoneNumber.getText().toString().trim().replaceAll(" ", "");

			if (!AppUtils.isNotEmpty(phoneNumber)) {
				Toast.makeText(getApplicationContext(), "Please enter a valid Phone Number", Toast.LENGTH_SHORT).show();
				this.cancel(true);
				otpPhoneNumber.requestFocus();
				inputMethodManager.showSoftInput(otpPhoneNumber, 0);
			} else {
				Toast.makeText(getApplicationContext(), "Requesting OTP ...", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
