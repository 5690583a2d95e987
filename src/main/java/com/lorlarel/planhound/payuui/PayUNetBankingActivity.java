/*
 * Lets the user pay for a recharge order by net banking inside an embedded WebView. onCreate reads
 * a serialized PaymentConnector and a bank list from the launching intent, fills a bank spinner
 * and, if the connector asks for an OTP that is not yet verified, shows a phone and OTP step
 * first. OtpInitiateTask and OtpConfirmTask call the app server off the UI thread, and a
 * successful result swaps the OTP panel for the bank chooser. Picking a bank through the spinner
 * or a shortcut button sets bankCode, and startPayment then posts the token, transaction id,
 * amount and bank code to the server's redirect page. The loaded page reports the outcome through
 * the JavaScript bridge, which opens StatusActivity.
 */
package com.lorlarel.planhound.payuui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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

import com.payu.india.Model.PaymentDetails;
import com.payu.india.Model.PaymentParams;
import com.lorlarel.planhound.InfoActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.model.PaymentConnector;
import com.lorlarel.planhound.recharge.RechargeOrder;
import com.lorlarel.planhound.recharge.RechargePaymentActivity;
import com.lorlarel.planhound.recharge.StatusActivity;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.AppConfig;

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

/**
 * Acts as its own click listener, so one onClick switch serves the terms link, both OTP buttons,
 * Pay Now and the six bank shortcut buttons; onCreate attaches it to each of these views.
 */
public class PayUNetBankingActivity extends AppCompatActivity implements View.OnClickListener {

	private Intent intent;

	private Bundle bundle;

	private ArrayList<PaymentDetails> paymentDetails;
	/**
	 * Bank list taken from the "netbanking" extra; its presence decides whether onCreate continues
	 * or closes the screen.
	 */
	private ArrayList<String> netBankingList;

	/**
	 * Selected bank, set by the spinner listener, a shortcut button or the preselected payment
	 * option; only bankCode goes into the body that startPayment posts.
	 */
	private String bankCode, gateway;

	private Spinner bankSpinner;

    /**
     * Bank display name passed in as "payment_option"; when it is non-empty, onCreate looks it up
     * in netBankingBanks to preselect the spinner.
     */
    private String paymentOption = "";

	private WebView webView;
	private Button payNowButton;
	private LinearLayout netBankingContainer, otpContainer, otpInitiateContainer, otpConfirmContainer, banksContainer;
	private EditText phoneNumberInput, otpInput;
	private Button otpInitiateButton, otpConfirmButton;
	private InputMethodManager inputManager;
	private CheckBox termsCheckBox;
	private LinearLayout tncContainer;
	private TextView tncLabel, tncLink;
	private Button topBanksAxis, topBanksKotak, topBanksHdfc, topBanksIcici,topBanksSbi, topBanksYes;

	/**
	 * Deserialized from the "connector" extra; supplies the OTP flags, transaction id, amount,
	 * number and the bank name and code lists that share positions.
	 */
	private PaymentConnector paymentConnector;

	private PaymentParams paymentParams;

	private TextView titleOne;
	private TextView titleTwo;
	private TextView titleThree;
	private TextView netBankingTitle;
	private BankSpinnerAdapter bankSpinnerAdapter;
	private SharedPreferences sharedPreferences;

	/**
	 * Runs at the end of onCreate and hides the terms, Pay Now and bank panels behind the OTP
	 * panel only when an OTP is required and not yet verified, pre-filling the phone field from
	 * the saved "mobile_number" preference.
	 */
	private void showOtpStep(){
		if (paymentConnector.otpRequired && !paymentConnector.otpVerified){
			tncContainer.setVisibility(View.GONE);
			payNowButton.setVisibility(View.GONE);
			banksContainer.setVisibility(View.GONE);
			otpContainer.setVisibility(View.VISIBLE);
			phoneNumberInput.setText(sharedPreferences.getString("mobile_number",""));
			// Moves the cursor to the end of the pre-filled number so that typing appends to it.
			phoneNumberInput.setSelection(phoneNumberInput.getText().length());
		}
	}

