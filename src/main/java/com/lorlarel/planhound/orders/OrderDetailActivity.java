/*
 * Shows one recharge order passed in the launching intent under the "order" extra. onCreate fills
 * the labels, picks a status icon, decides which of the receipt and voucher links appear, and
 * wires the support, receipt and voucher actions. Each of those actions builds an order page URL
 * on AppConfig.baseUrl and passes it to loadPage, which shows the activity's WebView over the
 * details; back then hides that view before it leaves the screen. Last, onCreate requests a native
 * ad, and renderNativeAd fills and shows the ad card when it arrives.
 */
package com.lorlarel.planhound.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Read from the intent in onCreate and used afterwards by every label and click handler. The
     * caller must supply it, because onCreate reads its fields with no null check.
     */
    OrderObject order;

    private Context context;
    private SharedPreferences prefs;
    private WebView webView;
    private String userEmail, userPhone;
    private TextView supportEmailLink, supportLink, contactLabel, orLabel, supportMessage;
    private TextView receiptLink, voucherLink;

    /**
     * Appended right after the '?' of every order page URL, ahead of the auth_token parameter, so
     * every page request carries the same three flags.
     */
    private String mobileQuery = "mobile_only=1&wap=true&mobile=true";

    /**
     * Looked up in onCreate before the ad request starts and made visible only by renderNativeAd,
     * so the card is shown only once an ad has loaded.
     */
    CardView ordersAdCard;
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;;
    private NativeAdLayout nativeAdContainer;

    /**
     * Builds a fresh ad from the placement string resource, attaches the listener, then asks the
     * SDK to load it with all media cached. The result arrives later through the listener, never
     * as a return value. Each call replaces nativeAd, which the listener uses to tell the current
     * ad from stale ones.
     */
    private void showNativeAd() {
        Log.i("OrderDetailActivity", "showNativeAd");
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_orders_ad));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.i("OrderDetailActivity", "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is only logged. Nothing on this path makes the ad card visible, so
                // the details screen shows without an ad.
                Log.i("OrderDetailActivity", "onError : " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("OrderDetailActivity", "onAdLoaded");
                // Drops callbacks for any ad object other than the one nativeAd now holds, for
                // example an earlier request finishing after showNativeAd ran again, so only the
                // latest ad is rendered.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                renderNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("OrderDetailActivity", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("OrderDetailActivity", "onLoggingImpression");
            }
        });

        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * loadPage installs a new instance of this client for each page it opens. Only a load error is
     * acted on; page start and finish are left empty.
     */
    class FallbackWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Show the bundled error page in the activity's web view
            OrderDetailActivity.this.webView.loadUrl("file:///android_asset/final_app/404_page.html");
        // Runs after the error page load is queued, so the base handling still happens. The
        // replacement page goes to the activity's own WebView field rather than the callback's
        // parameter; these are the same view while this client is installed.
        super.onReceivedError(webView, errorCode, description, failingUrl);

    }

    }


    /**
     * Shows the given URL in the activity's WebView, making the view visible first so it covers
     * the order details until back hides it. Each call installs a new FallbackWebViewClient,
     * enables JavaScript and DOM storage, turns off caching, and clears the existing cache
     * including disk files before loading, so receipt, voucher and support pages are always
     * fetched from the server again.
     */
    private void loadPage(String url) {
            Toast.makeText(context, "Initiating ...", Toast.LENGTH_LONG).show();
            this.webView.setVisibility(View.VISIBLE);

            String extra = "auth_token=" + prefs.getString("token", "") + "&cacheVal=" + new Random().nextInt();

            WebViewClient fallbackClient = new FallbackWebViewClient();
            this.webView.setWebViewClient(fallbackClient);
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setLoadsImagesAutomatically(true);

            this.webView.clearCache(true);
            this.webView.loadUrl(url);
    }

    /**
     * Called from onAdLoaded with the current ad. It shows the ad card, clears any earlier view
     * registration on this ad, inflates the card layout without attaching it and then adds it to
     * the container by hand. It also empties the ad-choices container before adding a new options
     * view, so that container holds only one. The text fields come straight from the ad metadata.
     */
    public  void renderNativeAd(NativeAd nativeAd) {
        // Setup the order details ad view here ...

        ordersAdCard.setVisibility(View.VISIBLE);

        // Unregister last ad
        nativeAd.unregisterView();

        //Add Ad View to Container
        nativeAdContainer = findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.usage_native_ads_card_orders, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Add the AdOptions (i.e., the AdChoices icon)
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon= nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action; its text is set either way.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are clickable; the media and icon views are
        // handed over for the SDK to fill with the ad's content.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * A visible WebView means a page from loadPage is showing, so the first back press only hides
     * it and returns to the order details, and the next press leaves the activity. The WebView's
     * own page history is never consulted.
     */
    @Override
    public void onBackPressed() {

        if (this.webView.getVisibility() == View.VISIBLE) {
            this.webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setupActivity(this, false);

        ActionBar ab = this.getSupportActionBar();
        ab.setElevation(0.0F);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);


        // The layout must be set before any findViewById below, or those lookups return null.
        this.setContentView(R.layout.orderdetail);

        Intent intent = getIntent();
        // OrderFragment puts the tapped OrderObject under this key. If the extra is missing, order
        // is null and the first setText below fails.
        order = (OrderObject)intent.getParcelableExtra("order");
        this.context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        this.userEmail = AppUtils.getUserEmail(getApplicationContext());
        this.userPhone = AppUtils.getUserPhone(getApplicationContext());

        this.webView = (WebView) this.findViewById(R.id.order_detail_webview);
        ImageView image = (ImageView)findViewById(R.id.imageView1);
        this.supportEmailLink = (TextView)findViewById(R.id.support_email_link);
        this.supportLink = (Button)findViewById(R.id.support_link);
        this.orLabel = (TextView)findViewById(R.id.or_label);
        this.contactLabel = (TextView)findViewById(R.id.contact_label);
        this.supportMessage = (TextView)this.findViewById(R.id.support_message);

        this.receiptLink = (TextView)this.findViewById(R.id.receipt_link);
        this.voucherLink = (TextView)this.findViewById(R.id.voucher_link);

        TextView orderId = (TextView)findViewById(R.id.order);
        TextView operator = (TextView)findViewById(R.id.operator);
        TextView number = (TextView)findViewById(R.id.number);
        TextView amount = (TextView)findViewById(R.id.amount);
        TextView status = (TextView)findViewById(R.id.status);
        TextView moreinfo = (TextView)findViewById(R.id.moreinfo);
        TextView odate = (TextView)findViewById(R.id.odate);
        TextView operatorConfirmationId = (TextView) findViewById(R.id.operator_confirmation_id);
        LinearLayout operatorConfirmationContainer = (LinearLayout) findViewById(R.id.operator_confirmation_container);

        AppUtils.applyFont(orderId,this, false);
        AppUtils.applyFont(operator,this, false);
        AppUtils.applyFont(number,this, false);
        AppUtils.applyFont(amount,this, false);
        AppUtils.applyFont(status,this, false);
        AppUtils.applyFont(moreinfo,this, false);
        AppUtils.applyFont(odate,this, false);
        AppUtils.applyFont(operatorConfirmationId,this, false);

        AppUtils.applyFont(this.supportEmailLink,this.context, false);
        AppUtils.applyFont(this.supportLink,this.context, false);
        AppUtils.applyFont(this.orLabel,this.context, false);
        AppUtils.applyFont(this.contactLabel,this.context, false);
        AppUtils.applyFont(this.supportMessage,this.context, false);
        AppUtils.applyFont(this.receiptLink,this.context, false);
        AppUtils.applyFont(this.voucherLink,this.context, false);

        TextView tv1 = (TextView)findViewById(R.id.textView1);
        TextView tv3 = (TextView)findViewById(R.id.textView3);
        TextView tv5 = (TextView)findViewById(R.id.textView5);
        TextView tv7 = (TextView)findViewById(R.id.textView7);
        TextView tv10 = (TextView)findViewById(R.id.textView10);
        TextView tv11 = (TextView)findViewById(R.id.textView11);
        TextView tv12 = (TextView)findViewById(R.id.textView12);

        // tv1 is the only label styled with the true flag; every other label here uses false.
        AppUtils.applyFont(tv1,this, true);
        AppUtils.applyFont(tv3,this, false);
        AppUtils.applyFont(tv5,this, false);
        AppUtils.applyFont(tv7,this, false);
        AppUtils.applyFont(tv10,this, false);
        AppUtils.applyFont(tv11,this, false);
        AppUtils.applyFont(tv12,this, false);

        orderId.setText(order.orderId);
        operator.setText(order.operator);
        number.setText(order.number);
        amount.setText(order.amount);
        status.setText(order.status);
        moreinfo.setText(order.moreInfo);
        odate.setText(order.orderDate);
        // The confirmation row is made visible only when the order carries a non-empty
        // confirmation id; otherwise it keeps the visibility the layout gives it.
        if (AppUtils.isNotEmpty(order.operatorConfirmationId)) {
            operatorConfirmationContainer.setVisibility(View.VISIBLE);
            operatorConfirmationId.setText(order.operatorConfirmationId);
        }

        // Status matching ignores case. "Success" shows the success icon and the receipt link, and
        // adds the voucher link only when rechargeType is "voucher". "Failure" shows the failure
        // icon. Any other status falls to the incomplete icon with neither link. For example,
        // status "SUCCESS" with rechargeType "Voucher" shows both links. status must be non-null,
        // and so must rechargeType on the success path.
        if(order.status.equalsIgnoreCase("Success")) {
            image.setImageResource(R.drawable.osuccess);
            this.receiptLink.setVisibility(View.VISIBLE);
            if (order.rechargeType.equalsIgnoreCase("voucher")) {
                this.voucherLink.setVisibility(View.VISIBLE);
            }
        } else if(order.status.equalsIgnoreCase("Failure")) {
            image.setImageResource(R.drawable.ofailure);
        } else {
            image.setImageResource(R.drawable.oincomplete);
        }


        ActionBar ab_detail = this.getSupportActionBar();
        // With operator "Op" and amount "100" the title reads "Op : ₹ 100"; the amount text is
        // shown as stored, with no formatting.
        String trxn_title= order.operator + " : " + "\u20B9" + " " + order.amount;
        AppUtils.setupActionBar(ab_detail, this, false,trxn_title);

        // Get reference to the CardView for the Ad ...
        ordersAdCard = (CardView) findViewById(R.id.orders_card_view_ad);

        // Opens a chooser for a plain-text send addressed to support, with the order id in the
        // subject. Any exception while building or starting it is caught and dropped, so a failure
        // leaves the screen unchanged.
        this.supportEmailLink.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {

                try {
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_EMAIL,
                                    new String[] { "support@rechargehelp.example" });
                    emailIntent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT, " Recharge Order ID : " + order.orderId);

                    startActivity(Intent.createChooser(emailIntent, "Contact rechargehelp.example"));

                } catch (Exception e) {
                }
            }

        });

        this.supportLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                try {
                    // With order id 42 this yields BASE_URL +
                    // "/orders/42/support?mobile_only=1&wap=true&mobile=true&auth_token=" followed
                    // by the saved "token" preference, which defaults to an empty string. Failures
                    // are only logged, never shown to the user.
                    String url = AppConfig.baseUrl + "/orders/" + order.orderId + "/support?" + mobileQuery + "&auth_token=" + prefs.getString("token", "");
                    loadPage(url);
                } catch (Exception e) {
                    Log.i("OrderDetailActivity", "Voucher Link Error: " + e.toString());
                }
            }

        });

        this.receiptLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // Same URL shape as the support link, with the receipt path segment; reachable
                // only on successful orders, where the link was made visible.
                String url = AppConfig.baseUrl + "/orders/" + order.orderId + "/receipt?" + mobileQuery + "&auth_token=" + prefs.getString("token", "");
                loadPage(url);
            }

        });


        this.voucherLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // Same URL shape with the voucher path segment; the link is visible only for
                // successful voucher orders.
                String url = AppConfig.baseUrl + "/orders/" + order.orderId + "/voucher?" + mobileQuery + "&auth_token=" + prefs.getString("token", "");
                loadPage(url);
            }

        });

        // Requested last, after ordersAdCard has been looked up, because renderNativeAd uses that
        // card when the load callback fires.
        showNativeAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The slide-out-right animation reverses the slide-in-right that OrderFragment
                // uses to open this screen.
                this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            // The help menu item opens the same support page as the support link.
            case R.id.status_help:
                String url = AppConfig.baseUrl + "/orders/" + order.orderId + "/support?" + mobileQuery + "&auth_token=" + prefs.getString("token", "");
                loadPage(url);
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }
}
