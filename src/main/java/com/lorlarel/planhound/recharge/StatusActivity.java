/*
 * Shows the outcome of one recharge order and offers follow-up actions for it. onCreate builds the
 * order from a serialized "status" extra or a colon-delimited "status-reminder" message, binds it
 * to the labels, picks the status icon, stores it through OrderStore unless the intent carries
 * "notifier", and finally starts a StatusFetchTask. It also schedules a repeating fifteen-minute
 * alarm that starts StatusCheckerService, loads a native ad into a card, and wires the support,
 * refund, receipt and voucher actions so they open order pages in an embedded WebView through
 * loadPage. The order, prefs, context and webView fields are all set in onCreate, so every
 * listener, menu handler and back handler relies on onCreate having run first.
 */
package com.lorlarel.planhound.recharge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.onesignal.ak;
import com.lorlarel.planhound.PlanhoundApplication;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.StatusCheckerService;
import com.lorlarel.planhound.OrderStore;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Single screen for one order. It also implements View.OnKeyListener, so a view it is registered
 * on gets the same hide-the-WebView-then-cancel handling for the back key as onBackPressed.
 */
public class StatusActivity extends AppCompatActivity implements
        View.OnKeyListener {
    /**
     * This field belongs to each instance of this activity.
     */
    CardView adCardView;
    public String carrier;
    public Animation spinAnimation;
    public ImageView splashLogo;
    public TextView processingLabel;
    public ScrollView statusScroll;
    /**
     * Holds the last value picked in the rating dialog. The default of 5.0 is overwritten before
     * it is compared with 4.5.
     */
    public float rating = 5.0f;
    public String[] carriers = {"Airtel"};
    /**
     * Appended right after the "?" of every order page URL, ahead of the auth_token parameter.
     */
    private String mobileQuery = "mobile_only=1&wap=true&mobile=true";
    /**
     * Both identifiers are read from AppUtils in onCreate and appended in loadPage; until then
     * they are null.
     */
    private String deviceId;
    private String androidId;
    ImageView shareImage;
    long lastUpdate = 0;
    SharedPreferences prefs;
    Context context = null;
    Activity activity;
    /**
     * The order shown on screen. The launching intent must carry either "status" or
     * "status-reminder", because onCreate and every click handler dereference this field.
     */
    RechargeOrder order;
    ProgressBar progressBar;
    TextView orderLabel;
    TextView carrierLabel;
    TextView numberText;
    TextView amountText;
    TextView statusText;
    TextView statusDescription;
    TextView headerLabel;
    TextView supportEmailLink;
    TextView numberTitle;
    TextView amountTitle;
    TextView carrierTitle;
    TextView voucherLink;
    TextView receiptLink;
    TextView supportMessage;
    TextView orLabel;
    TextView contactLabel;
    Button supportLinkButton;
    Button refundButton;
    ImageView statusIcon;
    /**
     * Created and executed as the last step of onCreate; the back, key and menu handlers cancel
     * it.
     */
    StatusFetchTask statusTask;
    Button chatButton;
    private AlarmManager alarmManager;
    private Intent serviceIntent;
    /**
     * Built over serviceIntent in onCreate and handed to the repeating alarm.
     */
    private PendingIntent pendingIntent;
    /**
     * Fields split out of reminderMessage in onCreate, indexed from 1 to 6.
     */
    private String[] messageParts;
    private String reminderMessage = "";
    /**
     * The ad currently being loaded. The listener compares each callback against it so that only
     * this instance is rendered.
     */
    private NativeAd nativeAd;
    private NativeAdLayout adContainer;
    private LinearLayout adContent;
    private WebView webView;
    private LinearLayout container;

    /**
     * Callers pass a complete URL that already carries the auth token. This shows a toast, makes
     * the WebView visible (which the back handlers later check), turns on JavaScript and DOM
     * storage, and loads the page with caching disabled.
     */
    private void loadPage(String url) {
        Toast.makeText(context, "Initiating ...", Toast.LENGTH_LONG).show();
        webView.setVisibility(View.VISIBLE);
        String signedUrl = "auth_token=" + prefs.getString("token", "")
                + "&android_id=" + androidId + "&device_id=" + deviceId
                + "&cacheVal=" + new Random().nextInt();
        // A fresh ErrorPageClient is installed on each call, so a failed load is replaced by the
        // bundled error page.
        webView.setWebViewClient(new ErrorPageClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE together with clearCache(true) below makes each visit fetch the page from
        // the network again, so order state is never shown stale.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * Returns false only when no activity can handle the intent. Any other exception from
     * startActivity propagates to the caller. The rate dialog relies on this to try two store URIs
     * in turn.
     */
    private boolean tryStartActivity(Intent market) {
        try {
            startActivity(market);
        } catch (ActivityNotFoundException error) {
            return false;
        }
        return true;
    }

    private void refreshState() {
    }

    /**
     * The placement id comes from a string resource. Of the listener callbacks, only onAdLoaded
     * acts; errors, clicks, impressions and media downloads are ignored, so a failed load leaves
     * the ad card as laid out.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native_status_ad));
        NativeAdListener fbListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded( Ad ad ) {
            }

            @Override
            public void onLoggingImpression( Ad ad ) {
            }

            @Override
            public void onError( Ad ad, AdError adError ) {
            }

            @Override
            public void onAdLoaded( Ad ad ) {
                // Ignores a callback for any ad other than the one held in nativeAd, for instance
                // an older instance after the field has been replaced.
                if ( nativeAd == null || nativeAd != ad ) {
                    return;
                }
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked( Ad ad ) {
            }
        };

        nativeAd.setAdListener(fbListener);
        // MediaCacheFlag.ALL asks the SDK to cache all media before reporting the ad as loaded.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Sends one screen-view hit through the app tracker, carrying a "checkout" ProductAction at
     * step 3.
     */
    public void trackScreen() {
        ProductAction productAction = new ProductAction("checkout").setCheckoutStep(3);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .setProductAction(productAction);
        Tracker mTracker = ((PlanhoundApplication) getApplication())
                .getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);
        mTracker.a("RechargeStatusScreen");
        mTracker.send(builder.build());
    }

    /**
     * Called from onAdLoaded. It reveals the ad card, drops any earlier view registration on the
     * ad, and inflates the ad layout into the native ad container. It then fills in the text
     * fields and registers the inflated layout so the SDK tracks clicks and impressions.
     */
    public void showNativeAd(NativeAd ad) {
        adCardView.setVisibility(View.VISIBLE);
        ad.unregisterView();
        adContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adContent = (LinearLayout) inflater.inflate(
                R.layout.usage_native_ads_card_status, adContainer, false);
        adContainer.addView(adContent);
        LinearLayout adChoicesContainer = ( LinearLayout ) findViewById( R.id.ad_choices_container );
        AdOptionsView adOptionsView = new AdOptionsView(this, ad, adContainer);
        // The choices container is cleared first, so only one AdOptionsView sits in it, at index
        // 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = (AdIconView) adContent.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adContent.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adContent.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adContent.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) adContent.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adContent.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adContent.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are passed as clickable; the media and icon
        // views are passed separately as the ad's media and icon targets.
        ad.registerViewForInteraction(adContent, nativeAdMedia, nativeAdIcon,
                clickableViews);
    }

    // Status code "6" shows the success icon, "3" and "7" the failure icon.
    public void updateStatusIcon() {
        // The match ignores case and needs statusCode to be non-null. Only the success branch
        // reveals receiptLink. Any code not named here, including an unexpected one, falls through
        // to the incomplete icon.
        if (order.statusCode.equalsIgnoreCase("6")) {
            statusIcon.setImageResource(R.drawable.osuccess);
            receiptLink.setVisibility(View.VISIBLE);
        } else if (order.statusCode.equalsIgnoreCase("3")) {
            statusIcon.setImageResource(R.drawable.ofailure);
        } else if (order.statusCode.equalsIgnoreCase("7")) {
            statusIcon.setImageResource(R.drawable.ofailure);
        } else {
            statusIcon.setImageResource(R.drawable.oincomplete);
        }
    }

    /**
     * Builds a dialog from the rateus layout. The first rating change records "user_rating" and
     * then acts on the value: a rating above 4.5 sends the user to the store listing, anything
     * lower goes to a feedback email unless AppUtils says to skip it. The close icon only
     * dismisses the dialog.
     */
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                StatusActivity.this.context);
        LayoutInflater inflater = LayoutInflater
                .from(StatusActivity.this.context);
        View ratingView = inflater.inflate(R.layout.rateus, null, false);
        final RatingBar ratingBar = (RatingBar) ratingView
                .findViewById(R.id.ratingBar);
        ImageView closeButton = (ImageView) ratingView
                .findViewById(R.id.rateus_close);
        builder.setView(ratingView);
        final AlertDialog dialog = builder.create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // getRating() returns the same value as the callback's rating parameter, which
                // shadows the field of the same name.
                StatusActivity.this.rating = ratingBar.getRating();
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(StatusActivity.this.context);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("user_rating", true);
                // commit() writes synchronously on the UI thread, so the flag is on disk before
                // any store or email activity is launched.
                editor.commit();
                // The comparison is strict. A rating of 5.0 opens the store; a rating of 4.5 or
                // lower takes the feedback branch.
                if (StatusActivity.this.rating > 4.5) {
                    Toast.makeText(
                                    StatusActivity.this.context,
                                    "Please scroll down to rate and let us know your feedback.",
                                    Toast.LENGTH_LONG).show();
                    final Intent market = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.lorlarel.planhound"));
                    // The same intent is tried twice, first with the market scheme and then with
                    // its data swapped to the web listing. The toast appears only when neither URI
                    // resolves to an activity.
                    if (!tryStartActivity(market)) {
                        market.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorlarel.planhound"));
                        if (!tryStartActivity(market)) {
                            Toast.makeText(
                                            StatusActivity.this.context,
                                            "Could not open Android market, please install the market app.",
                                            Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (AppUtils
                            .shouldSkipFeedbackEmail(StatusActivity.this.context)) {
                        Toast.makeText(StatusActivity.this.context,
                                        "Thanks for the feedback.",
                                        Toast.LENGTH_LONG).show();
                    } else {
                        // Any exception from building or launching the chooser is swallowed, so a
                        // failure leaves no message.
                        try {
                            final Intent emailIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            emailIntent.putExtra(
                                    android.content.Intent.EXTRA_EMAIL,
                                    new String[]{"support@help.example"});
                            startActivity(Intent.createChooser(emailIntent,
                                    "Contact help.example"));

                        } catch (final Exception e) {
                        }
                    }
                }
                // The dialog is dismissed after any rating change, so a single tap both records
                // the rating and closes it.
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back works in two stages: while an order page is shown it only hides the WebView;
        // otherwise it cancels the status fetch and leaves with the slide-out animation.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            if (statusTask != null) {
                statusTask.cancel(true);
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_top,
                    R.anim.slide_out_bottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppUtils.setupActivity runs once before super.onCreate and again after setContentView,
        // with the same arguments both times.
        AppUtils.setupActivity(
                StatusActivity.this, false);
        super.onCreate(savedInstanceState);
        // prefs must be set here, before any click handler or loadPage reads the stored "token".
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.status);

        AppUtils.setupActivity(StatusActivity.this, false);
        final ActionBar actionBar = getSupportActionBar();
        AppUtils.setupActionBar(actionBar, this, false, "Recharge Status");
        final ActionBar ab = getSupportActionBar();
        ab.setElevation(0.0f);
        final Drawable background = getResources().getDrawable(
                R.drawable.custom_actionbar_bg);
        ab.setBackgroundDrawable(background);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);

        // Request code 0 and flags 0 return any matching PendingIntent that already exists for
        // this service. That makes the alarm below replace an earlier schedule instead of adding a
        // second one each time the screen opens.
        this.serviceIntent = new Intent(this, StatusCheckerService.class);
        this.pendingIntent = PendingIntent.getService(this, 0, this.serviceIntent,
                0);

        // context stays null until this line; showRateDialog and the applyFont calls below read
        // it.
        StatusActivity.this.context = StatusActivity.this;

        /**
         * AlarmManager Initiation
         */
        final long currentTime = SystemClock.elapsedRealtime();
        this.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device. The service first fires fifteen minutes from
        // now and then every fifteen minutes after that.
        this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, currentTime + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, this.pendingIntent);

        /**
         * Tracking
         */
        ((PlanhoundApplication) getApplication())
                .getTracker(PlanhoundApplication.TrackerId.APP_TRACKER);
        trackScreen();

        Intent intent = this.getIntent();
        // "status" takes precedence. When both extras are present, the reminder message is
        // ignored.
        if (intent.hasExtra("status")) {
            order = (RechargeOrder) intent.getSerializableExtra("status");
        } else if (intent.hasExtra("status-reminder")) {
            // On a new activity instance order is still null here, so a fresh RechargeOrder is
            // created and filled from the message.
            if ( order == null ) {
                order = new RechargeOrder();
            }
            // The reminder carries the order as colon-separated fields.
            reminderMessage = intent.getStringExtra("message");
            // Index 0 is skipped, and indices 1 to 6 map in order to status, description, amount,
            // carrier, orderId and number. For example "r:Done:Ok:100:Airtel:55:999" gives amount
            // "100" and orderId "55". The message needs at least seven fields; split drops
            // trailing empty strings, so a message ending in ":" yields only six and index 6
            // fails.
            messageParts = reminderMessage.split(":");
            order.status = messageParts[1];
            order.statusDescription = messageParts[2];
            order.amount = messageParts[3];
            order.carrier = messageParts[4];
            order.orderId = messageParts[5];
            order.number = messageParts[6];
        }

        statusScroll = (ScrollView) findViewById(R.id.status_scrollview);
        splashLogo = (ImageView) findViewById(R.id.splash_logo);
        processingLabel = (TextView) findViewById(R.id.status_processing_label);
        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // The logo spins at once. The property animation below then waits 2500 ms, scales the logo
        // up twentyfold and fades it out over 1000 ms.
        splashLogo.startAnimation(spinAnimation);

        splashLogo.animate().setStartDelay(2500).setDuration(1000).scaleX(20)
                .scaleY(20).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The content is revealed once, when the zoom ends, and the processing
                        // label is hidden at the same moment. The check leaves the layout alone if
                        // the scroll view has already been shown.
                        if (statusScroll.getVisibility() == View.GONE) {
                            processingLabel.setVisibility(View.GONE);
                            statusScroll.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Cutting the rotation duration to 100 ms speeds up the spin for the
                        // zoom-out.
                        spinAnimation.setDuration(100);
                        splashLogo.startAnimation(spinAnimation);
                    }
                });

        // @formatter:off
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        statusIcon = (ImageView) findViewById(R.id.imageView1);
        orderLabel = (TextView) findViewById(R.id.order);
        carrierLabel = (TextView) findViewById(R.id.carrier);
        numberText = (TextView) findViewById(R.id.number);
        amountText = (TextView) findViewById(R.id.amount);
        statusText = (TextView) findViewById(R.id.status);
        headerLabel = (TextView) findViewById(R.id.textView1);
        numberTitle = (TextView) findViewById(R.id.number_title);
        amountTitle = (TextView) findViewById(R.id.amount_title);
        carrierTitle = (TextView) findViewById(R.id.carrier_title);
        statusDescription = (TextView) findViewById(R.id.status_description);
        chatButton = (Button) findViewById(R.id.chat_with_us_button);
        shareImage = (ImageView) findViewById(R.id.app_share);
        // Picasso fetches the share image asynchronously and sets it on shareImage once it
        // arrives.
        Picasso.with(getApplicationContext()).load(AppConfig.shareImageUrl).into(shareImage);
        supportEmailLink = (TextView) findViewById(R.id.support_email_link);
        voucherLink = (TextView) findViewById(R.id.voucher_link);
        receiptLink = (TextView) findViewById(R.id.receipt_link);
        supportLinkButton = (Button) findViewById(R.id.support_link);
        refundButton = (Button) findViewById(R.id.refund_button);
        orLabel = (TextView) findViewById(R.id.or_label);
        contactLabel = (TextView) findViewById(R.id.contact_label);
        supportMessage = (TextView) findViewById(R.id.support_message);
        webView = (WebView) findViewById(R.id.status_webview);
        container = (LinearLayout) findViewById(R.id.status_container);
        // These identifiers are only consumed by loadPage.
        deviceId = AppUtils.getDeviceId(getApplicationContext());
        androidId = AppUtils.getAndroidId(getApplicationContext());

        //@formatter:off
        AppUtils.applyFont(orderLabel, StatusActivity.this.context, false);
        AppUtils.applyFont(carrierLabel, StatusActivity.this.context, false);
        AppUtils.applyFont(numberText, StatusActivity.this.context, false);
        AppUtils.applyFont(amountText, StatusActivity.this.context, false);
        AppUtils.applyFont(statusText, StatusActivity.this.context, false);
        AppUtils.applyFont(headerLabel, StatusActivity.this.context, false);
        AppUtils.applyFont(numberTitle, StatusActivity.this.context, false);
        AppUtils.applyFont(amountTitle, StatusActivity.this.context, false);
        AppUtils.applyFont(carrierTitle, StatusActivity.this.context, false);
        AppUtils.applyFont(statusDescription, StatusActivity.this.context, false);
        AppUtils.applyFont(chatButton, StatusActivity.this.context, false);
        AppUtils.applyFont(supportEmailLink, StatusActivity.this.context, false);
        AppUtils.applyFont(receiptLink, StatusActivity.this.context, false);
        AppUtils.applyFont(voucherLink, StatusActivity.this.context, false);
        AppUtils.applyFont(supportLinkButton, StatusActivity.this.context, false);
        AppUtils.applyFont(refundButton, StatusActivity.this.context, false);
        AppUtils.applyFont(orLabel, StatusActivity.this.context, false);
        AppUtils.applyFont(contactLabel, StatusActivity.this.context, false);
        AppUtils.applyFont(supportMessage, StatusActivity.this.context, false);
        AppUtils.applyFont(processingLabel, StatusActivity.this.context, false);
        //@formatter:on

        adCardView = ( CardView ) findViewById( R.id.status_card_view_ad );
        adContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);

        // The ad load starts only after adCardView and adContainer have been looked up, because
        // showNativeAd uses both when the load completes.
        loadNativeAd();

        supportEmailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@help.example"});
                    // The subject reads order.orderId when the user clicks, so it reflects
                    // whatever order the activity holds at that point.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " Recharge Order ID : " + order.orderId);
                    startActivity(Intent.createChooser(emailIntent, "Contact help.example"));
                } catch (final Exception e) {
                }
            }
        });
        supportLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The URL has the form baseUrl + "/orders/" + orderId + "/support?" +
                    // mobileQuery + "&auth_token=" + token. For order 55 the path is
                    // "/orders/55/support?mobile_only=1…". With no stored token the parameter is
                    // sent empty.
                    String voucherUrl = AppConfig.baseUrl
                            + "/orders/"
                            + order.orderId
                            + "/support?"
                            + mobileQuery
                            + "&auth_token="
                            + prefs.getString(
                            "token", "");

                    loadPage(voucherUrl);

                } catch (Exception e) {
                    Log.i("StatusActivity", "Voucher Link Error: "
                            + e.toString());
                }
            }
        });
        refundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same URL shape as the support action, with the "/refund" path segment.
                    String voucherUrl = AppConfig.baseUrl
                            + "/orders/"
                            + order.orderId
                            + "/refund?"
                            + mobileQuery
                            + "&auth_token="
                            + prefs.getString("token", "");

                    loadPage(voucherUrl);

                } catch (Exception e) {
                    Log.i("StatusActivity", "Voucher Link Error: "
                            + e.toString());
                }
            }
        });
        receiptLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same URL shape, with the "/receipt" path segment. The link is made visible
                    // only by the success branch of updateStatusIcon.
                    String voucherUrl = AppConfig.baseUrl
                            + "/orders/"
                            + order.orderId
                            + "/receipt?"
                            + mobileQuery
                            + "&auth_token="
                            + prefs.getString("token", "");

                    loadPage(voucherUrl);

                } catch (Exception e) {
                    Log.i("StatusActivity", "Voucher Link Error: "
                            + e.toString());
                }
            }
        });
        voucherLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Same URL shape, with the "/voucher" path segment.
                    String voucherUrl = AppConfig.baseUrl
                            + "/orders/"
                            + order.orderId
                            + "/voucher?"
                            + mobileQuery
                            + "&auth_token="
                            + prefs.getString("token", "");

                    loadPage(voucherUrl);

                } catch (Exception e) {
                    Log.i("StatusActivity", "Voucher Link Error: "
                            + e.toString());
                }
            }
        });
        activity = this;
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(
                            android.content.Intent.EXTRA_EMAIL,
                            new String[]{"support@help.example"});

                    startActivity(Intent.createChooser(emailIntent,
                            "Contact help.example"));
                } catch (Exception e) {
                }
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share intent is started directly, without a chooser, and carries the store
                // listing as plain text.
                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                sendIntent.setType("text/plain");

                startActivity(sendIntent);
                // The preference is written after startActivity returns, so it is recorded only
                // when the share activity launched without throwing.
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean( "share_card_declined", true );
                editor.commit();
                ak.a("app_share_attempted", "yes");
            }
        });
        // @formatter:on

        orderLabel.setText(order.orderId);
        // The labels are filled straight from the order, whichever of the two extras it was built
        // from.
        carrierLabel.setText(order.carrier);
        numberText.setText(order.number);
        amountText.setText(order.amount);
        statusDescription.setText(order.statusDescription);
        carrier = order.carrier;

        statusText.setText(order.status);
        // updateStatusIcon needs receiptLink and statusIcon, which were looked up above, so it has
        // to run after those lookups.
        updateStatusIcon();
        refreshState();

        // Launches that carry "notifier" skip the local insert. Every other launch stores the
        // order it was given.
        if (!intent.hasExtra("notifier")) {
            SQLiteDatabase orderDB = null;
            OrderStore orderStore = null;
            try {
                // The database handle and the store are opened separately, and the handle is
                // passed into insertOrder. Any exception during the open or insert is swallowed,
                // so the screen still shows the order.
                orderDB = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                orderStore = new OrderStore(this.getApplicationContext());
                orderStore.insertOrder(orderDB, order);
            } catch (Exception e) {
            } finally {

                // Both are closed in finally whatever the outcome. The database is closed only if
                // it was actually opened and is still open.
                if (orderStore != null) {
                    orderStore.close();
                }
                if (orderDB != null && orderDB.isOpen()) {
                    orderDB.close();
                }
            }
        }

        // The progress bar covers only the local setup above; it is hidden before the background
        // fetch starts.
        progressBar.setVisibility(View.GONE);

        // The task receives this activity and is started last, after all views and the order are
        // in place.
        statusTask = new StatusFetchTask(this);
        statusTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false lets the key event continue to normal handling. The task is cancelled
        // only while its status is PENDING or RUNNING, that is, not FINISHED.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( webView.getVisibility() == View.VISIBLE ) {
                webView.setVisibility( View.GONE );
            } else if ( statusTask.getStatus().compareTo( AsyncTask.Status.FINISHED ) != 0 ) {
                statusTask.cancel( true );
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        // The status fetch is cancelled for any menu selection, including items this method does
        // not handle.
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        switch (item.getItemId()) {
            // Opens the same support page as the support button.
            case R.id.status_help:
                String voucherUrl = AppConfig.baseUrl
                        + "/orders/"
                        + order.orderId
                        + "/support?"
                        + mobileQuery
                        + "&auth_token="
                        + prefs.getString("token",
                        "");
                loadPage(voucherUrl);
                eventConsumed = true;
                break;
            case android.R.id.home:
                // Home closes the screen with the same slide animation used by onBackPressed.
                finish();
                overridePendingTransition(R.anim.slide_in_top,
                        R.anim.slide_out_bottom);
                eventConsumed = true;
                break;
        }
        // Items handled neither here nor above go to the superclass.
        if (!eventConsumed) {
            eventConsumed = super.onOptionsItemSelected(item);
        }
        return eventConsumed;
    }

    @Override
    public void onResume() {
        super.onResume();

        final String userName = prefs.getString("name",
                "there");

        AppUtils.onActivityResumed( this );
        final SharedPreferences.Editor editor = prefs.edit();
        // The flag is rewritten each time the screen resumes, not only on first creation.
        editor.putString("recharge_attempted", "yes");
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).c(this);
    }

    /**
     * On a load error, replaces the WebView content with the error page bundled in the app's
     * assets. The page start and finish callbacks do nothing.
     */
    class ErrorPageClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            // Show the bundled error page instead of the failed one
            webView.loadUrl("file:///android_asset/final_app/404_page.html");

            // The superclass call comes after the error page load has been requested.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
