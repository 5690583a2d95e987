/*
 * Runs the recharge and bill-payment form: a tabbed pager of recharge types, a number box with
 * contact suggestions and an operator lookup, an operator spinner, an amount box or a fixed-amount
 * spinner, up to four operator-specific fields, and a coupon panel. The chosen recharge is held in
 * public static fields (mobileNumber, rechargeAmount, rechargeType, operatorCode, isPrepaid,
 * amountType). Listeners, activity results and launch extras write these fields, and reloadLayout
 * and resetForm read them back into the widgets. onCreate loads operator data into the static
 * rechargeOptions and requests the user's saved numbers; onCreateView binds the views and wires
 * listeners, then calls resetForm; onResume refreshes sign-in state, replays launch extras through
 * onActivityResult and chooses a coupon or share offer. The recharge button either opens sign-up
 * or runs RechargeTaskRunner with the static state and the four extra field values.
 */
package com.lorlarel.planhound.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelviria.rechargesdk.RechargeConfig;
import com.pelviria.rechargesdk.recharge.RechargeTaskRunner;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.ak;
import com.slidinglayer.SlidingLayer;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.CouponOffer;
import com.lorlarel.planhound.PackInfo;
import com.lorlarel.planhound.PlanhoundApplication;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.SlidingTabLayout;
import com.lorlarel.planhound.Utils.VolleyProvider;
import com.lorlarel.planhound.WebViewActivity;
import com.lorlarel.planhound.data.OperatorRepository;
import com.lorlarel.planhound.data.RechargePointsFetcher;
import com.lorlarel.planhound.data.RechargeRequest;
import com.lorlarel.planhound.operators.Operator;
import com.lorlarel.planhound.operators.OperatorFragment;
import com.lorlarel.planhound.operators.OperatorPagerAdapter;
import com.lorlarel.planhound.operators.OperatorType;
import com.lorlarel.planhound.orders.OrdersTask;
import com.lorlarel.planhound.ratecards.RatecardActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so OperatorsLoadTask, getOperatorNames, reloadLayout and the page listener all share
     * one repository; fetchOperators replaces it each time onCreate runs.
     */
    public static RechargeOptions rechargeOptions;
    /**
     * Kept so the orders menu item can refresh the existing task instead of starting a new one;
     * see handleMenuItem.
     */
    protected OrdersTask ordersTask;
    RelativeLayout rootView;
    String[] operatorNames;
    String[] operatorValues;
    ImageView profileImage;
    RechargeRequest activeRequest;
    RelativeLayout signupLayout;
    PopupMenu bottomMenu;
    public RechargeStatusLoader statusLoader;
    /**
     * Only gates extra Log output; it also forces the banner image to load when true.
     */
    boolean debug = false;
    String tag = "RechargeFragment";
    NumbersDialogFragment numbersDialog;
    /**
     * Last request code handled by onActivityResult; handleMenuItem reuses ordersTask only when
     * this is 100.
     */
    int lastRequestCode = 0;
    Context appContext;
    boolean signedIn = false;
    String userEmail = "";
    String authToken = "";
    /**
     * Pack id sent with the recharge; the amount watchers set it to "-1" when it is empty, and a
     * result from the ratecard screen sets a real one.
     */
    String packIdValue = "";
    String amountText = "";
    SharedPreferences prefs;
    /**
     * Passed unchanged to the sign-up screen as the "letitgothrough" extra.
     */
    int letItGoThrough = 0;
    int requestLimit = 100;
    public TextView signupText;
    private boolean warningShown = false;

    public boolean initialized;
    /**
     * Once set, by a coupon response, the share offer or the headline prefs, loadCouponByCode does
     * nothing more, even when the stored offer is not valid.
     */
    CouponOffer couponOffer = null;
    SlidingLayer couponLayer = null;
    /**
     * Toggled by the coupon button; the coupon code is sent with a recharge only while this is
     * true and couponOffer is not null.
     */
    boolean couponApplied = false;
    /**
     * Campaign coupon code read from shared prefs in onCreate; when non-empty, onResume may load
     * it through loadCouponByCode.
     */
    public String couponCode = "";
    private int pendingRequestCode = -1;
    private int pendingOperatorId = -1;
    private String prepaidLabel = "prepaid";
    private int activityResultCode = 0;
    public RelativeLayout rechargeLayout;
    boolean showPostpaidFee = true;
    /**
     * fieldOne to fieldFour mirror op1Text to op4Text through their text watchers and are passed
     * to RechargeTaskRunner in that order.
     */
    private String fieldOne = "";
    private String fieldTwo = "";
    private String fieldThree = "";
    private String fieldFour = "";
    String savedSearch = "";
    String savedSearchAlt = "";
    String[] pendingOperatorNames = null;
    /**
     * One page per operator type, built in onCreate or by OperatorsLoadTask, in the repository's
     * type order.
     */
    public ArrayList<OperatorFragment> operatorFragments = new ArrayList<OperatorFragment>();
    /**
     * Default tab titles (15 of them); they are replaced by the repository's typeNames as soon as
     * operator data is loaded.
     */
    private String[] categoryNames = new String[]{"Mobile", "Datacard", "DTH", "Broadband", "Landline", "Gas",
            "Electricity", "Water", "Insurance", "Movies", "Travel", "Fashion", "Lifestyle", "Food", "Shopping"};
    /**
     * Word used in the fee message; updateRechargeMode switches it between "Recharge" and "Bill
     * Payment".
     */
    private String rechargeLabel = "Recharge";
    /**
     * Operators of the current type only; getOperatorNames replaces this list, and
     * operatorNameForCode and findOperator search whatever it holds at the time.
     */
    private ArrayList<Operator> operators = new ArrayList<Operator>();
    /**
     * Types for which postpaid filtering applies in getOperatorNames and for which the number
     * watcher runs the operator lookup.
     */
    private String[] mobileTypes = {"mobile", "datacard"};
    private String[] broadbandTypes = {"broadband", "landline"};
    private String[] dthTypes = {"mobile", "datacard", "dth"};
    /**
     * Starts true and is only ever set back to true, so the number watcher takes its lookup
     * branch.
     */
    private boolean skipNextNumberWatch = true;
    /**
     * Set when the operator spinner reports a selection; the number box's beforeTextChanged then
     * copies the spinner's operator into operatorCode and rechargeType once and clears it.
     */
    public boolean operatorSelectedByUser = false;
    /**
     * Set in onStop; onResume's delayed pending-coupon display runs only while it is true, then
     * clears it.
     */
    private boolean returnedFromStop = false;
    /**
     * Backing list for the saved-numbers strip; it is created in onCreate before fetchUserNumbers
     * so the response can clear and refill it.
     */
    private ArrayList<UserNumber> previousRecharges2 = null;
    /**
     * isVoucher marks the voucher types (movies to shopping); voucherSelf marks buying for
     * oneself, which keeps extra fields 3 and 4 hidden.
     */
    private boolean isVoucher = false;
    private boolean voucherSelf = true;
    private String[] voucherTypes = {"movies", "travel", "fashion", "lifestyle", "food", "shopping"};

    public Button rechargeButton;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private View horizontalBar;
    private LinearLayout couponHeader;
    private OperatorsLoadTask loadTask;
    RelativeLayout previousRechargesContainer;
    TextView previousRechargesLabel;
    TextView previousRechargesLeftArrow;
    TextView previousRechargesRightArrow;
    RecyclerView previousRechargesRecycler;
    ProgressBar couponProgressBar;
    TextView numbersView;
    ImageView couponCreative;
    Button chooseCouponButton;
    TextView couponTitle;
    private RadioGroup connTypeGroup;
    private RadioButton radioPrepaid;
    private RadioButton radioPostpaid;
    private RadioGroup voucherGroup;
    private RadioButton radioVoucherSelf;
    private RadioButton radioVoucherOthers;
    private TextView rechargeMessage;
    private TextView rechargeErrorMessage;
    private TextView numberLabel;
    public AutoCompleteTextView numberEdit;
    private Spinner operatorSpinner;
    private AutoCompleteTextView amountEdit;
    private Spinner amountSpinner;
    private Button ratecardButton;
    private Button tncsButton;
    private RadioGroup radioSpecialGroup;
    private RadioButton radioNormal;
    private RadioButton radioSpecial;
    private EditText op1Text;
    private EditText op2Text;
    private EditText op3Text;
    private EditText op4Text;
    private TextView op1Label;
    private TextView op2Label;
    private TextView op3Label;
    private TextView op4Label;
    private LinearLayout op1Container;
    private LinearLayout op2Container;
    private LinearLayout op3Container;
    private LinearLayout op4Container;
    private ImageView bbpsIcon;
    public OperatorPagerAdapter operatorPagerAdapter;
    RelativeLayout numbersContainer;
    private ScrollView scrollView;
    private ProgressBar loadingBar;
    public ProgressBar rechargeProgressBar;
    private NetworkImageView bannerView;
    /**
     * The static fields below hold the recharge being edited and survive across fragment
     * instances; they are read by reloadLayout, openSignup and the recharge button.
     */
    public static String mobileNumber = "";
    public static String rechargeAmount = "0";
    public static String rechargeType = "mobile";
    public static String operatorName = "";
    public static String operatorCode = "";
    /**
     * "R" for a normal recharge and "S" for a special one, set by the special radio group and by
     * pack results.
     */
    public static String amountType = "R";
    public static String regionCode = "";
    /**
     * Kept as the string "true" or "false" and compared with equalsIgnoreCase throughout.
     */
    public static String isPrepaid = "true";
    private ImageLoader imageLoader;
    Animation rotateUp;
    Animation rotateDown;
    ImageView couponArrow;
    AlertDialog.Builder noInternetDialog;
    InputMethodManager inputMethodManager;
    private SimpleCursorAdapter contactsAdapter;
    BroadcastReceiver menuReceiver;
    private FilterQueryProvider contactsFilter;
    private RechargeFragment.OperatorSpinnerAdapter operatorAdapter;
    private RechargeFragment.OperatorSpinnerAdapter amountAdapter;
    SharedPreferences couponPrefs;
    RequestQueue requestQueue;
    /**
     * Static handle to this fragment's pager, set in onCreateView.
     */
    public static ViewPager sharedPager;
    /**
     * Set in onPause when the user leaves while on a type other than the remote default, after
     * which onResume stops moving to the default operator.
     */
    public static boolean defaultOperatorApplied = false;
    /**
     * True once a ten-digit number has been looked up; the number watcher clears it when the text
     * drops below ten characters, so the same number is not looked up twice.
     */
    public static boolean numberLookupDone = false;
    public static String pendingCoupon = "";

    private LinearLayoutManager layoutManager;
    private UserNumberAdapter previousRechargesAdapter;

    /**
     * Reshapes the form for one operator: number label, fee and operator messages, the
     * special-recharge choice, the four extra fields, amount box versus amount spinner, and the
     * BBPS icon. A null operator leaves everything unchanged. The message text depends on the
     * static isPrepaid and on rechargeLabel, so it reflects the connection type that is current
     * when this runs.
     */
    private void showOperatorInfo(Operator op) {
        if (op != null) {
            if (AppUtils.isNotEmpty(op.numberLabel)) {
                this.numberLabel.setText(op.numberLabel);
            } else {
                this.numberLabel.setText("Mobile Number");
            }

            String message = "";

            // Postpaid shows a fee only when the operator supports postpaid and has a postpaidFee
            // above zero; prepaid uses prepaidFee. The stored fee is divided by 100 before it is
            // shown as a percentage of the amount.
            if (isPrepaid.equalsIgnoreCase("false")) {
                if (op.postpaidSupported && op.postpaidFee > 0) {
                    String fee = String.valueOf(op.postpaidFee / 100);
                    message = "This " + rechargeLabel + " will entail an extra charge of " + fee + "% of the recharge amount. ";
                }
            } else if (op.prepaidFee > 0) {
                String fee = String.valueOf(op.prepaidFee / 100);
                message = "This " + rechargeLabel + " will entail an extra charge of " + fee + "% of the recharge amount. ";
            }

            // The operator's own message follows the fee text, each piece ending in a space so
            // they read as one paragraph.
            if (AppUtils.isNotEmpty(op.message)) {
                message += op.message + " ";
            }

            // The normal/special choice is offered only for prepaid operators whose
            // specialRecharge is 1, and its message is appended only then; otherwise the group is
            // hidden.
            if (isPrepaid.equalsIgnoreCase("true") && op.specialRecharge == 1) {
                this.radioSpecialGroup.setVisibility(View.VISIBLE);

                if (AppUtils.isNotEmpty(op.specialMessage)) {
                    message += op.specialMessage + " ";
                }
            } else {
                this.radioSpecialGroup.setVisibility(View.GONE);
            }

            // An empty combined message hides the message view entirely rather than leaving a
            // blank line.
            if (AppUtils.isNotEmpty(message)) {
                this.rechargeMessage.setVisibility(View.VISIBLE);
                this.rechargeMessage.setText(message);
            } else {
                this.rechargeMessage.setText("");
                this.rechargeMessage.setVisibility(View.GONE);
            }

            // An empty label hides that field's container; a non-empty label becomes the field's
            // caption.
            if (!op.field1Label.equalsIgnoreCase("")) {
                this.op1Label.setText(op.field1Label);
                this.op1Container.setVisibility(View.VISIBLE);
            } else {
                this.op1Container.setVisibility(View.GONE);
            }

            if (!op.field2Label.equalsIgnoreCase("")) {
                this.op2Label.setText(op.field2Label);
                this.op2Container.setVisibility(View.VISIBLE);
            } else {
                this.op2Container.setVisibility(View.GONE);
            }

            if (!op.field3Label.equalsIgnoreCase("")) {
                this.op3Label.setText(op.field3Label);
                this.op3Container.setVisibility(View.VISIBLE);

                // For a voucher bought for oneself, field 3 stays hidden even when the operator
                // defines it; the "others" radio shows it again.
                if (this.isVoucher && this.voucherSelf) {
                    this.op3Container.setVisibility(View.GONE);
                }
            } else {
                this.op3Container.setVisibility(View.GONE);
            }

            if (!op.field4Label.equalsIgnoreCase("")) {
                this.op4Label.setText(op.field4Label);
                this.op4Container.setVisibility(View.VISIBLE);

                if (this.isVoucher && this.voucherSelf) {
                    this.op4Container.setVisibility(View.GONE);
                }

            } else {
                this.op4Container.setVisibility(View.GONE);
            }

            // Operators with a fixed amount list use the spinner and hide the free-text box, and
            // the recharge button then reads the amount from the spinner listener instead of the
            // box.
            if (op.amounts.length > 0) {
                amountSpinner.setVisibility(View.VISIBLE);
                amountEdit.setVisibility(View.GONE);
                showAmountSpinner(op);
            } else {
                amountSpinner.setVisibility(View.GONE);
                amountEdit.setVisibility(View.VISIBLE);
            }

            // Remote Config key bbps_blacklist is matched by substring against the lowercased
            // value, so a blacklist of "gas,water" hides the icon for the gas type.
            String bbpsBlacklist = FirebaseRemoteConfig.getInstance().getString("bbps_blacklist");

            if (AppUtils.isNotEmpty(op.bbps) && !(bbpsBlacklist.toLowerCase().contains(rechargeType))) {
                // Only the value "1" shows the icon and sets RechargeConfig.bbpsEnabled to "true";
                // "0", any other value, an empty value or a blacklisted type all hide it and set
                // "false".
                if (op.bbps.equalsIgnoreCase("1")) {
                    this.bbpsIcon.setVisibility(View.VISIBLE);
                    RechargeConfig.bbpsEnabled = "true";
                } else if (op.bbps.equalsIgnoreCase("0")) {
                    this.bbpsIcon.setVisibility(View.GONE);
                    RechargeConfig.bbpsEnabled = "false";
                } else {
                    this.bbpsIcon.setVisibility(View.GONE);
                    RechargeConfig.bbpsEnabled = "false";
                }
            } else {
                this.bbpsIcon.setVisibility(View.GONE);
                RechargeConfig.bbpsEnabled = "false";
            }


        }
    }

    /**
     * Searches the current type's operators for a numeric code. An unknown code returns the first
     * operator's name instead of null, so callers always get a name from this type; an empty list
     * throws IndexOutOfBoundsException. Because the list follows the tab, a code from another type
     * maps to this type's first operator.
     */
    private String operatorNameForCode(int code) {
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if (code == operator.code) {
                return operator.name;
            }
        }

        return operators.get(0).name;
    }

    /**
     * Fills the amount spinner from the operator's int amounts; a null or empty list leaves the
     * previous adapter in place.
     */
    private void showAmountSpinner(Operator op) {
        String[] amounts;
        if (op.amounts != null) {
            if (op.amounts.length > 0) {
                // Arrays.toString gives "[10, 20, 50]"; splitting on the brackets gives "" and
                // "10, 20, 50", and element 1 split on ", " gives "10", "20", "50".
                amounts = Arrays.toString(op.amounts).split("[\\[\\]]")[1].split(", ");
                amountAdapter = new RechargeFragment.OperatorSpinnerAdapter(getActivity(), R.layout.recharge_amount_spinner, amounts);
                amountAdapter.setDropDownViewResource(R.layout.planhound_custom_spinner_dropdown_item);
                amountSpinner.setAdapter(amountAdapter);
                amountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops dashes and all whitespace, then one leading zero: "098-765 43210" becomes
     * "09876543210" and then "9876543210". The first character is read, so the cleaned number must
     * not be empty.
     */
    private String normalizeNumber(String number) {
        number = number.replace("-", "");
        number = number.replaceAll("\\s+", "");
        StringBuilder sb = new StringBuilder(number);

        if (sb.charAt(0) == '0') {
            sb.deleteCharAt(0);
        }

        return sb.toString();
    }

    /**
     * This reuses the fragment's Volley queue, creating it only when missing, and fires one GET.
     * When the response carries an operator code other than -1, it moves the operator spinner to
     * that operator.
     */
    private void lookupOperatorForNumber(String lookupNumber) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        String url;

        if (!lookupNumber.isEmpty() && !lookupNumber.equalsIgnoreCase("")) {
            // The number goes in as the id query parameter; the reply is parsed as JSON with
            // integer keys "o" (operator code, -1 when unknown) and "r" (region).
            url = AppConfig.baseUrl + "/" + "convertnumber.json?id=" + lookupNumber;

            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // SETTING RESPONSES IN VARIABLES
                            int operatorCode = json.getInt("o");
                            // The region is stored even when the operator is unknown or the form
                            // is postpaid; the ratecard button later sends it as region_code.
                            regionCode = Integer.toString(json.getInt("r"));

                            // Only a prepaid form has its operator changed; a postpaid form keeps
                            // the user's choice.
                            if (operatorCode != -1 && isPrepaid.equalsIgnoreCase("true")) {
                                try {
                                    String operatorLabel = operatorNameForCode(operatorCode);
                                    // The operator's name is mapped to its position in the
                                    // spinner's list, with the first entry used when absent. When
                                    // the position changes, the spinner's item listener rewrites
                                    // operatorCode and rechargeType. Any exception here is
                                    // swallowed.
                                    int operatorPosition = Arrays.asList(getOperatorNames()).indexOf(operatorLabel);
                                    if (operatorPosition == -1) {
                                        operatorPosition = 0;
                                    }
                                    operatorSpinner.setSelection(operatorPosition, true);
                                } catch (Exception e) {

                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            };

            // ERROR RESPONCE
            Response.ErrorListener failure = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed lookup is only logged; the form keeps its current operator and
                    // region.
                    Log.i(tag, "VolleyError: " + error.getMessage());
                }
            };
            StringRequest request = new StringRequest(Request.Method.GET,
                    url, success, failure);

            requestQueue.add(request);

        }

    }

    /**
     * Opens the selected operator's plan terms in WebViewActivity. The URL asks for prepaid
     * voucher plans with a fixed region_id of 23 and the operator's code, plus the app version and
     * Android ID from AppUtils.
     */
    private void openPlanTerms() {
        Operator op = findOperator(operatorSpinner.getSelectedItem().toString());

        String action = AppConfig.baseUrl + "/" + "rechargeplans" +
                "?search_type=voucher" +
                "&type=prepaid" +
                "&region_id=23" +
                "&unique_provider_id=" + String.valueOf(op.code) +
                "&mobile_only=1" +
                "&wap=true" +
                "&mobile=true" +
                "&app_name=ratewise&app_version=" + AppUtils.getVersionName(appContext) +
                "&android_id=" + AppUtils.getAndroidId(appContext);

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", "Terms and Conditions");
        intent.putExtra("action", action);

        startActivity(intent);
    }

    /**
     * Turns the saved-numbers JSON array into UserNumber items for the horizontal strip above the
     * form. The list is cleared first, so a repeated response replaces entries instead of
     * appending them. Each entry needs type, number, operator, operatorname, amount, region_id and
     * connectionType. A missing key throws JSONException, which hides the strip but leaves the
     * entries parsed so far in the list; an empty array also hides it.
     */
    private void loadPreviousRecharges(String response) {
        if (!response.equals("") && response != null) {
            try {
                JSONArray userNumbers = new JSONArray(response);
                // parse string to json
                // loop over entries and arrive at adapter
                previousRecharges2.clear();
                for (int i = 0; i < userNumbers.length(); i++) {
                    JSONObject userNumber = userNumbers.getJSONObject(i);
                    String type = userNumber.getString("type");
                    String number = userNumber.getString("number");
                    String operator = userNumber.getString("operator");
                    String operatorName = userNumber.getString("operatorname");
                    String amount = userNumber.getString("amount");
                    String region = String.valueOf(userNumber
                            .getString("region_id"));
                    String connType = String.valueOf(userNumber
                            .getString("connectionType"));

                    UserNumber num = new UserNumber(type, number, operator,
                            operatorName, amount, region, connType);
                    previousRecharges2.add(num);

                    // AppConfig.savedNumbers is kept free of duplicates by checking before adding.
                    if (number != null) {
                        if (!AppConfig.savedNumbers.contains(number)) {
                            AppConfig.savedNumbers.add(number);
                        }

                        if (debug) {
                            Log.i(tag, "previous recharges number : " + number);
                        }
                    }

                }

                // A non-empty list gets a new adapter and a horizontal layout manager, is shown,
                // and reloadLayout then reapplies the static recharge state to the form.
                if (!previousRecharges2.isEmpty()) {
                    previousRechargesAdapter = new UserNumberAdapter(this, appContext,
                            previousRecharges2);

                    if (previousRechargesAdapter != null) {
                        layoutManager = new LinearLayoutManager(getActivity().getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
                        previousRechargesRecycler.setLayoutManager(layoutManager);
                        previousRechargesRecycler.setAdapter(previousRechargesAdapter);
                        previousRechargesContainer.setVisibility(View.VISIBLE);
                        // Clearing this flag stops the number box's beforeTextChanged from copying
                        // the spinner's current operator over operatorCode when reloadLayout
                        // writes the number.
                        operatorSelectedByUser = false;
                        try {
                            reloadLayout();
                        } catch (Exception e) {
                            Log.i(tag, "onActivityResult Error: " + e.toString());
                        }
                    } else {
                        Log.i(tag, "Adapter NULL");
                        previousRechargesContainer.setVisibility(View.GONE);
                    }

                } else {
                    previousRechargesContainer.setVisibility(View.GONE);
                }
            } catch (JSONException e) {

                e.printStackTrace();
                previousRechargesContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies two Remote Config strings into RechargeConfig statics; the recharge button calls this
     * just before starting RechargeTaskRunner so the latest values are in place.
     */
    private void loadRechargeMessages() {
        RechargeConfig.otpValidationMessage = FirebaseRemoteConfig.getInstance().getString("otp_validation_message");
        RechargeConfig.operatorAssetsPath = FirebaseRemoteConfig.getInstance().getString("operator_assets_path");
    }

    /**
     * Replaces the static rechargeOptions with a fresh OperatorRepository whose remote URL comes
     * from the Remote Config key get_recharge_options. A failed remote fetch is logged and
     * ignored, and loadLocal runs either way, so stored operator data is still used.
     */
    private void fetchOperators() {
        rechargeOptions = new RechargeOptions(getActivity(), appContext);
        rechargeOptions.repository = new OperatorRepository(appContext);
        rechargeOptions.repository.optionsUrl = FirebaseRemoteConfig.getInstance().getString("get_recharge_options");
        try {
            rechargeOptions.repository.fetchRemote();
        } catch (Exception e) {
            Log.i(tag, "fetchOperators Error: " + e.toString());
        }

        rechargeOptions.repository.loadLocal();
    }

    // drops a leading +91 / 91 country prefix from mobile numbers
    private void stripCountryCode() {
        // This applies only to mobile numbers longer than three characters. For example,
        // "+919876543210" loses three characters to become "9876543210", and "919876543210" loses
        // two; a ten-digit number starting with 91 is a number, not a prefix.
        if (mobileNumber.length() > 3 && rechargeType.equalsIgnoreCase("mobile")) {
            if (mobileNumber.startsWith("+91")) {
                mobileNumber = mobileNumber.substring(3, mobileNumber.length());
            } else if (mobileNumber.startsWith("91") && mobileNumber.length() > 10) {
                mobileNumber = mobileNumber.substring(2, mobileNumber.length());
            }
        }
    }

    /**
     * This builds the contact autocomplete for the number box. Each typed constraint queries the
     * phone filter URI, and the chosen row is turned back into text through AppUtils.normalizeMobileNumber.
     */
    private void setupContactSuggestions() {
        // Starts with a null cursor; each suggestion row shows the phone number in text1 and the
        // contact name in text2.
        this.contactsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.phonenumber_list_item, null,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,},
                new int[]{R.id.text1, R.id.text2},
                0);

        this.contactsFilter = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                Cursor cur = null;

                try {
                    // A null constraint, or any failure in the query, returns a null cursor, which
                    // gives no suggestions.
                    if (constraint == null) {
                        return null;
                    } else {
                        return getActivity().getContentResolver().query(
                                Uri.withAppendedPath(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                                        constraint.toString()), null, null, null, null);
                    }

                } catch (Exception e) {
                    return cur;
                }
            }
        };

        this.contactsAdapter.setFilterQueryProvider(this.contactsFilter);
        this.contactsAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // The chosen row is turned into text by AppUtils.normalizeMobileNumber; if reading
                // the column fails, the error is logged and null is returned.
                String value = null;

                try {
                    value = AppUtils.normalizeMobileNumber(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                } catch (Exception e) {
                    Log.i(tag, "convertToString Error: " + e.toString());
                }

                return value;
            }
        });
        // Attaching a new adapter replaces the earlier one; resetForm rebuilds it each time it
        // runs.
        this.numberEdit.setAdapter(this.contactsAdapter);
    }

    /**
     * Rebuilds the operator spinner for the current type and connection, then selects the operator
     * for operatorCode when that code is set and not "-1". The local rechargeOptions holds names
     * and is not the static field of the same name. Since operatorNameForCode falls back to the
     * first operator, an unknown code selects the first entry.
     */
    private void populateOperatorSpinner() {
        String[] rechargeOptions = getOperatorNames();

        if (rechargeOptions != null) {
            this.operatorAdapter = new OperatorSpinnerAdapter(getActivity(), R.layout.recharge_operator_spinner, rechargeOptions);
            this.operatorAdapter.setDropDownViewResource(R.layout.planhound_custom_spinner_dropdown_item);
            this.operatorSpinner.setAdapter(this.operatorAdapter);
            this.operatorAdapter.notifyDataSetChanged();

            if (!operatorCode.equalsIgnoreCase("") && !operatorCode.equalsIgnoreCase("-1")) {

                String op = operatorNameForCode(Integer.parseInt(operatorCode));
                if (Arrays.asList(rechargeOptions).contains(op)) {
                    int operatorPosition = Arrays.asList(rechargeOptions).indexOf(op);
                    operatorSpinner.setSelection(operatorPosition);
                }

            }
        }

    }

    /**
     * Returns the spinner's operator names for the current type and connection. As a side effect
     * it replaces the operators field with that type's list, which operatorNameForCode and
     * findOperator then search. Any failure shows a toast and returns a fixed list of nine names
     * instead.
     */
    private String[] getOperatorNames() {
        String[] operatorNames;
        int i = 0;

        if (debug) {
            Log.i(tag, "getOperatorNames");
        }

        try {
            // The operators field is replaced before any filtering, so it always holds the whole
            // type, including operators left out of the postpaid list.
            operators = rechargeOptions.repository.findType(rechargeType).operators;
            operatorNames = new String[operators.size()];

            // Postpaid mobile or datacard lists only operators with postpaidSupported, fully
            // sorted; for example, three operators of which two support postpaid give a two-name
            // list.
            if (Arrays.asList(this.mobileTypes).contains(rechargeType) &&
                    isPrepaid.equalsIgnoreCase("false")) {
                ArrayList<String> operatorsForPostpaid = new ArrayList<String>();
                for (i = 0; i < operators.size(); i++) {
                    Operator operator = operators.get(i);

                    if (operator.postpaidSupported) {
                        operatorsForPostpaid.add(operator.name);
                    }
                }

                operatorNames = operatorsForPostpaid.toArray(new String[0]);
                Arrays.sort(operatorNames);
            } else {

                for (i = 0; i < operators.size(); i++) {
                    operatorNames[i] = operators.get(i).name;

                    if (i == operators.size() - 1) {
                        break;
                    }
                }

                // Sorts every name except the last, which keeps its repository position at the
                // end: [Delta, Alpha, Beta] becomes [Alpha, Delta, Beta]. With no operators the
                // range end is -1, so the sort throws and the catch below supplies the fallback
                // list.
                Arrays.sort(operatorNames, 0, operatorNames.length - 1);
            }

        } catch (Exception e) {
            Toast.makeText(appContext, "Please close and relaunch the app", Toast.LENGTH_SHORT).show();

            String[] _operators = {"Aircel", "Airtel", "BSNL", "Idea",
                    "MTS", "Reliance 4G", "Reliance GSM", "Tata Docomo",
                    "Vodafone"};

            operatorNames = _operators;
        }

        return operatorNames;
    }

    /**
     * Sets the label used in fee messages, shows the ratecard button only for prepaid (when the
     * connection choice is on screen), and rebuilds the operator spinner, since the postpaid list
     * differs from the prepaid one.
     */
    private void updateRechargeMode() {
        if (isPrepaid.equalsIgnoreCase("false")) {
            this.rechargeLabel = "Bill Payment";

            if (this.connTypeGroup.getVisibility() == View.VISIBLE) {
                this.ratecardButton.setVisibility(View.GONE);
            }
        } else {
            this.rechargeLabel = "Recharge";

            if (this.connTypeGroup.getVisibility() == View.VISIBLE) {
                this.ratecardButton.setVisibility(View.VISIBLE);
            }
        }

        this.populateOperatorSpinner();
    }

    /**
     * Requests the signed-in user's saved numbers with the token from prefs; an empty token is
     * still sent. It needs requestQueue, which onCreate creates first. Failures and parse
     * exceptions leave the strip as it was.
     */
    private void fetchUserNumbers() {
        String authToken = prefs.getString("token", "");
        String url = AppConfig.baseUrl + "/"
                + "recharge/getusernumbers.json?auth_token=" + authToken;

        // SUCCESS LISTENER
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadPreviousRecharges(response);
                } catch (Exception e) {

                }
            }
        };

        // ERROR LISTENER
        Response.ErrorListener failure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        };

        StringRequest request = new StringRequest(Request.Method.GET,
                url, success, failure);
        requestQueue.add(request);
    }

    /**
     * Sends a Google Analytics checkout screen-view hit built from "Recharge", rechargeType,
     * operatorName, packIdValue, the parsed price and a quantity of 1, then clears activeRequest.
     */
    public void trackCheckout() {
        Double price = Double.valueOf(0);

        // A non-numeric or null amount is sent as price 0.0; "150" is sent as 150.0.
        try {
            price = Double.parseDouble(rechargeAmount);
        } catch (Exception e) {
            price = 0.0;
        }

        com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
                .b("Recharge")
                .d(rechargeType)
                .c(operatorName)
                .e(packIdValue)
                .a(price.doubleValue())
                .b(1);

        com.google.android.gms.analytics.ecommerce.ProductAction checkoutAction = new com.google.android.gms.analytics.ecommerce.ProductAction(
                "checkout").a(1);

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder screenView = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                .a(product).a(checkoutAction);

        // Also send the screenView hit using the same tracker.
        Tracker tracker = ((PlanhoundApplication) getActivity()
                .getApplication())
                .getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);

        tracker.setScreenName("RechargeScreen");
        tracker.send(screenView.a());

        activeRequest = null;


    }

    /**
     * Handles account menu items, reached from the bottom popup menu and from the
     * "menu-item-action-bar" local broadcast. Orders and points need a network; logout does not.
     */
    public void handleMenuItem(int itemId) {
        switch (itemId) {
            case R.id.view_orders_menu_item:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    authToken = prefs.getString("token", "");

                    // The existing orders task is refreshed only when the last activity result had
                    // code 100; otherwise a new task starts with the stored token.
                    if (lastRequestCode == 100 && ordersTask != null) {
                        ordersTask.refresh();
                    } else if (authToken != null) {
                        ordersTask = new OrdersTask(getActivity(),
                                getActivity());
                        ordersTask.execute(authToken);
                    }
                }
                break;
            case R.id.points_menu_item:
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Fetches recharge points off the main thread with a cancelable progress
                    // dialog; a null result only dismisses the dialog.
                    new AsyncTask<Void, Void, String>() {
                        private ProgressDialog progress;

                        @Override
                        protected String doInBackground(Void... arg0) {
                            return new RechargePointsFetcher().fetchPoints(getActivity());
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            progress.dismiss();

                            if (result != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("Ratewise.example")
                                        .setMessage(
                                                "Your recharge points are \u20b9 "
                                                        + result)
                                        .setPositiveButton("OK", null).show();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            progress = new ProgressDialog(getActivity());
                            progress.setTitle("Ratewise.example");
                            progress.setMessage("Retreiving Recharge Points");
                            progress.setCancelable(true);
                            progress.setCanceledOnTouchOutside(true);
                            progress.show();
                        }

                    }.execute();
                }
                break;
            case R.id.logout_menu_item:
                // Logout clears the stored token with commit, which writes synchronously, then
                // runs onResume again so the header, numbers container and offers reflect the
                // signed-out state.
                authToken = "";
                SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor;
                editor = dp.edit();
                editor.putString("token", "");
                editor.commit();
                this.signupText.setText("Sign up/Sign in");
                this.onResume();

                break;
        }
    }

    /**
     * Shows a coupon or share offer in the sliding coupon panel: loads its image, sets the button
     * label and title, and hides the recharge button while the panel is in use. A null offer or a
     * missing image view does nothing.
     */
    public void showCouponOffer(CouponOffer offer) {
        if (offer != null) {
            if (this.couponCreative != null) {
                // When the image loads, it is shown and the spinner hidden; when it fails, the
                // whole coupon panel is removed from the layout.
                com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        couponCreative.setVisibility(View.VISIBLE);

                        if (couponProgressBar != null) {
                            couponProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError() {
                        couponLayer.setVisibility(View.GONE);
                    }
                };

                // A non-empty offer_slider_image pref takes the place of the offer's own image,
                // and both loads bypass Picasso's memory and disk caches.
                String sliderImage = this.prefs.getString("offer_slider_image", "");
                boolean overrideCreative = sliderImage != null
                        & !sliderImage.equalsIgnoreCase("");

                // If loading the override image throws, the offer's own image is tried, and the
                // first exception is then logged.
                if (overrideCreative) {
                    try {
                        com.squareup.picasso.Picasso.with(this.appContext)
                                .load(sliderImage)
                                .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                                .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                                .into(this.couponCreative, callback);
                    } catch (Exception e) {
                        try {
                            com.squareup.picasso.Picasso.with(this.appContext)
                                    .load(offer.imageUrl)
                                    .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                                    .into(this.couponCreative, callback);
                        } catch (Exception _e) {

                        }
                        Log.i(tag, "Exception : " + e.toString());
                    }
                } else {
                    try {
                        com.squareup.picasso.Picasso.with(this.appContext)
                                .load(offer.imageUrl)
                                .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                                .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                                .into(this.couponCreative, callback);
                    } catch (Exception e) {

                    }
                }

                // Button label order: the offer_slider_button pref if set, "SHARE" for the share
                // coupon code, otherwise "use coupon"; an exception, such as a null offer code,
                // gives "PROCEED".
                try {
                    if (!this.prefs.getString("offer_slider_button", "").equalsIgnoreCase(""))

                    {
                        chooseCouponButton.setText(this.prefs.getString("offer_slider_button", ""));
                    } else if (offer.code.equalsIgnoreCase(AppConfig.shareCouponCode)) {
                        chooseCouponButton.setText("SHARE");
                    } else {
                        chooseCouponButton.setText("use coupon");
                    }

                } catch (Exception e) {
                    chooseCouponButton.setText("PROCEED");
                }

                chooseCouponButton.setVisibility(View.VISIBLE);

                // When offer_headline is set, the title text comes from offer_slider_headline and
                // the header color from offer_slider_background, defaulting to #ff9800; a bad
                // color string is logged. Otherwise the offer's text is used, or "Share Ratewise"
                // when both are empty.
                try {
                    if (!this.prefs.getString("offer_headline", "").equalsIgnoreCase("")) {
                        try {
                            couponTitle.setText(this.prefs.getString("offer_slider_headline", ""));
                            couponHeader.setBackgroundColor(Color.parseColor(this.prefs.getString("offer_slider_background", "#ff9800").toUpperCase()));
                            couponTitle.setTextColor(getResources().getColor(R.color.white));
                        } catch (Exception e) {
                            Log.i(tag, "Exception : " + e.toString());
                        }


                    } else if (couponTitle != null && !offer.text.toString().equalsIgnoreCase("")) {
                        couponTitle.setText(offer.text);
                        couponTitle.setTextColor(getResources().getColor(R.color.partialdata));
                    } else if (couponTitle != null && couponTitle.getText().toString().equalsIgnoreCase("")) {
                        couponTitle.setText("Share Ratewise");
                        couponTitle.setTextColor(getResources().getColor(R.color.partialdata));
                    }
                } catch (Exception e) {
                    couponTitle.setText("Share Ratewise");
                    couponTitle.setTextColor(getResources().getColor(R.color.partialdata));

                }

                // Callback a hides the recharge button and callback d shows it again; onPause also
                // makes it visible.
                this.couponLayer.setOnInteractListener(new SlidingLayer.a() {
                    @Override
                    public void a() {
                        if (rechargeButton != null) {
                            rechargeButton.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void b() {

                    }

                    @Override
                    public void c() {

                    }

                    @Override
                    public void d() {
                        if (rechargeButton != null) {
                            rechargeButton.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        }
    }

    /**
     * Selects the operator for a numeric code given as text; the code must parse as an integer. An
     * unknown code or a name not in the list selects the first entry.
     */
    public void selectOperatorByCode(CharSequence operator) {
        String opName = operatorNameForCode(Integer.valueOf(operator.toString()));

        int operatorPosition = Arrays.asList(getOperatorNames()).indexOf(opName);

        if (operatorPosition == -1) {
            operatorPosition = 0;
        }

        operatorSpinner.setSelection(operatorPosition, true);

    }

    public void setCouponCode(String parameter) {
        couponCode = parameter;
    }

    /**
     * Sends the current static recharge state to the sign-up screen, so the recharge can continue
     * after sign-in; the coupon code is added only while a coupon is applied.
     */
    public void openSignup() {
        Intent intent = new Intent(getActivity(), RechargeSignupActivity.class);

        intent.putExtra("operator", operatorName);
        intent.putExtra("number", mobileNumber);
        intent.putExtra("value", rechargeAmount);
        intent.putExtra("type", rechargeType);
        intent.putExtra("atype", amountType);
        intent.putExtra("opcode", operatorCode);
        intent.putExtra("pack_id", packIdValue);
        intent.putExtra("connectionType", isPrepaid);
        intent.putExtra("letitgothrough", letItGoThrough);
        if (couponApplied && couponOffer != null) {
            intent.putExtra("coupon_code", couponOffer.code);
        }

        // The checkout is tracked before the screen changes, which also clears activeRequest.
        trackCheckout();
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.slide_out_top);
    }

    /**
     * This picks an operator by display name, at its position in getOperatorNames (the
     * spinner's list). Any failure is swallowed and leaves the spinner as it was.
     */
    public void selectOperatorByName(String opName) {
        try {
            int operatorPosition = Arrays.asList(getOperatorNames()).indexOf(
                    opName);

            Log.i(tag, "operatorNames: " + operatorPosition);

            if (operatorPosition == -1) {
                operatorPosition = 0;
            }

            operatorSpinner.setSelection(operatorPosition, true);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a share offer from AppConfig.shareCouponCode and the offer_slider_headline pref, used
     * as both title and text, and shows it. A null share code shows nothing.
     */
    public void showShareOffer() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.appContext);
        }

        if (this.couponTitle != null) {
            couponTitle.setText(this.prefs.getString("offer_headline", ""));
            couponLayer.setVisibility(View.INVISIBLE);
        }

        // The share code becomes the offer code; the coupon button compares it with
        // AppConfig.shareCouponCode to decide whether a tap shares the app or toggles a coupon.
        String url = AppConfig.shareCouponCode;
        String title = this.prefs.getString("offer_slider_headline", "Share Ratewise");
        String text = this.prefs.getString("offer_slider_headline", "Share Ratewise");
        String image = AppConfig.shareImageUrl;

        if (url != null) {
            couponOffer = new CouponOffer(url, title, text, image, false);
            showCouponOffer(couponOffer);
        }
    }

    /**
     * Prefills the form from campaign values saved in couponPrefs, then requests the coupon's JSON
     * and shows it if it is valid. It does nothing once couponOffer is set. couponPrefs is
     * assigned only in onResume, so that must run first.
     */
    public void loadCouponByCode(String code) {
        if (couponOffer == null) {
            if (this.requestQueue == null) {
                this.requestQueue = Volley.newRequestQueue(this.appContext);
            }

            if (this.couponPrefs.contains("coupon_type") && !this.couponPrefs.getString("coupon_type", "").equalsIgnoreCase("")) {
            }

            // A saved campaign number fills both the number box and the static mobileNumber.
            if (couponPrefs.contains("coupon_number") && !couponPrefs.getString("coupon_number", "").equalsIgnoreCase("")) {
                numberEdit.setText(couponPrefs.getString("coupon_number", ""));
                mobileNumber = couponPrefs.getString("coupon_number", "");
            }

            if (couponPrefs.contains("coupon_value") && !couponPrefs.getString("coupon_value", "").equalsIgnoreCase("")) {
                amountEdit.setText(couponPrefs.getString("coupon_value", ""));
            }

            // With a campaign operator saved and a number present, non-DTH types strip the country
            // code and look up the number's operator.
            if (couponPrefs.contains("coupon_operator") && !couponPrefs.getString("coupon_operator", "").equalsIgnoreCase("")) {
                if (!rechargeType.equalsIgnoreCase("dth") && !mobileNumber.equalsIgnoreCase("")) {
                    stripCountryCode();
                    lookupOperatorForNumber(mobileNumber);
                }
            }

            if (couponPrefs.contains("coupon_packid") && !this.couponPrefs.getString("coupon_packid", "").equalsIgnoreCase("")) {
                packIdValue = this.couponPrefs.getString("coupon_packid", "-1");
            }

            // fetch coupon parts from campaign
            String url = AppConfig.baseUrl + "/" + code + ".json";

            if (this.couponTitle != null) {
                couponTitle.setText("Loading coupon ...");
                couponLayer.setVisibility(View.INVISIBLE);
            }


            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String cpar = json.getString("coupon_code");
                            String title = json.getString("title");
                            String text = json.getString("text");
                            String image = json.getString("offer_image_url");
                            boolean isValid = json.getBoolean("is_valid");

                            // An invalid coupon is still stored in couponOffer, which stops later
                            // loads, but it is not shown.
                            if (cpar != null) {

                                couponOffer = new CouponOffer(cpar, title, text, image, isValid);


                                if (isValid) {
                                    showCouponOffer(couponOffer);
                                }
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            };

            // ERROR RESPONCE
            Response.ErrorListener failure = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
            StringRequest request = new StringRequest(Request.Method.GET,
                    url, success, failure);

            requestQueue.add(request);
        }
    }

    /**
     * Finds an operator of the current type by case-insensitive name, else returns the first one.
     * With no operators it shows a toast, finishes the host activity and returns null, so callers
     * must handle null.
     */
    public Operator findOperator(String operatorName) {
        Operator operator;

        for (int i = 0; i < operators.size(); i++) {
            operator = operators.get(i);
            if (operatorName.equalsIgnoreCase(operator.name)) {
                return operator;
            }
        }

        try {
            operator = operators.get(0);
        } catch (Exception e) {
            Toast.makeText(appContext, "Please clear all other applications and relaunch the app", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            operator = null;
        }

        return operator;
    }

    /**
     * The scroll is posted so it runs after pending layout passes instead of before them.
     */
    public void scrollToTop() {
        if (this.scrollView != null) {
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Returns the form to its per-type defaults: prepaid, empty and hidden extra fields, no BBPS
     * icon and no voucher choice, then shows the controls each type uses. The static recharge
     * values are left alone, apart from isPrepaid.
     */
    public void resetForm() {
        isPrepaid = "true";
        // RadioGroup.check calls onCheckedChanged only when the checked button changes, so a
        // postpaid form switches back here and its operator list is rebuilt.
        connTypeGroup.check(R.id.radio_prepaid);

        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        connTypeGroup.setVisibility(View.GONE);
        tncsButton.setVisibility(View.GONE);
        ratecardButton.setVisibility(View.GONE);
        radioSpecialGroup.setVisibility(View.GONE);

        op1Text.setText("");
        op2Text.setText("");
        op3Text.setText("");
        op4Text.setText("");

        op1Container.setVisibility(View.GONE);
        op2Container.setVisibility(View.GONE);
        op3Container.setVisibility(View.GONE);
        op4Container.setVisibility(View.GONE);


        bbpsIcon.setVisibility(View.GONE);
        voucherGroup.setVisibility(View.GONE);

        isVoucher = false;

        // Mobile and datacard get the prepaid/postpaid choice and ratecard, DTH gets only
        // ratecard, electricity, insurance and unknown types take text input, and voucher types
        // get the terms button and the self/others choice.
        switch (rechargeType) {
            case "mobile":
                connTypeGroup.setVisibility(View.VISIBLE);
                ratecardButton.setVisibility(View.VISIBLE);
                break;
            case "datacard":
                connTypeGroup.setVisibility(View.VISIBLE);
                ratecardButton.setVisibility(View.VISIBLE);
                break;
            case "dth":
                ratecardButton.setVisibility(View.VISIBLE);
                break;
            case "broadband":
                break;
            case "landline":
                break;
            case "gas":
                break;
            case "electricity":
                numberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "insurance":
                numberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "movies":
            case "travel":
            case "fashion":
            case "lifestyle":
            case "food":
            case "shopping":
                tncsButton.setVisibility(View.VISIBLE);
                // Voucher types start in "self" mode with extra field 4 prefilled with the stored
                // email, or a placeholder address when none is stored.
                String email = prefs.getString("email", "User@mail.example");
                email.split("@");
                voucherGroup.setVisibility(View.VISIBLE);
                isVoucher = true;
                voucherGroup.check(R.id.radio_voucher_self);
                voucherSelf = true;
                op4Text.setText(email);
                break;
            default:
                numberEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }

        // Contact suggestions and the operator list are rebuilt last, after the input type and
        // connection are settled.
        setupContactSuggestions();
        populateOperatorSpinner();
    }

    /**
     * Pushes the static recharge state into the widgets: tab, connection, amount type, number,
     * operator and amount. Any exception is logged, leaving the form partly updated.
     */
    public void reloadLayout() {
        try {

            if (debug) {
                Log.i(tag, "reloadLayout");
            }

            if (debug) {
                Log.i(tag, "reloadLayout type: " + rechargeType);
            }
            if (debug) {
                Log.i(tag, "reloadLayout value: " + rechargeAmount);
            }
            if (debug) {
                Log.i(tag, "reloadLayout number: " + mobileNumber);
            }
            if (debug) {
                Log.i(tag, "reloadLayout isPrepaid: " + isPrepaid);
            }
            if (debug) {
                Log.i(tag, "reloadLayout atype: " + amountType);
            }
            if (debug) {
                Log.i(tag, "reloadLayout operatorCode: " + operatorCode);
            }

            // resetForm() (and a tab change) set prepaid; the wanted connection is checked below.
            String wantedPrepaid = isPrepaid;
            resetForm();

            int localTabNumber = 0;


            try {
                // The tab index is the type's position in the repository's typeNames; a type that
                // is missing gives -1, which the pager treats as its first page.
                localTabNumber = Arrays.asList(RechargeFragment.rechargeOptions.repository.typeNames.toArray()).indexOf(rechargeType);
            } catch (Exception e) {
                Log.i(tag, "optask Error: " + e.toString());
            }

            // When the page changes, onPageSelected runs and resets the form for that type before
            // the values below are applied.
            this.viewPager.setCurrentItem(localTabNumber, true);


            // Checking postpaid fires onCheckedChanged, which sets isPrepaid to "false", clears
            // the extra fields and rebuilds the operator list for postpaid.
            if (wantedPrepaid.equalsIgnoreCase("false")) {
                this.radioPostpaid.setChecked(true);
                this.radioPrepaid.setChecked(false);
            } else {
                this.radioPrepaid.setChecked(true);
                this.radioPostpaid.setChecked(false);
            }

            if (amountType.equalsIgnoreCase("S")) {
                this.radioSpecial.setChecked(true);
                this.radioNormal.setChecked(false);
            } else {
                this.radioNormal.setChecked(true);
                this.radioSpecial.setChecked(false);
            }

            // Writing the number runs the number watcher, which may start an operator lookup for
            // mobile numbers.
            if (AppUtils.isNotEmpty(mobileNumber)) {
                this.numberEdit.setText(mobileNumber);
            }


            int operatorPosition = 0;

            // The operator is set after the connection, so its position is taken from the list
            // that getOperatorNames gives for the final connection type.
            if (AppUtils.isNotEmpty(operatorCode)) {

                if (debug) {
                    Log.i(tag, "reloadLayout operatorCode : " + operatorCode);
                }


                String rechargeOperator = operatorNameForCode(Integer.parseInt(operatorCode));

                if (debug) {
                    Log.i(tag, "reloadLayout operatorName : " + rechargeOperator);
                }


                operatorPosition = Arrays.asList(getOperatorNames()).indexOf(rechargeOperator);

                if (operatorPosition == -1) {
                    operatorPosition = 0;
                }

                operatorSpinner.setSelection(operatorPosition, true);
            }

            if (amountSpinner.getVisibility() == View.VISIBLE) {
                if (AppUtils.isNotEmpty(rechargeAmount)) {
                    try {
                        // This finds the index of the amount in the operator's fixed amounts. If
                        // none matches, or when parsing fails, the amount is instead taken from
                        // the spinner's current item.
                        int[] amounts = findOperator(operatorNameForCode(Integer.parseInt(operatorCode))).amounts;
                        int amtPos = -1;
                        // With amounts {10, 20, 50} and rechargeAmount "20" the spinner moves to
                        // position 1; "25" matches nothing, and the spinner's current item is
                        // taken as the amount instead.
                        for (int index = 0; index < amounts.length; index++) {
                            if (amounts[index] == Integer.parseInt(rechargeAmount)) {
                                amtPos = index;
                                break;
                            }
                        }

                        if (amtPos == -1) {
                            rechargeAmount = amountSpinner.getSelectedItem().toString();
                        } else {
                            amountSpinner.setSelection(amtPos, true);
                        }
                    } catch (Exception e) {
                        rechargeAmount = amountSpinner.getSelectedItem().toString();
                    }
                } else {
                    rechargeAmount = amountSpinner.getSelectedItem().toString();
                }
            } else {
                if (debug) {
                    Log.i(tag, "reloadlayout value: " + rechargeAmount);
                }
                // In free-text mode the stored amount fills the box, which runs the amount watcher
                // and sets packIdValue to "-1" if it was empty.
                if (AppUtils.isNotEmpty(rechargeAmount)) {
                    amountEdit.setText(rechargeAmount);
                }
            }
        } catch (Exception e) {
            Log.i(tag, "reloadLayout Error: " + e.toString());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Applies results to the static recharge state, by request code: 100 for a number, amount and
     * provider, 101 for a saved number from the numbers dialog, 200 for a pack from the ratecard
     * screen, 204 for a prefilled number and amount, and 1001 for a picked contact. resultCode is
     * not checked. onResume also calls this to replay launch extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Code 100 with data takes number, amount, provider code and name and type (mobile
            // when empty), then redraws the form; with no data it only records the code.
            if (requestCode == 100) {
                if (data != null) {
                    mobileNumber = data.getStringExtra("number");
                    rechargeAmount = data.getStringExtra("amount");
                    operatorCode = data.getStringExtra("provider");
                    operatorName = data.getStringExtra("providername");
                    rechargeType = data.getStringExtra("type");

                    if (!AppUtils.isNotEmpty(rechargeType)) {
                        rechargeType = "mobile";
                    }

                    try {
                        reloadLayout();
                    } catch (Exception e) {
                        Log.i(tag, "onActivityResult Error: " + e.toString());
                    }
                }

                lastRequestCode = requestCode;
            } else if (requestCode == 101 && data != null) {
                UserNumber previousOperatorSelection = data
                        .getParcelableExtra("number");

                isPrepaid = previousOperatorSelection.isPrepaid;
                rechargeType = previousOperatorSelection.type;
                mobileNumber = previousOperatorSelection.number;
                rechargeAmount = previousOperatorSelection.amount;
                operatorCode = previousOperatorSelection.operator;
                operatorSelectedByUser = false;

                if (!AppUtils.isNotEmpty(rechargeType)) {
                    rechargeType = "mobile";
                }

                try {
                    reloadLayout();
                } catch (Exception e) {
                    Log.i(tag, "onActivityResult Error: " + e.toString());
                }

                lastRequestCode = requestCode;
            } else if (requestCode == 200 && data != null) {
                // Code 200 takes a serialized PackInfo; its amount, pack id, type, connection,
                // amount type and operator replace the current values before the form is redrawn.
                PackInfo pack = (PackInfo) data.getSerializableExtra("pack");
                // The amount is also stored in OperatorFragment's static selectedAmount.
                OperatorFragment.selectedAmount = pack.amount;
                packIdValue = pack.packId;
                amountText = pack.amountLabel;
                lastRequestCode = requestCode;

                if (data.hasExtra("number")) {
                    numberEdit.setText(data.getStringExtra("number"));
                }

                warningShown = data.getBooleanExtra("recharge_warning_popup", false);

                rechargeType = pack.type;
                rechargeAmount = pack.amount;

                // Only a connection type of "postpaid", in any case, gives isPrepaid "false";
                // anything else gives "true".
                if (pack.connectionType.equalsIgnoreCase("postpaid")) {
                    isPrepaid = "false";
                } else {
                    isPrepaid = "true";
                }

                amountType = pack.amountType;
                operatorCode = pack.operatorCode;

                if (!AppUtils.isNotEmpty(rechargeType)) {
                    rechargeType = "mobile";
                }

                try {
                    reloadLayout();
                } catch (Exception e) {
                    Log.i(tag, "onActivityResult Error: " + e.toString());
                }
            } else if (requestCode == 204) {
                if (data.hasExtra("num_sub_id")) {
                    numberEdit.setText(data.getStringExtra("num_sub_id"));
                }

                if (data.hasExtra("amount")) {
                    amountEdit.setText(data.getStringExtra("amount"));
                }

                Toast.makeText(appContext, "Please select mobile, datacard, dth and billing type", Toast.LENGTH_LONG).show();

            } else if (requestCode == 1001) {
                Cursor cursor = null;
                try {
                    Uri contactData = data.getData();
                    cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numberEdit.setText(AppUtils.normalizeMobileNumber(normalizeNumber(number)));
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both radio groups this fragment listens to. Changing the connection clears and hides
     * the extra fields and the BBPS icon, then rebuilds the mode and operator list. The voucher
     * group switches who the voucher is for.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int groupId = group.getId();

        if (groupId == R.id.radiogroup_conntype) {
            switch (checkedId) {
                case R.id.radio_prepaid:
                    isPrepaid = "true";

                    op1Text.setText("");
                    op2Text.setText("");
                    op3Text.setText("");
                    op4Text.setText("");

                    op1Container.setVisibility(View.GONE);
                    op2Container.setVisibility(View.GONE);
                    op3Container.setVisibility(View.GONE);
                    op4Container.setVisibility(View.GONE);

                    bbpsIcon.setVisibility(View.GONE);

                    updateRechargeMode();
                    break;
                case R.id.radio_postpaid:
                    isPrepaid = "false";

                    op1Text.setText("");
                    op2Text.setText("");
                    op3Text.setText("");
                    op4Text.setText("");

                    op1Container.setVisibility(View.GONE);
                    op2Container.setVisibility(View.GONE);
                    op3Container.setVisibility(View.GONE);
                    op4Container.setVisibility(View.GONE);

                    bbpsIcon.setVisibility(View.GONE);

                    updateRechargeMode();
                    break;
            }
        } else if (groupId == R.id.radiogroup_voucher_usage) {
            String email = prefs.getString("email", "");
            email.split("@");

            switch (checkedId) {
                // For self, fields 2 and 4 take the email and fields 3 and 4 are hidden; for
                // others, fields 1 and 2 are cleared, field 4 keeps the email, and fields 3 and 4
                // are shown.
                case R.id.radio_voucher_self:
                    voucherSelf = true;
                    op2Text.setText(email);
                    op4Text.setText(email);

                    op3Container.setVisibility(View.GONE);
                    op4Container.setVisibility(View.GONE);
                    break;
                case R.id.radio_voucher_others:
                    voucherSelf = false;
                    op1Text.setText("");
                    op2Text.setText("");
                    op4Text.setText(email);

                    op3Container.setVisibility(View.VISIBLE);
                    op4Container.setVisibility(View.VISIBLE);
                    break;

            }
        }

    }

    /**
     * Loads shared state before any view exists: prefs, the menu broadcast receiver, the request
     * queue, the campaign coupon code, operator data and the saved-numbers request. The host
     * activity must be a CheckCallLogActivity, since it is cast to one here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        CheckCallLogActivity activity = (CheckCallLogActivity) getActivity();

        // The broadcast carries the menu item's id in "menu_item_id"; an id of 0 is ignored.
        this.menuReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(
                        "menu-item-action-bar")) {
                    int menuItemId = intent.getIntExtra("menu_item_id", 0);

                    if (menuItemId != 0) {

                        handleMenuItem(menuItemId);

                    }

                }
            }

        };

        ((PlanhoundApplication) getActivity().getApplication())
                .getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);

        // Created before fetchUserNumbers and the later lookups, which add to it; onDestroy stops
        // it.
        this.requestQueue = Volley.newRequestQueue(this.appContext);
        // the campaign's coupon, from the install referrer's coupon_code
        setCouponCode(appContext.getSharedPreferences(AppConfig.sharedPrefsName, 0).getString("coupon_code", ""));

        IntentFilter filter = new IntentFilter();
        filter.addAction("menu-item-action-bar");

        // Registered with the application context; onDestroy unregisters it with the same context.
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(menuReceiver, filter);

        // load operators from file or web service
        this.fetchOperators();

        // With a repository available, one OperatorFragment per type and the pager adapter are
        // built now; otherwise OperatorsLoadTask builds them in the background.
        if (rechargeOptions != null) {
            if (rechargeOptions.repository != null) {
                for (int i = 0; i < rechargeOptions.repository.operatorTypes.size(); i++) {
                    OperatorType operatorType = rechargeOptions.repository.operatorTypes.get(i);
                    OperatorFragment operatorFragment = new OperatorFragment();

                    operatorFragment.setOperators(operatorType.name, operatorType.operators);
                    this.operatorFragments.add(operatorFragment);
                }

                // Tab titles switch to the repository's type names so they line up with the pages
                // built above.
                this.categoryNames = rechargeOptions.repository.typeNames.toArray(new String[rechargeOptions.repository.typeNames.size()]);

                this.operatorPagerAdapter = new OperatorPagerAdapter(activity.getSupportFragmentManager(),
                        this.operatorFragments, this.categoryNames);

            } else {
                this.loadTask = new OperatorsLoadTask();
                this.loadTask.execute(new String[0]);
            }

        } else {
            this.loadTask = new OperatorsLoadTask();
            this.loadTask.execute(new String[0]);
        }

        // The list exists before the request is sent, so loadPreviousRecharges can clear and fill
        // it when the response arrives.
        previousRecharges2 = new ArrayList<UserNumber>();

        try {
            this.fetchUserNumbers();
        } catch (Exception e) {

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates the form, binds every view, sets fonts and wires all listeners, and calls resetForm
     * only after the radio, spinner and text listeners are attached. Static RechargeConfig fields
     * get the recharge button and its progress bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read once here for the button handlers; onResume reads it again after sign-in or logout.
        authToken = prefs.getString("token", "");

        // Inflate the layout for this fragment
        rootView = (RelativeLayout) inflater.inflate(R.layout.rechargeinterface,
                null);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollinterface);
        this.loadingBar = (ProgressBar) rootView.findViewById(R.id.rechargescreen_progressbar);

        rechargeLayout = (RelativeLayout) rootView.findViewById(R.id.rellay);
        operatorNames = getResources().getStringArray(R.array.operators);
        operatorValues = getResources().getStringArray(
                R.array.operatorValues);
        rechargeButton = (Button) rootView.findViewById(R.id.recharge);
        this.rechargeProgressBar = (ProgressBar) rootView.findViewById(R.id.recharge_progressbar);
        RechargeConfig.rechargeButton = rechargeButton;
        RechargeConfig.rechargeProgressBar = rechargeProgressBar;

        // The account popup is anchored to the sign-up header; its items go through handleMenuItem
        // like the broadcast.
        this.bottomMenu = new PopupMenu(getActivity(), rootView.findViewById(R.id.signuplayout));
        bottomMenu.getMenuInflater().inflate(R.menu.recharge_fragment_menu_bottom, bottomMenu.getMenu());

        bottomMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleMenuItem(item.getItemId());
                return false;
            }
        });

        this.numbersContainer = (RelativeLayout) rootView
                .findViewById(R.id.viewnumbercontainer);

        this.noInternetDialog = new AlertDialog.Builder(
                getActivity());
        this.noInternetDialog
                .setMessage("No internet connectivity detected");
        this.noInternetDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Opens the saved-numbers dialog with this fragment as target and request code 101, so the
        // chosen number comes back through onActivityResult; without a network it shows the
        // no-internet dialog.
        this.numbersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (numbersDialog == null) {

                        numbersDialog = new NumbersDialogFragment(getActivity());

                    }

                    numbersDialog.setTargetFragment(RechargeFragment.this, 101);

                    if (!numbersDialog.isVisible()) {
                        numbersDialog.show(getFragmentManager(),
                                "numbers_fragment");
                    }

                } else {
                    try {
                        noInternetDialog.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Starts a recharge from the static state. With no token it opens sign-up; otherwise it
        // tracks the checkout, loads Remote Config messages and runs RechargeTaskRunner. Without a
        // network it shows a non-cancelable notice.
        this.rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the free-text box is read here; in spinner mode the amount spinner's
                // listener has already set rechargeAmount.
                if (amountEdit.getVisibility() == View.VISIBLE
                        && amountSpinner.getVisibility() == View.GONE) {
                    rechargeAmount = amountEdit.getText().toString();
                }

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if (authToken.equals("")) {
                        openSignup();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            trackCheckout();
                            loadRechargeMessages();

                            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            // The coupon code is passed only while a coupon is applied, otherwise
                            // an empty string; the four extra field values come from the text
                            // watchers.
                            RechargeTaskRunner mRechargeTask = new RechargeTaskRunner("Recharge", appContext, prefs.getString("token", ""), operatorName, operatorCode,
                                    mobileNumber, regionCode, rechargeAmount,
                                    rechargeType, amountType, packIdValue, isPrepaid, couponApplied && couponOffer != null ? couponOffer.code : "", RechargeConfig.paymentOption, fieldOne, fieldTwo, fieldThree, fieldFour);

                            mRechargeTask.execute();
                        }
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            getActivity());

                    dialog.setMessage("No internet connection detected. To recharge, we need to contact Ratewise");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int buttonId) {
                                }
                            });

                    dialog.create().show();
                }
            }
        });

        signupText = (TextView) rootView.findViewById(R.id.signuptextview);

        signupLayout = (RelativeLayout) rootView.findViewById(R.id.signuplayout);

        // Signed out, the header opens sign-up with "emailChange" set; signed in, it opens the
        // account menu.
        signupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authToken.equals("") || authToken == null) {
                    Intent signupPopup = new Intent(getActivity(),
                            RechargeSignupActivity.class);
                    signupPopup.putExtra("emailChange", true);
                    startActivity(signupPopup);
                    getActivity()
                            .overridePendingTransition(R.anim.slide_in_bottom,
                                    R.anim.slide_out_top);
                } else {
                    // signed in, the header opens the account menu (orders, points, log out)
                    bottomMenu.show();
                }
            }
        });
        profileImage = (ImageView) rootView.findViewById(R.id.profileimageview);

        this.numbersView = (TextView) rootView.findViewById(R.id.numbersview);
        this.numbersView.setTypeface(AppUtils.getTypeface(appContext));

        profileImage.setVisibility(View.GONE);

        // Created on each view creation with the host activity passed for both constructor
        // arguments.
        statusLoader = new RechargeStatusLoader(getActivity(), getActivity());

        this.bannerView = (NetworkImageView) rootView.findViewById(R.id.rechargenow_banner);
        // The banner appears only when the Remote Config key rechargenow_banner has a value, or in
        // debug; its click shows rechargenow_banner_tnc as a toast when that is set.
        String bannerSrc = FirebaseRemoteConfig.getInstance().getString("rechargenow_banner");
        if (debug || AppUtils.isNotEmpty(bannerSrc)) {
            this.imageLoader = VolleyProvider.getInstance(appContext).getImageLoader();
            this.bannerView.setImageUrl(bannerSrc, this.imageLoader);
            this.bannerView.setVisibility(View.VISIBLE);
        } else {
            this.bannerView.setVisibility(View.GONE);
        }

        this.bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bannerTnc = FirebaseRemoteConfig.getInstance().getString("rechargenow_banner_tnc");

                if (AppUtils.isNotEmpty(bannerTnc)) {
                    Toast.makeText(appContext, bannerTnc, Toast.LENGTH_LONG).show();
                }

            }
        });

        this.previousRechargesContainer = (RelativeLayout) rootView.findViewById(R.id.previous_recharges_container);
        this.previousRechargesLabel = (TextView) rootView.findViewById(R.id.previous_recharges_label);
        this.previousRechargesLeftArrow = (TextView) rootView.findViewById(R.id.previous_recharges_left_arrow);
        this.previousRechargesRightArrow = (TextView) rootView.findViewById(R.id.previous_recharges_right_arrow);
        this.previousRechargesRecycler = (RecyclerView) rootView.findViewById(R.id.previous_recharges_recyclerview);

        // Each arrow scrolls about four items: with the first visible item at 2, the left arrow
        // goes to position 0 instead of -2.
        previousRechargesLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutManager != null) {
                    int minPos = layoutManager.findFirstVisibleItemPosition() - 4;
                    Log.i(tag, "minPos: " + minPos);

                    if (minPos <= 0) {
                        minPos = 0;
                    }

                    previousRechargesRecycler.getLayoutManager().scrollToPosition(minPos);
                }
            }
        });

        previousRechargesRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutManager != null) {
                    // With the last visible item at 8 and 10 items in total, 12 is clamped to the
                    // last position, 9.
                    int maxPos = layoutManager.findLastVisibleItemPosition() + 4;
                    int totalCount = previousRechargesRecycler.getAdapter().getItemCount();
                    Log.i(tag, "maxPos: " + maxPos);
                    Log.i(tag, "totalCount: " + totalCount);

                    if (maxPos >= totalCount) {
                        maxPos = totalCount - 1;
                    }

                    previousRechargesRecycler.getLayoutManager().scrollToPosition(maxPos);
                }
            }
        });

        this.couponCreative = (ImageView) rootView
                .findViewById(R.id.coupon_creative);
        this.couponLayer = (SlidingLayer) rootView.findViewById(R.id.coupon_sliding_layer);
        this.couponProgressBar = (ProgressBar) rootView.findViewById(R.id.coupon_creative_progress_bar);
        this.couponArrow = (ImageView) rootView.findViewById(R.id.coupon_arrow);
        // Half-turn animations of 200 ms that keep their end state, pivoting 50 px across and 50
        // px down from the view's corner.
        this.rotateUp = new RotateAnimation(0.0f, 180.0f, 50.0f, 50.0f);
        this.rotateUp.setDuration(200);
        this.rotateUp.setFillAfter(true);

        this.rotateDown = new RotateAnimation(180.0f, 0.0f, 50.0f, 50.0f);
        this.rotateDown.setDuration(200);
        this.rotateDown.setFillAfter(true);

        this.chooseCouponButton = (Button) rootView
                .findViewById(R.id.choose_coupon_btn);

        // With an offer present, a "share" label on the share coupon shares the app; otherwise the
        // tap toggles the coupon on or off. The panel is closed in every case.
        this.chooseCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponOffer != null) {

                    // Sharing sends a store link as plain text, records the attempt with two
                    // push-service calls, and sets share_card_declined, which stops onResume from
                    // showing the share offer again.
                    if (chooseCouponButton.getText().toString().equalsIgnoreCase("share")
                            && couponOffer.code.equalsIgnoreCase(AppConfig.shareCouponCode)) {
                        couponApplied = false;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                        ak.a(userEmail);
                        ak.a(
                                "app_share_attempted", "yes");

                        SharedPreferences.Editor editor = prefs
                                .edit();
                        editor.putBoolean("share_card_declined",
                                true);
                        editor.commit();
                    } else {
                        // The toggle changes only couponApplied and the labels; the recharge
                        // button and openSignup read couponApplied to decide whether to send the
                        // code.
                        if (couponApplied) {
                            couponTitle
                                    .setText(couponOffer.text);
                            chooseCouponButton
                                    .setText("Apply coupon");
                            couponApplied = false;
                        } else {
                            couponTitle.setText("Coupon applied");
                            chooseCouponButton
                                    .setText("Remove coupon");
                            couponApplied = true;
                        }

                    }
                }

                couponLayer.b(true);
            }
        });
        couponTitle = (TextView) rootView.findViewById(R.id.coupon_title);
        horizontalBar = rootView.findViewById(R.id.horizontal_bar);
        couponHeader = (LinearLayout) rootView.findViewById(R.id.coupon_header);

        // A stored headline gets a colored header with white text; a bad or empty color string is
        // logged and leaves the default header.
        if (!prefs.getString("offer_headline", "").equalsIgnoreCase("")) {
            try {
                couponHeader.setBackgroundColor(Color.parseColor(this.prefs.getString("offer_slider_background", "")));
                couponTitle.setTextColor(getResources().getColor(R.color.white));
            } catch (Exception e) {
                Log.i(tag, "Exception : " + e.toString());
            }
        }

        slidingTabLayout = (SlidingTabLayout) rootView.findViewById(R.id.recharge_viewpager);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        RechargeFragment.sharedPager = viewPager;
        this.slidingTabLayout.setDefaultTabCount(0, false);

        this.slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                rechargeType = RechargeFragment.rechargeOptions.repository.typeNames.get(position);

                if (!AppUtils.isNotEmpty(rechargeType)) {
                    rechargeType = "mobile";
                }

                resetForm();

                if (AppUtils.isNotEmpty(operatorCode) && !operatorCode.equalsIgnoreCase("") && !operatorCode.equalsIgnoreCase("-1")) {
                    // look up operatorCode here and render accordingly
                    String operatorName = operatorNameForCode(Integer.parseInt(operatorCode));
                    Operator presentOperator = findOperator(operatorName);

                    showOperatorInfo(presentOperator);
                } else {
                    // With no operator code, the first operator of the selected type is shown.
                    showOperatorInfo(RechargeFragment.rechargeOptions.repository.operatorTypes.get(position).operators.get(0));
                }
            }
        });

        if (this.operatorPagerAdapter != null) {
            this.viewPager.setAdapter(this.operatorPagerAdapter);
            // Keeping 14 pages on each side alive holds all 15 default category pages, so
            // switching tabs does not recreate them.
            this.viewPager.setOffscreenPageLimit(14);
            this.slidingTabLayout.setViewPager(this.viewPager);
            this.operatorPagerAdapter.notifyDataSetChanged();
        }

        AppUtils.applyFont(rootView, R.id.numbersview, appContext, false);

        AppUtils.applyFont(rootView, R.id.mobile, appContext, false);
        AppUtils.applyFont(rootView, R.id.datacard, appContext, false);
        AppUtils.applyFont(rootView, R.id.dth, appContext, false);
        AppUtils.applyFont(rootView, R.id.Number, appContext, false);
        AppUtils.applyFont(rootView, R.id.recharge_conntype_fee_text, appContext, false);
        AppUtils.applyFont(rootView, R.id.Valuelabel, appContext, false);
        AppUtils.applyFont(rootView, R.id.Value, appContext, false);
        AppUtils.applyFont(rootView, R.id.Operatorlabel, appContext, false);
        AppUtils.applyFont(rootView, R.id.recharge, appContext, false);
        AppUtils.applyFont(rootView, R.id.signuptextview, appContext, false);

        AppUtils.applyFont(rootView, R.id.recharge_type_label, appContext, false);
        AppUtils.applyFont(this.couponTitle, appContext, false);
        AppUtils.applyFont(rootView, R.id.choose_coupon_btn, appContext, true);

        AppUtils.applyFont(rootView, R.id.recharge_prepaid, appContext, false);
        AppUtils.applyFont(rootView, R.id.recharge_postpaid, appContext, false);

        AppUtils.applyFont(rootView, R.id.previous_recharges_label, appContext, true);
        AppUtils.applyFont(rootView, R.id.previous_recharges_left_arrow, appContext, false);
        AppUtils.applyFont(rootView, R.id.previous_recharges_right_arrow, appContext, false);

        this.connTypeGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_conntype);
        this.radioPrepaid = (RadioButton) rootView.findViewById(R.id.radio_prepaid);
        this.radioPostpaid = (RadioButton) rootView.findViewById(R.id.radio_postpaid);
        this.voucherGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_voucher_usage);
        this.radioVoucherOthers = (RadioButton) rootView.findViewById(R.id.radio_voucher_others);
        this.radioVoucherSelf = (RadioButton) rootView.findViewById(R.id.radio_voucher_self);
        this.rechargeMessage = (TextView) rootView.findViewById(R.id.recharge_message);
        this.rechargeErrorMessage = (TextView) rootView.findViewById(R.id.recharge_error_message);

        this.numberLabel = (TextView) rootView.findViewById(R.id.recharge_number_label);
        this.numberEdit = (AutoCompleteTextView) rootView.findViewById(R.id.recharge_number);

        this.operatorSpinner = (Spinner) rootView.findViewById(R.id.recharge_operator);
        this.amountEdit = (AutoCompleteTextView) rootView.findViewById((R.id.recharge_amount));

        this.amountSpinner = (Spinner) rootView.findViewById(R.id.recharge_amount_spinner);

        this.ratecardButton = (Button) rootView.findViewById(R.id.ratecard_button);
        this.tncsButton = (Button) rootView.findViewById(R.id.tncs_button);
        this.radioSpecialGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup_special);
        this.radioNormal = (RadioButton) rootView.findViewById(R.id.radio_normal);
        this.radioSpecial = (RadioButton) rootView.findViewById(R.id.radio_special);
        this.op1Text = (EditText) rootView.findViewById(R.id.op1_text);
        this.op2Text = (EditText) rootView.findViewById(R.id.op2_text);
        this.op3Text = (EditText) rootView.findViewById(R.id.op3_text);
        this.op4Text = (EditText) rootView.findViewById(R.id.op4_text);

        this.op1Label = (TextView) rootView.findViewById(R.id.op1_label);
        this.op2Label = (TextView) rootView.findViewById(R.id.op2_label);
        this.op3Label = (TextView) rootView.findViewById(R.id.op3_label);
        this.op4Label = (TextView) rootView.findViewById(R.id.op4_label);
        this.op1Container = (LinearLayout) rootView.findViewById(R.id.op1_container);
        this.op2Container = (LinearLayout) rootView.findViewById(R.id.op2_container);
        this.op3Container = (LinearLayout) rootView.findViewById(R.id.op3_container);
        this.op4Container = (LinearLayout) rootView.findViewById(R.id.op4_container);
        this.bbpsIcon = (ImageView) rootView.findViewById(R.id.bbps_icon);


        this.radioPrepaid.setTypeface(AppUtils.getTypeface(getActivity()));
        this.radioPostpaid.setTypeface(AppUtils.getTypeface(getActivity()));
        this.radioVoucherSelf.setTypeface(AppUtils.getTypeface(getActivity()));
        this.radioVoucherOthers.setTypeface(AppUtils.getTypeface(getActivity()));

        AppUtils.applyFont(rootView,
                R.id.recharge_message, getActivity(), false);

        AppUtils.applyFont(rootView,
                R.id.recharge_error_message, getActivity(), false);
        AppUtils.applyFont(rootView,
                R.id.recharge_number_label, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.recharge_number, getActivity(),
                false);
        AppUtils.applyFont(rootView,
                R.id.recharge_operator_label, getActivity(), false);

        AppUtils.applyFont(rootView,
                R.id.recharge_amount_label, getActivity(), false);
        AppUtils.applyFont(rootView,
                R.id.recharge_amount, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.ratecard_button, getActivity(), false);

        this.radioNormal.setTypeface(AppUtils.getTypeface(getActivity()));
        this.radioSpecial.setTypeface(AppUtils.getTypeface(getActivity()));

        AppUtils.applyFont(rootView, R.id.op1_label, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.op2_label, getActivity(),
                false);
        AppUtils.applyFont(rootView, R.id.op3_label, getActivity(),
                false);
        AppUtils.applyFont(rootView, R.id.op4_label, getActivity(),
                false);
        AppUtils.applyFont(rootView, R.id.op1_text, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.op2_text, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.op3_text, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.op4_text, getActivity(), false);

        // This fragment handles both groups in onCheckedChanged, told apart by group id.
        this.connTypeGroup.setOnCheckedChangeListener(this);
        this.voucherGroup.setOnCheckedChangeListener(this);

        // A user or programmatic selection updates the operator's info, operatorCode and
        // rechargeType, and sets operatorSelectedByUser; a null operator shows a relaunch toast.
        this.operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operatorName = RechargeFragment.this.operatorSpinner.getSelectedItem().toString();
                Operator selected = findOperator(operatorName);

                if (selected != null) {
                    // For voucher self mode the contact fields are hidden first; showOperatorInfo
                    // applies the same rule.
                    if (isVoucher && voucherSelf) {
                        op3Container.setVisibility(View.GONE);
                        op4Container.setVisibility(View.GONE);
                    }

                    showOperatorInfo(selected);

                    operatorCode = String.valueOf(selected.code);
                    rechargeType = selected.type;
                    operatorSelectedByUser = true;
                } else {
                    Toast.makeText(appContext, "Please close and relaunch the app", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // For the mobile type, five or more characters become mobileNumber with any country code
        // removed. The lookup runs at exactly 5 and 10 characters: typing "98765" looks up the
        // number, "9876543210" looks it up again and sets numberLookupDone, and deleting a digit
        // clears the flag. At 10 digits the keyboard closes and focus moves to the operator
        // spinner. Other types copy the text as is.
        this.numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (rechargeType.equalsIgnoreCase("mobile")) {
                        // a number typed anew is looked up again
                        if (s.length() < 10) {
                            numberLookupDone = false;
                        }

                        if (skipNextNumberWatch) {
                            if (s.length() >= 5 && Arrays.asList(mobileTypes).contains(rechargeType)) {
                                mobileNumber = s.toString();

                                stripCountryCode();

                                // Operator lookup runs at 5 digits and again at 10 digits, once
                                // per number. Only the mobile type reaches here.
                                if ((mobileNumber.length() == 5 || mobileNumber.length() == 10) && !(numberLookupDone && mobileNumber.length() == 10)) {
                                    numberLookupDone = mobileNumber.length() == 10;
                                    lookupOperatorForNumber(mobileNumber);
                                }
                            }
                        } else {
                            skipNextNumberWatch = true;
                        }

                        if (mobileNumber.length() == 10) {
                            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
                            operatorSpinner.requestFocus();
                        }
                    } else {
                        mobileNumber = s.toString();
                    }

                } catch (Exception e) {
                    Log.i(tag, "Error: " + e.toString());
                }
            }

            // Runs before each edit: after a spinner selection it copies that operator's code and
            // type into the static fields once, so an edit keeps the user's chosen operator.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (operatorSelectedByUser) {
                    if (operatorSpinner != null) {
                        operatorName = operatorSpinner.getSelectedItem().toString();
                        Operator selected = findOperator(operatorName);

                        operatorCode = String.valueOf(selected.code);
                        rechargeType = selected.type;
                        operatorSelectedByUser = false;
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Called here, after the connection, voucher, spinner and number listeners exist, so its
        // changes reach them.
        this.resetForm();

        // The checked button's text decides the amount type: "Normal", in any case, gives "R" and
        // any other text gives "S".
        this.radioSpecialGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) RechargeFragment.this.rootView.findViewById(checkedId);
                String mode = rb.getText().toString().toLowerCase();
                amountType = mode.equalsIgnoreCase("normal") ? "R" : "S";
            }
        });

        // A typed amount sets both rechargeAmount and amountText, marks an empty pack id as "-1",
        // and clears warningShown.
        this.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                rechargeAmount = s.toString();
                amountText = s.toString();

                if (!AppUtils.isNotEmpty(packIdValue)) {
                    packIdValue = "-1";
                }

                warningShown = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        // A spinner amount updates the same fields as the typed-amount watcher.
        this.amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                rechargeAmount = RechargeFragment.this.amountSpinner.getSelectedItem().toString();
                amountText = RechargeFragment.this.amountSpinner.getSelectedItem().toString();

                if (!AppUtils.isNotEmpty(packIdValue)) {
                    packIdValue = "-1";
                }

                warningShown = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Watchers for the four extra fields copy each edit into fieldOne to fieldFour, which the
        // recharge button sends.
        this.op1Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                fieldOne = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        this.op2Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                fieldTwo = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        this.op3Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                fieldThree = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        this.op4Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                fieldFour = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        this.noInternetDialog = new AlertDialog.Builder(getActivity());
        this.noInternetDialog.setMessage("No internet connectivity detected");
        this.noInternetDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Opens RatecardActivity for result 200. Operator and region codes are added only when
        // set, and empty values count as -1 and are left out. The search type and "prepaid" or
        // "postpaid" are always sent.
        this.ratecardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Retrieving ...",
                        Toast.LENGTH_LONG).show();

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    Intent ratecardIntent = new Intent(getActivity(),
                            RatecardActivity.class);

                    int operatornum;
                    if (AppUtils.isNotEmpty(operatorCode)) {
                        operatornum = Integer
                                .parseInt(operatorCode);
                    } else {
                        operatornum = -1;
                    }
                    int regionnum;
                    if (AppUtils.isNotEmpty(regionCode)) {
                        regionnum = Integer.parseInt(regionCode);
                    } else {
                        regionnum = -1;
                    }

                    if (operatornum != -1) {
                        ratecardIntent.putExtra("operator_code",
                                operatornum);
                    }
                    if (regionnum != -1) {
                        ratecardIntent.putExtra("region_code",
                                regionnum);
                    }

                    ratecardIntent.putExtra("the_search_type",
                            rechargeType);
                    ratecardIntent.putExtra("prepaid_string",
                            isPrepaid.equalsIgnoreCase("false") ? "postpaid"
                                    : "prepaid");

                    // The chosen pack comes back through onActivityResult with request code 200.
                    startActivityForResult(ratecardIntent, 200);
                    getActivity().overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    try {
                        noInternetDialog.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        // Opens the selected operator's plan terms and clears returnedFromStop, which gates
        // onResume's delayed pending-coupon display.
        this.tncsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlanTerms();
                returnedFromStop = false;
            }
        });

        return rootView;
    }

    /**
     * The receiver registered in onCreate is removed here with the same application context, and
     * the request queue made in onCreate is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(
                menuReceiver);
        requestQueue.stop();
    }

    /**
     * Makes the recharge button visible again in case the coupon panel hid it, and marks the
     * remote default operator as applied once the user leaves while on another type.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.rechargeButton.getVisibility() != View.VISIBLE) {
            this.rechargeButton.setVisibility(View.VISIBLE);
        }

        if (!FirebaseRemoteConfig.getInstance().getString("rechargenow_default_operator_type").equals(rechargeType)) {
            defaultOperatorApplied = true;
        }
    }

    /**
     * Refreshes shared contexts, applies a pending coupon or the remote default operator, updates
     * the signed-in header, replays launch extras once and chooses between a campaign coupon and
     * the share offer. handleMenuItem also calls this directly on logout.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppConfig.appContext = getActivity().getApplicationContext();
        RechargeConfig.appContext = getActivity().getApplicationContext();
        AppConfig.rechargeFlowActive = false;
        activeRequest = null;
        String defaultOperatorType = FirebaseRemoteConfig.getInstance().getString("rechargenow_default_operator_type");
        final String defaultOperator = FirebaseRemoteConfig.getInstance().getString("rechargenow_default_operator");

        // A pending coupon sets the recharge type at once, but is shown half a second later and
        // only when the screen is coming back from onStop.
        if (AppConfig.pendingCouponOffer != null) {
            if (AppConfig.pendingOfferType != null) {
                rechargeType = AppConfig.pendingOfferType.toString();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (returnedFromStop) {
                        showCouponOffer(AppConfig.pendingCouponOffer);
                        returnedFromStop = false;
                    }
                }
            }, 500);

        } else if (AppUtils.isNotEmpty(defaultOperatorType) && AppUtils.isNotEmpty(defaultOperator) && !defaultOperatorApplied) {
            rechargeType = defaultOperatorType;

            try {
                // Moving to the default type's tab rebuilds the form, so the spinner holds that type's list.
                viewPager.setCurrentItem(rechargeOptions.repository.typeNames.indexOf(defaultOperatorType), true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(tag, "operator: " + defaultOperator);
                        selectOperatorByName(defaultOperator);
                    }
                }, 500);
            } catch (Exception e) {

            }
        }

        // A non-empty token shows the email and profile image, prepares the numbers dialog when
        // online and shows the saved-numbers entry; otherwise the sign-up prompt shows.
        authToken = prefs.getString("token", "");
        userEmail = prefs.getString("email", "");

        if (!authToken.equals("")) {
            signupText.setText(userEmail);
            profileImage.setVisibility(View.VISIBLE);

            if (AppUtils.isNetworkAvailable(getActivity())) {
                this.numbersDialog = new NumbersDialogFragment(getActivity());
            }

            this.signedIn = true;
            this.numbersContainer.setVisibility(View.VISIBLE);
        } else {
            signupText.setText("Sign Up/Sign In");
            profileImage.setVisibility(View.GONE);
            this.numbersContainer.setVisibility(View.GONE);
        }

        // A stored headline creates an offer with a single-space code from the slider prefs, so
        // couponOffer is set and later coupon loads are skipped.
        if (!prefs.getString("offer_headline", "").equalsIgnoreCase("")) {
            couponOffer = new CouponOffer(" ", prefs.getString("offer_slider_headline", ""),
                    null, prefs.getString("offer_slider_image", ""), true);

            showCouponOffer(couponOffer);
        }

        // Launch extras are replayed once as if they were activity results; the flag, or the
        // amount, that matched is then removed. Only the first matching case runs: pack, then
        // number, then number plus amount.
        Intent intent = getActivity().getIntent();

        if (intent.hasExtra("contains_pack") && intent.getBooleanExtra("contains_pack", false)) {
            activityResultCode = 200;

            onActivityResult(activityResultCode, Activity.RESULT_OK, intent);
            intent.removeExtra("contains_pack");
        } else if (intent.hasExtra("contains_number") && intent.getBooleanExtra("contains_number", false)) {
            activityResultCode = 101;

            onActivityResult(101, Activity.RESULT_OK, intent);
            intent.removeExtra("contains_number");
        } else if (intent.hasExtra("num_sub_id") && intent.hasExtra("amount")) {
            activityResultCode = 204;
            onActivityResult(204, Activity.RESULT_OK, intent);
            intent.removeExtra("amount");
        }

        // With a campaign code and new_coupon_available set, the coupon is loaded by code;
        // otherwise the share offer shows unless the user has already shared.
        if (!couponCode.equalsIgnoreCase("")) {
            couponPrefs = appContext.getSharedPreferences(AppConfig.sharedPrefsName, 0);

            if (couponPrefs.contains("new_coupon_available") && couponPrefs.getBoolean("new_coupon_available", false)) {
                loadCouponByCode(couponCode);
            } else {
                if (!prefs.getBoolean("share_card_declined", false)) {
                    showShareOffer();
                }
            }
        } else {
            if (!prefs.getBoolean("share_card_declined", false)) {
                showShareOffer();
            }
        }
    }

    /**
     * Marks that the screen was stopped, so the next onResume may show the pending coupon offer.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.returnedFromStop = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Array adapter that applies the app font from AppUtils.FONT_ASSET to both the closed spinner
     * view and dropdown rows; the row layouts must produce TextViews, since both views are cast.
     */
    private static class OperatorSpinnerAdapter extends ArrayAdapter<String> {
        private Typeface typeface;

        private OperatorSpinnerAdapter(Context context, int resource, String[] items) {
            super(context, resource, items);

            this.typeface = Typeface.createFromAsset(getContext().getAssets(), AppUtils.FONT_ASSET);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTypeface(this.typeface);
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTypeface(this.typeface);
            return v;
        }
    }

    // loads the recharge options in the background and builds the operator pages
    class OperatorsLoadTask extends AsyncTask implements Serializable {
        /**
         * Builds operator data off the main thread: if no operator file exists and a network is
         * available, default data is fetched; then the static repository is loaded and one page
         * per type is built. It needs the static rechargeOptions to exist; any failure in that
         * part is swallowed. The repository built here is returned to onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            OperatorRepository localOperatorRepository;
            File operatorFile;
            String url;
            Random r;

            // The file under the app's files dir decides whether default data must be fetched
            // first.
            operatorFile = new File(appContext.getFilesDir(), OperatorRepository.FILE_NAME);
            url = AppConfig.baseUrl + "/"
                    + "recharge/getrechargeoptions.json?rand=";

            r = new Random();
            url += r.nextInt();

            localOperatorRepository = new OperatorRepository(appContext);

            if (!operatorFile.exists() && AppUtils.isNetworkAvailable(appContext)) {
                localOperatorRepository.reset();
                try {
                    localOperatorRepository.fetchDefault();
                } catch (Exception e) {

                }

            }

            try {

                // The local repository is used only when the static one is missing; otherwise the
                // existing one is loaded again.
                if (RechargeFragment.rechargeOptions.repository == null) {
                    RechargeFragment.rechargeOptions.repository = localOperatorRepository;
                }

                RechargeFragment.rechargeOptions.repository.load(appContext);

                for (int i = 0; i < RechargeFragment.rechargeOptions.repository.operatorTypes.size(); i++) {
                    OperatorType operatorType = RechargeFragment.rechargeOptions.repository.operatorTypes.get(i);
                    OperatorFragment operatorFragment = new OperatorFragment();

                    operatorFragment.setOperators(operatorType.name, operatorType.operators);
                    operatorFragments.add(operatorFragment);
                }

                categoryNames = RechargeFragment.rechargeOptions.repository.typeNames.toArray(new String[RechargeFragment.rechargeOptions.repository.typeNames.size()]);
                // The pager adapter and tab titles are replaced from the background thread;
                // onPostExecute only hides the loading bar.
                operatorPagerAdapter = new OperatorPagerAdapter(getActivity()
                        .getSupportFragmentManager(), operatorFragments, categoryNames);

            } catch (Exception e) {
            }

            return localOperatorRepository;
        }

        /**
         * Hides the screen's loading bar; the repository argument is not read.
         */
        protected void hideLoading(OperatorRepository result) {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Object objectResult) {
            OperatorRepository localOperatorRepository = (OperatorRepository) objectResult;
            hideLoading(localOperatorRepository);
        }

        /**
         * Shows the loading bar before the background work starts, if the view has already been
         * bound.
         */
        @Override
        protected void onPreExecute() {
            if (RechargeFragment.this.loadingBar != null) {
                RechargeFragment.this.loadingBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