	/**
	 * The paymentStarted flag is set before the terms check, so it is true even when the user is
	 * only shown the terms reminder.
	 */
	private void startPayment(){
		AppConfig.paymentStarted = true;
		if (!termsCheckBox.isChecked()) {
			Toast.makeText(getApplicationContext(), "Please check the terms and conditions before payment", Toast.LENGTH_LONG).show();
		} else {

			// Shows the WebView and hides the chooser, terms and Pay Now button before loading, so
			// the bank page takes over the screen.
			webView.setVisibility(View.VISIBLE);
			netBankingContainer.setVisibility(View.GONE);
			tncContainer.setVisibility(View.GONE);
			payNowButton.setVisibility(View.GONE);

			String url = AppConfig.baseUrl + "/tpslredirect";
			webView.setWebViewClient(new RedirectWebViewClient());

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setLoadWithOverviewMode(false);
			webSettings.setLoadsImagesAutomatically(true);
			// Exposes OrderStatusBridge to page scripts under the name "order"; the redirect page
			// calls setOrderStatus through it when payment ends.
			webView.addJavascriptInterface(new OrderStatusBridge(), "order");
			webView.clearCache(true);
			try {
				// Builds a form-encoded body of four URL-encoded fields; any exception while
				// building it, such as a null bank code, is caught and logged, and then nothing is
				// posted.
				String postData = "auth_token=" + URLEncoder.encode(sharedPreferences.getString("token", ""), "UTF-8") +
								"&txid=" + URLEncoder.encode(paymentConnector.txnId, "UTF-8") +
								"&txamount=" + URLEncoder.encode(paymentConnector.amount, "UTF-8") +
								"&bank=" + URLEncoder.encode(bankCode, "UTF-8");

					webView.postUrl(url, postData.getBytes());
			} catch (Exception e) {
				Log.i("PayUNetBankingActivity", "webview Exception: " + e.toString());
			}

		}
	}

	/**
	 * URL-encodes a query value as UTF-8 and falls back to the raw value if that encoding throws,
	 * so callers never handle the checked exception.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void openTermsPage(){
		Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
		intent.putExtra("title","Terms and Conditions");
		intent.putExtra("uri", AppConfig.baseUrl + "/blog/index.php/terms_of_use.html");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 forwards the child's result code and data to this screen's caller, then
		// closes this screen.
		if (requestCode == 100) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-down transition after the default back handling so the screen leaves the
		// way it came in.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tnc_link){
			openTermsPage();
		} else if (v.getId() == R.id.otp_initiate_button) {
			// The button text changes to a resend label on the first tap, so later taps send a
			// fresh OTP request.
			otpInitiateButton.setText("RESEND OTP");
			sharedPreferences.getString("email","");
			String phoneNumber = phoneNumberInput.getText().toString();
			new OtpInitiateTask().execute(new String[]{phoneNumber});
		} else if (v.getId() == R.id.otp_confirm_button) {
			// Hides the keyboard before confirming so the result toasts and the panel change stay
			// visible.
			inputManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
			String phoneNumber = phoneNumberInput.getText().toString();
			String otp = otpInput.getText().toString();
			new OtpConfirmTask().execute(new String[]{phoneNumber, otp});
		} else if (v.getId() == R.id.button_pay_now) {
			startPayment();
		} else if (v.getId() == R.id.top_banks_axis) {
			// Each shortcut button sets a fixed bank code on the "tpsl" gateway and selects the
			// matching spinner position from bankCodes, because the spinner's names and bankCodes
			// share positions; it then starts payment at once, without a separate Pay Now tap.
			bankCode = "50";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		} else if (v.getId() == R.id.top_banks_kotak) {
			bankCode = "910";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		} else if (v.getId() == R.id.top_banks_hdfc) {
			bankCode = "300";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		} else if (v.getId() == R.id.top_banks_icici) {
			bankCode = "10";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		} else if (v.getId() == R.id.top_banks_sbi) {
			bankCode = "530";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		} else if (v.getId() == R.id.top_banks_yes) {
			bankCode = "130";
			gateway = "tpsl";
			int index = paymentConnector.bankCodes.indexOf(bankCode);
			bankSpinner.setSelection(index, true);
			startPayment();
		}
	}


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_net_banking);

		// Applies the app's shared activity and action bar setup before the action bar styling
		// that follows.
		AppUtils.setupActivity(this, false);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0f);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		AppUtils.setupActionBar(getSupportActionBar(), PayUNetBankingActivity.this, true, "NetBanking");
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		webView = (WebView) findViewById(R.id.netbanking_webview);
		netBankingContainer = (LinearLayout) findViewById(R.id.netbanking_container);
		payNowButton = (Button) findViewById(R.id.button_pay_now);
		payNowButton.setOnClickListener(this);
		bankSpinner = (Spinner) findViewById(R.id.spinner_netbanking);
		banksContainer = (LinearLayout) findViewById(R.id.banks_container);
		otpContainer = (LinearLayout) findViewById(R.id.otp_container);
		otpInitiateContainer = (LinearLayout) findViewById(R.id.otp_initiate_container);
		otpConfirmContainer = (LinearLayout) findViewById(R.id.otp_confirm_container);
		phoneNumberInput = (EditText) findViewById(R.id.otp_phone_number);
		otpInput = (EditText) findViewById(R.id.otp_code);
		otpInitiateButton = (Button) findViewById(R.id.otp_initiate_button);
		otpInitiateButton.setOnClickListener(this);
		otpConfirmButton = (Button) findViewById(R.id.otp_confirm_button);
		otpConfirmButton.setOnClickListener(this);

		phoneNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are removed before the length check: "98765 43210" becomes 10 digits,
				// which passes length > 9 and closes the keyboard with focus moved to the OTP
				// request button.
				String phoneNumber = s.toString().trim().replaceAll(" ","");
				if (AppUtils.isNotEmpty(phoneNumber) && phoneNumber.length() > 9){
					inputManager.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);
					otpInitiateButton.requestFocus();
				}
			}
		});
		topBanksAxis = (Button) findViewById(R.id.top_banks_axis);
		topBanksAxis.setOnClickListener(this);
		topBanksKotak = (Button) findViewById(R.id.top_banks_kotak);
		topBanksKotak.setOnClickListener(this);
		topBanksHdfc = (Button) findViewById(R.id.top_banks_hdfc);
		topBanksHdfc.setOnClickListener(this);
		topBanksIcici = (Button) findViewById(R.id.top_banks_icici);
		topBanksIcici.setOnClickListener(this);
		topBanksSbi = (Button) findViewById(R.id.top_banks_sbi);
		topBanksSbi.setOnClickListener(this);
		topBanksYes = (Button) findViewById(R.id.top_banks_yes);
		topBanksYes.setOnClickListener(this);

		bundle = getIntent().getExtras();
        intent = getIntent();

        // Without the "netbanking" list the screen cannot offer banks, so it shows a toast,
        // finishes and returns before any bank or title setup.
        if (bundle != null && bundle.getStringArrayList("netbanking") != null) {

            try {
				// A missing extra returns null here, and isNotEmpty below then skips the
				// preselection.
				paymentOption = intent.getStringExtra("payment_option");
            } catch (Exception e) {
            }

            paymentDetails = new ArrayList<PaymentDetails>();
            netBankingList = bundle.getStringArrayList("netbanking");
            paymentConnector = (PaymentConnector) bundle.getSerializable("connector");

			// The spinner shows connector.netBankingBanks, so a spinner position also indexes
			// connector.bankCodes.
			bankSpinnerAdapter = new BankSpinnerAdapter(
					PayUNetBankingActivity.this,
					R.layout.custom_planhound_recharge_spinner,
					paymentConnector.netBankingBanks);

			bankSpinnerAdapter.setDropDownViewResource(R.layout.custom_planhound_recharge_spinner);
			bankSpinner.setAdapter(bankSpinnerAdapter);

			bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The bank name is read from the row view, so this cast relies on the spinner
					// layout's root being a TextView.
					String bankName = ((TextView) view).getText().toString();
					// Airtel has a fixed bank code on the tpsl gateway.
					if (bankName.matches("Airtel")) {
						bankCode = "810";
						gateway = "tpsl";
					} else {
						// Every other bank takes its code from the parallel bankCodes list at the
						// same position and uses the connector's default gateway.
						bankCode = paymentConnector.bankCodes.get(position);
						gateway = paymentConnector.bankGateway;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

            // Select the appropriate netbanking from the spinner.
            if (AppUtils.isNotEmpty(paymentOption)) {

                // Set the bank code.
                try {
                    // Select the corresponding value in the spinner.
                    int index = paymentConnector.netBankingBanks.indexOf(paymentOption);
                    // If the option name is not in the list, indexOf gives -1 and the following
                    // get throws; the catch only logs, so bankCode keeps whatever the spinner
                    // listener sets.
                    bankSpinner.setSelection(index, true);
                    bankCode = paymentConnector.bankCodes.get(index);
					gateway = paymentConnector.bankGateway;
                } catch (Exception e) {
                    Log.i("PayUNetBankingActivity", "nbPaymentOption Error: " + e.toString());
                }
            }
        } else {
            Toast.makeText(this, "Could not get netbanking list Data from the previous activity", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

		// Fetch payment parameters from previous screen.
		paymentParams = (PaymentParams) bundle.getParcelable("payment_params");

		titleOne = (TextView) findViewById(R.id.nb_title1);
		// Titles and the Pay Now label come from static fields of RechargePaymentActivity, so that
		// screen must have filled them before launching this one.
		titleOne.setText(RechargePaymentActivity.rechargeText.getText());
		titleTwo = (TextView) findViewById(R.id.nb_title2);
		titleTwo.setText(RechargePaymentActivity.carrierText.getText());
		titleThree = (TextView) findViewById(R.id.nb_title3);
		titleThree.setText(RechargePaymentActivity.cashbackText.getText());
		netBankingTitle = (TextView) findViewById(R.id.net_banking_title);
		payNowButton.setText(RechargePaymentActivity.payButtonLabel);

		tncContainer = (LinearLayout) findViewById(R.id.tnc_container);
		tncLabel = (TextView) findViewById(R.id.tnc_label);
		tncLink = (TextView) findViewById(R.id.tnc_link);
		termsCheckBox = (CheckBox) findViewById(R.id.tnc_checkbox);

		tncLink.setOnClickListener(this);

		titleOne.setTypeface(AppUtils.getTypeface(this));
		titleTwo.setTypeface(AppUtils.getTypeface(this));
		titleThree.setTypeface(AppUtils.getTypeface(this));
		netBankingTitle.setTypeface(AppUtils.getTypeface(this));
		payNowButton.setTypeface(AppUtils.getTypeface(this));
		tncLabel.setTypeface(AppUtils.getTypeface(this));
		tncLink.setTypeface(AppUtils.getTypeface(this));
		phoneNumberInput.setTypeface(AppUtils.getTypeface(this));
		otpInitiateButton.setTypeface(AppUtils.getTypeface(this));
		otpInput.setTypeface(AppUtils.getTypeface(this));
		otpConfirmButton.setTypeface(AppUtils.getTypeface(this));

		// Must run last, because it uses tncContainer and the other views found above; calling it
		// earlier would dereference fields that are still null.
		showOtpStep();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isItemSelected = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button reports a cancelled result to the caller and closes the screen
				// with the slide-down transition.
				setResult(RESULT_CANCELED);
				super.finish();
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				finish();
				isItemSelected = true;
				break;
			default:
				isItemSelected = super.onOptionsItemSelected(item);
		}
		return isItemSelected;
	}

	/**
	 * Requests an OTP for the entered phone number; the raw AsyncTask is run with a String array
	 * whose first element is the number.
	 */
	class OtpInitiateTask extends AsyncTask{
		InputStream responseStream = null;
		JSONObject responseJson = null;
		String responseText = "";
		protected JSONObject initiateOtp(String ... params){
			String phoneNumber = params[0].trim().replaceAll(" ","");
			// A random query value is appended to each request, and the auth token is added
			// without URL encoding while the phone number is encoded.
			String url = AppConfig.baseUrl + "/wallet/initiate_otp_verification?auth_token=" + sharedPreferences.getString("token","") + "&phone_number=" + encodeParam(phoneNumber) + "&rand=" + (new Random().nextInt());

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				responseStream = httpEntity.getContent();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try{
				// If the request failed, responseStream is still null, this reader construction
				// throws inside the catch, responseText stays empty, parsing throws JSONException
				// and the method returns null, which the result handler reports as an unreachable
				// server.
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				responseStream.close();
				responseText = sb.toString();
			}
			catch(Exception e){
				Log.i("PayUNetBankingActivity","Error converting result "+e.toString());
			}

			try {
				responseJson = new JSONObject(responseText);
				return responseJson;
			} catch (JSONException e) {
				Log.i("PayUNetBankingActivity","Error parsing data "+e.toString());
			}
			return responseJson;
		}

		protected void handleInitiateResult(JSONObject result){
			if (result != null){
				try {
					// Missing flags count against verification: error defaults to true, so a
					// response without it is treated as failed; the server message is shown as a
					// toast in every case.
					boolean error = result.optBoolean("error", true);
					boolean success = result.optBoolean("success", true);
					String message = result.optString("message", "");
					Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
					if (!error && success && AppUtils.isNotEmpty(message)){
						// Reveals the OTP entry row only when the server reports no error,
						// success, and a non-empty message.
						otpConfirmContainer.setVisibility(View.VISIBLE);
					}
					// An error whose message says the number is already confirmed skips OTP entry
					// and goes straight to the bank chooser, terms and Pay Now.
					if (error && AppUtils.isNotEmpty(message) && message.toLowerCase().contains("number already confirmed")){
						otpContainer.setVisibility(View.GONE);
						banksContainer.setVisibility(View.VISIBLE);
						tncContainer.setVisibility(View.VISIBLE);
						payNowButton.setVisibility(View.VISIBLE);
					}
				} catch (Exception e){}
			} else {
				Toast.makeText(getApplicationContext(),"Could not reach the server. Please try again",Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return initiateOtp((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleInitiateResult((JSONObject) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String phoneNumber = phoneNumberInput.getText().toString().trim().replaceAll(" ","");
			if (!AppUtils.isNotEmpty(phoneNumber)){
				Toast.makeText(getApplicationContext(),"Please enter a valid Phone Number",Toast.LENGTH_SHORT).show();
				cancel(true);
				phoneNumberInput.requestFocus();
				inputManager.showSoftInput(phoneNumberInput, 0);
			} else {
				Toast.makeText(getApplicationContext(),"Requesting OTP ...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the phone number and the entered OTP for verification; it is run with a two-element
	 * String array, number first and then the code.
	 */
	class OtpConfirmTask extends AsyncTask{
		InputStream responseStream = null;
		JSONObject responseJson = null;
		String responseText = "";
		protected JSONObject confirmOtp(String ... params){
			// Spaces are stripped from both values before they are URL-encoded into the query.
			String phoneNumber = params[0].trim().replaceAll(" ","");
			String otp = params[1].trim().replaceAll(" ","");
			String url = AppConfig.baseUrl + "/wallet/confirm_otp_verification?auth_token=" + sharedPreferences.getString("token", "") + "&phone_number=" + encodeParam(phoneNumber) + "&otp=" + encodeParam(otp) + "&rand=" + (new Random().nextInt());
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				responseStream = httpEntity.getContent();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				responseStream.close();
				responseText = sb.toString();
			}
			catch(Exception e){
				Log.i("PayUNetBankingActivity","Error converting result "+e.toString());
			}

			try {
				responseJson = new JSONObject(responseText);
				return responseJson;
			} catch (JSONException e) {
				Log.i("PayUNetBankingActivity","Error parsing data "+e.toString());
			}
			return responseJson;
		}

		protected void handleConfirmResult(JSONObject result){
			try{
				if (result != null){
					boolean error = result.optBoolean("error", true);
					// Unlike the initiate handler, success defaults to false here, so only an
					// explicit success with no error opens the bank chooser; anything else shows
					// error_message.
					boolean success = result.optBoolean("success", false);
					result.optBoolean("invalid_otp", true);
					String message = result.optString("message", "");
					String errorMessage = result.optString("error_message", "");
					if (!error && success){
						otpContainer.setVisibility(View.GONE);
						banksContainer.setVisibility(View.VISIBLE);
						tncContainer.setVisibility(View.VISIBLE);
						payNowButton.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),"Could not reach the server. Please try again",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e){

			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return confirmOtp((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleConfirmResult((JSONObject) o);
		}

		@Override
		protected void onPreExecute() {
			// Both fields are checked separately, so a blank number and a blank OTP each show a
			// toast and each cancel the task; the progress toast appears only when both are
			// filled.
			super.onPreExecute();
			String phoneNumber = phoneNumberInput.getText().toString().trim().replaceAll(" ","");
			if (!AppUtils.isNotEmpty(phoneNumber)){
				Toast.makeText(getApplicationContext(),"Please enter a valid Phone Number",Toast.LENGTH_SHORT).show();
				cancel(true);
				phoneNumberInput.requestFocus();
				inputManager.showSoftInput(phoneNumberInput, 0);
			}
			String otp = otpInput.getText().toString().trim().replaceAll(" ","");
			if (!AppUtils.isNotEmpty(otp)){
				Toast.makeText(getApplicationContext(),"Please enter the correct OTP",Toast.LENGTH_SHORT).show();
				cancel(true);
				otpInput.requestFocus();
				inputManager.showSoftInput(otpInput, 0);
			}
			if (AppUtils.isNotEmpty(phoneNumber) && AppUtils.isNotEmpty(otp)){
				Toast.makeText(getApplicationContext(),"Processing ...",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog while the server's redirect page loads and removes it
	 * once that page finishes.
	 */
	class RedirectWebViewClient extends WebViewClient {

		private ProgressDialog progressDialog;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses only when the finished page is the redirect page itself, so later bank
			// pages do not close the dialog.
			if (progressDialog != null && progressDialog.isShowing() && url.equalsIgnoreCase(AppConfig.baseUrl + "/tpslredirect")){
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (url.equalsIgnoreCase(AppConfig.baseUrl + "/tpslredirect")){
				progressDialog = ProgressDialog.show(PayUNetBankingActivity.this, "Redirecting...",
						"Please wait while you are being redirected to your bank.", true, true,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog, by back or a touch outside it, closes the
								// whole payment screen.
								finish();
								overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

							}
						});
				progressDialog.setCanceledOnTouchOutside(true);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
			// Any SSL error cancels that load, so a page with a certificate error is not shown.
			handler.cancel();
		}
	}

	/**
	 * Receives calls from the payment page's JavaScript; such calls arrive on a WebView background
	 * thread rather than the UI thread.
	 */
	class OrderStatusBridge {

		@JavascriptInterface
		public void setOrderStatus(String res, String opId, String statusCode, String statusInfo, String statusDetail){

			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// Only a res of exactly "true" opens the status screen; for any other value nothing
			// happens here.
			if (res.equals("true")){

				RechargeOrder rOrder;

				// Builds the order from the connector's transaction id, number and amount together
				// with the operator and status values sent by the page, and passes it plus the
				// same fields as separate extras to StatusActivity.
				rOrder = new RechargeOrder(paymentConnector.txnId, opId, paymentConnector.number, paymentConnector.amount, statusInfo, statusCode, statusDetail);

				Intent intent = new Intent(PayUNetBankingActivity.this, StatusActivity.class);
				intent.putExtra("status", rOrder);
				intent.putExtra("statusCode", statusCode);
				intent.putExtra("statusInfo", statusInfo);
				intent.putExtra("amount", paymentConnector.amount);
				intent.putExtra("carrier", opId);
				intent.putExtra("txnid", paymentConnector.txnId);
				intent.putExtra("number", paymentConnector.number);

				startActivity(intent);
			}
		}
	}

	/**
	 * Static nested adapter, so it holds no reference to the activity; it loads the app font once
	 * in the constructor and applies it to every row.
	 */
	private static class BankSpinnerAdapter extends ArrayAdapter<String> {
		Typeface typeface;
		private BankSpinnerAdapter(Context context, int resId, List<String> bankNames) {
			super(context, resId, bankNames);
			typeface = Typeface.createFromAsset(getContext().getAssets(), AppUtils.FONT_ASSET);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Both the closed spinner view and the dropdown rows are cast to TextView, so the row
			// layout passed in must be a single TextView.
			TextView textview = (TextView) super.getDropDownView(position, convertView, parent);
			textview.setTypeface(typeface);
			return textview;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = (TextView) super.getView(position, convertView, parent);
			textview.setTypeface(typeface);
			return textview;
		}

	}
}
