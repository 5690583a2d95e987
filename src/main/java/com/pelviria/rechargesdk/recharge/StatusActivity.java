/*
 * Shows the outcome of a single recharge order. onCreate reads the order from the launching
 * intent, either as a serialized RechargeStatus under "status" or as a colon-separated "message"
 * string under "status-reminder". It then fills the labels, picks a status icon and, unless the
 * intent carries "notifier", stores the order in the local order database. It also schedules a
 * one-shot alarm for StatusCheckerService, requests a native ad and starts a PaymentStateHolder
 * task. Support, refund, receipt and voucher actions build order URLs and open them in an
 * in-screen WebView, and back handling closes that WebView before leaving.
 */
package com.pelviria.rechargesdk.recharge;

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
import com.pelviria.rechargesdk.AppConfig;
import com.pelviria.rechargesdk.AppResources;
import com.pelviria.rechargesdk.AppUtils;
import com.pelviria.rechargesdk.OrderDatabase;
import com.pelviria.rechargesdk.StatusCheckerService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Also implements View.OnKeyListener, so onKey can apply the same back-key rules as onBackPressed
 * to any view that registers this activity as its key listener.
 */
public class StatusActivity extends AppCompatActivity implements View.OnKeyListener {

    public Animation spinAnimation;
    public ImageView splashLogo;
    public ScrollView statusScrollView;
    public TextView processingLabel;

    /**
     * Starts at 5 and is overwritten whenever the rate dialog's bar changes. Values above 4.5 lead
     * to the store page, and all lower values lead to the feedback email.
     */
    public float rating = 5;
    public String[] carriers = {"Airtel"};
    /**
     * Copied from orderData.carrier once the labels are filled in onCreate.
     */
    public String carrierName;
    Context context;
    Activity activity;
    ProgressBar progressBar;
    /**
     * Set in onCreate from the intent extras and read by every click handler for its orderId. If
     * the intent carries neither "status" nor "status-reminder", it stays null and filling the
     * labels throws.
     */
    RechargeStatus orderData;
    TextView orderView;
    TextView carrierView;
    TextView amountView;
    TextView statusView;
    TextView descriptionView;
    TextView infoLabel;
    TextView numberView;
    ImageView statusIcon;
    TextView supportEmailLink;
    TextView voucherLink;
    TextView receiptLink;
    TextView supportMessage;
    Button refundButton;
    TextView orLabel;
    TextView contactLabel;
    TextView numberTitle;
    TextView amountTitle;
    TextView carrierTitle;
    Button supportLink;
    Button chatButton;
    ImageView shareButton;
    long startedAt = 0;
    /**
     * Default shared preferences. "token" is read into every order URL as auth_token, and the
     * screen writes the "user_rating", "share_card_declined" and "recharge_attempted" flags here.
     */
    SharedPreferences prefs;
    LinearLayout bbpsLayout;
    /**
     * Hidden until loadPage shows it. Its visibility is what the back, key and menu handlers check
     * to decide whether to close it or leave the screen.
     */
    private WebView webView;
    private LinearLayout statusContainer;
    private String deviceId;
    private String androidId;
    private Intent serviceIntent;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Created and started at the end of onCreate. The back, key and menu handlers cancel it with
     * interrupt allowed.
     */
    private PaymentStateHolder statusTask;

    private String message = "";
    /**
     * Raw reminder string and its pieces after splitting on ':'. Only indexes 1 to 6 are read.
     */
    private String[] messageParts;

    /**
     * Placed right after the '?' of each order URL, and "&auth_token=" follows it, so it must not
     * begin with '&'.
     */
    private String queryParams = "mobile_only=1&wap=true&mobile=true";

    /**
     * Holds the most recent ad request. The listener compares the loaded ad against this field and
     * drops any callback for an older request.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    private NativeAdLayout nativeAdLayout;
    /**
     * Only made visible by bindNativeAd, so the ad card appears only after an ad has actually
     * loaded.
     */
    CardView adCardView;

    /**
     * Opens url inside the screen's WebView instead of an external browser. It sets up the error
     * client and settings on every call before loading, so the first call needs no prior setup.
     */
    private void loadPage(String url) {
        Toast.makeText(context, "Initiating ...", Toast.LENGTH_LONG).show();
        webView.setVisibility(View.VISIBLE);
        String postParams = "auth_token=" + prefs.getString("token", "");
        postParams += "&android_id=" + androidId;
        postParams += "&device_id=" + deviceId;
        Random rand = new Random();
        int num = rand.nextInt();
        String cacheParams = "&cacheVal=" + num;
        postParams += cacheParams;


        // Installed before loadUrl so that a load failure on this very request swaps in the
        // bundled 404 page.
        webView.setWebViewClient(new ErrorPageClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE together with clearCache(true), which also removes on-disk files, makes
        // each opening fetch support, refund, receipt or voucher pages fresh from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(false);
        settings.setLoadsImagesAutomatically(true);

        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * Returns false only when no installed activity can handle the intent. Any other exception
     * from startActivity still propagates to the caller.
     */
    private boolean tryStartActivity(Intent intent) {
        boolean success;
        try {
            startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            success = false;
        }
        return success;
    }

    private void prepareDetails() {
    }

    /**
     * Replaces nativeAd with a new request on every call. The placement id comes from a string
     * resource, and the ad is shown only from onAdLoaded, through bindNativeAd.
     */
    private void loadNativeAd() {

        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, getResources().getString(AppResources.StringResources.fb_native_status_ad));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only show the ad that was requested last
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                bindNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    public void sendCheckoutEvent() {
        com.google.android.gms.analytics.ecommerce.ProductAction productAction = new com.google.android.gms.analytics.ecommerce.ProductAction("checkout").a(3);
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder hitBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().a(productAction);
    }

    /**
     * Turns a loaded ad into a visible card. It shows the card view, inflates the card layout into
     * native_ad_container and fills the text fields from the ad's metadata. It then hands the
     * media, icon and clickable views to registerViewForInteraction, which handles rendering and
     * click tracking.
     */
    public void bindNativeAd(NativeAd nativeAd) {

        adCardView.setVisibility(View.VISIBLE);
        // Unregister last ad
        nativeAd.unregisterView();

        nativeAdLayout = (NativeAdLayout) findViewById(AppResources.IdResources.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        adContainer = (LinearLayout) inflater.inflate(AppResources.LayoutResources.usage_native_ads_card_status, nativeAdLayout, false);
        nativeAdLayout.addView(adContainer);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(AppResources.IdResources.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        // Clearing the container first keeps a single AdOptionsView even when an ad is bound more
        // than once.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adContainer.findViewById(AppResources.IdResources.native_ad_icon);
        TextView nativeAdTitle = (TextView) adContainer.findViewById(AppResources.IdResources.native_ad_title);
        MediaView nativeAdMedia = (MediaView) adContainer.findViewById(AppResources.IdResources.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adContainer.findViewById(AppResources.IdResources.native_ad_social_context);
        TextView nativeAdBody = (TextView) adContainer.findViewById(AppResources.IdResources.native_ad_body);
        TextView sponsoredLabel = (TextView) adContainer.findViewById(AppResources.IdResources.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) adContainer.findViewById(AppResources.IdResources.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the card's shape
        // does not change between ads.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as clickable, so taps on the
        // body or social text do nothing.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adContainer,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

    }

    /**
     * Maps statusCode to an icon. "6" shows the success icon and also reveals the receipt link,
     * "3" and "7" both show the failure icon, and any other code shows the incomplete icon. The
     * receipt link is never hidden here, so on other codes it keeps the visibility set by the
     * layout.
     */
    public void updateStatusIcon() {
        // display status of order
        if (orderData.statusCode.equalsIgnoreCase("6")) {
            statusIcon.setImageResource(AppResources.DrawableResources.osuccess);
            receiptLink.setVisibility(View.VISIBLE);

        } else if (orderData.statusCode.equalsIgnoreCase("3")) {
            statusIcon.setImageResource(AppResources.DrawableResources.ofailure);
        } else if (orderData.statusCode.equalsIgnoreCase("7")) {
            statusIcon.setImageResource(AppResources.DrawableResources.ofailure);
        } else {
            statusIcon.setImageResource(AppResources.DrawableResources.oincomplete);
        }
    }

    /**
     * Builds the rate-us dialog from the rateus layout. Any change to the bar records
     * "user_rating" and then branches: a rating above 4.5 goes to the store page, otherwise the
     * user gets a thank-you toast if feedback was already sent, or else an email chooser. For
     * example, 4.5 is not above 4.5, so it takes the email branch. The dialog is dismissed after
     * either branch.
     */
    public void showRateDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        View dialogView = inflater.inflate(AppResources.LayoutResources.rateus, null, false);

        final RatingBar ratingBar = (RatingBar) dialogView.findViewById(AppResources.IdResources.ratingBar);
        final ImageView closeButton = (ImageView) dialogView.findViewById(AppResources.IdResources.rateus_close);

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Reads the value from the bar itself, which matches the rating parameter, and
                // stores it in the activity field rather than a local.
                StatusActivity.this.rating = ratingBar.getRating();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("user_rating", true);
                // commit writes synchronously, so the flag is on disk before any store or email
                // screen opens.
                editor.commit();

                if (StatusActivity.this.rating > 4.5) {
                    // show user rate us on google play dialog
                    Toast.makeText(context, "Please scroll down to rate and let us know your feedback.", Toast.LENGTH_LONG).show();

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // Tries the market: scheme first, which only a store app handles. If
                    // tryStartActivity reports no handler, the same intent is retried with the
                    // https store URL so a browser can open it.
                    rateIntent.setData(Uri.parse("market://details?id=" + "com.example.rechargeapp"));
                    if (!tryStartActivity(rateIntent)) {
                        // if Google Play is not available, open Play in a browser
                        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.rechargeapp"));
                        if (!tryStartActivity(rateIntent)) {
                            Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (AppUtils.isFeedbackSent(context)) {
                        Toast.makeText(context, "Thanks for the feedback.", Toast.LENGTH_LONG).show();

                    } else {
                        // let the user write to support
                        try {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@rechargehelp.example"});

                            // Any failure to start the chooser is caught and ignored, so the
                            // dialog still closes normally.
                            startActivity(Intent.createChooser(emailIntent, "Contact rechargehelp.example"));
                        } catch (Exception e) {
                        }
                    }
                }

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

    /**
     * Back works in two stages: the first press only hides an open WebView, and the next press
     * cancels statusTask and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        } else {
            if (statusTask != null) {
                statusTask.cancel(true);
            }
            super.onBackPressed();
            finish();
            // Called after finish so the slide-in and slide-out animations replace the default
            // exit transition.
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupActivity(this, false);
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(AppResources.LayoutResources.status);

        AppUtils.setupActivity(this, false);
        AppUtils.setupActionBar(getSupportActionBar(), StatusActivity.this, false, "Recharge Status");

        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies a support action bar. getSupportActionBar returns null
        // otherwise and these calls throw.
        actionBar.setElevation(0.0F);
        Drawable d = getResources().getDrawable(AppResources.DrawableResources.custom_actionbar_bg);
        actionBar.setBackgroundDrawable(d);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // Both ad views are looked up before loadNativeAd runs, so an ad-loaded callback always
        // finds adCardView already assigned.
        adCardView = (CardView) findViewById(AppResources.IdResources.status_card_view_ad);
        nativeAdLayout = (NativeAdLayout) findViewById(AppResources.IdResources.native_ad_container);
        loadNativeAd();

        serviceIntent = new Intent(this, StatusCheckerService.class);
        // The PendingIntent uses request code 0 and no flags, so opening this screen again
        // produces an equal PendingIntent. AlarmManager.set then replaces the pending alarm
        // instead of adding a second one.
        alarmIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
        // Assigned here, before any listener can run. The toasts, the fonts and the rate dialog
        // all use this field instead of this.
        context = this;
        // This local shadows the startedAt field, so the field stays 0. triggerAt, computed from
        // it, is ten seconds after this moment, for example 50000 ms elapsed gives 60000: the
        // alarm then starts StatusCheckerService to follow up pending orders.
        long startedAt = SystemClock.elapsedRealtime();

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAt = startedAt + (10 * 1000L);
        // ELAPSED_REALTIME does not wake the device, so if it is asleep the service starts at the
        // next wake-up after the trigger time.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, alarmIntent);
        sendCheckoutEvent();
        int id = AppResources.IdResources.action_bar_share;

        Intent recintent = getIntent();

        // "status" carries a full RechargeStatus object. "status-reminder" carries only a
        // delimited message, so the object is built by hand below.
        if (recintent.hasExtra("status")) {
            Serializable msg = recintent.getSerializableExtra("status");
            orderData = (RechargeStatus) msg;
        } else if (recintent.hasExtra("status-reminder")) {
            // In a fresh onCreate orderData is still null here, so a new RechargeStatus is always
            // created on this path.
            if (orderData == null) orderData = new RechargeStatus();
            message = recintent.getStringExtra("message");


            // The message needs at least seven ':'-separated parts and part 0 is skipped. For
            // example, "r:Success:Done:10:Carrier:123:9999" gives status "Success", description
            // "Done", amount "10", carrier "Carrier", orderId "123" and number "9999". A colon
            // inside any field would shift every later field.
            messageParts = message.split(":");

            orderData.status = messageParts[1];
            orderData.description = messageParts[2];
            orderData.amount = messageParts[3];
            orderData.carrier = messageParts[4];
            orderData.orderId = messageParts[5];
            orderData.number = messageParts[6];

        }

        statusScrollView = (ScrollView) findViewById(AppResources.IdResources.status_scrollview);
        splashLogo = (ImageView) findViewById(AppResources.IdResources.splash_logo);
        processingLabel = (TextView) findViewById(AppResources.IdResources.status_processing_label);

        // Setup global animations.

        spinAnimation = AnimationUtils.loadAnimation(this, AppResources.AnimResources.rotate);
        // The logo spins at once. After 2500 ms it scales to 20x while fading out over 1000 ms, so
        // the status details appear about 3.5 s after the screen opens.
        splashLogo.startAnimation(spinAnimation);

        splashLogo.animate().setStartDelay(2500)
                .setDuration(1000)
                .scaleX(20.0f)
                .scaleY(20.0f)
                .alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only reveals the status panel if it is still GONE, so the swap from the
                // processing label to the details happens once.
                if (statusScrollView.getVisibility() == View.GONE) {
                    processingLabel.setVisibility(View.GONE);
                    statusScrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Restarts the spin with a 100 ms duration, so the logo spins much faster while it
                // zooms and fades.
                spinAnimation.setDuration(100);
                splashLogo.startAnimation(spinAnimation);

            }
        });


        progressBar = (ProgressBar) findViewById(AppResources.IdResources.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        statusIcon = (ImageView) findViewById(AppResources.IdResources.imageView1);
        orderView = (TextView) findViewById(AppResources.IdResources.order);
        carrierView = (TextView) findViewById(AppResources.IdResources.carrier);

        numberView = (TextView) findViewById(AppResources.IdResources.number);
        amountView = (TextView) findViewById(AppResources.IdResources.amount);
        statusView = (TextView) findViewById(AppResources.IdResources.status);
        infoLabel = (TextView) findViewById(AppResources.IdResources.textView1);
        numberTitle = (TextView) findViewById(AppResources.IdResources.number_title);
        amountTitle = (TextView) findViewById(AppResources.IdResources.amount_title);
        carrierTitle = (TextView) findViewById(AppResources.IdResources.carrier_title);
        bbpsLayout = (LinearLayout) findViewById(AppResources.IdResources.bbps_layout);
        descriptionView = (TextView) findViewById(AppResources.IdResources.status_description);
        chatButton = (Button) findViewById(AppResources.IdResources.chat_with_us_button);
        shareButton = (ImageView) findViewById(AppResources.IdResources.app_share);
        // Picasso loads the share image from AppConfig.shareImageUrl into the share button
        // asynchronously. Until it arrives, the button shows whatever the layout defines.
        Picasso
                .with(getApplicationContext())
                .load(AppConfig.shareImageUrl)
                .into(shareButton);
        supportEmailLink = (TextView) findViewById(AppResources.IdResources.support_email_link);
        voucherLink = (TextView) findViewById(AppResources.IdResources.voucher_link);
        receiptLink = (TextView) findViewById(AppResources.IdResources.receipt_link);
        supportLink = (Button) findViewById(AppResources.IdResources.support_link);
        refundButton = (Button) findViewById(AppResources.IdResources.refund_button);
        orLabel = (TextView) findViewById(AppResources.IdResources.or_label);
        contactLabel = (TextView) findViewById(AppResources.IdResources.contact_label);
        supportMessage = (TextView) findViewById(AppResources.IdResources.support_message);

        webView = (WebView) findViewById(AppResources.IdResources.status_webview);
        statusContainer = (LinearLayout) findViewById(AppResources.IdResources.status_container);
        deviceId = AppUtils.getDeviceId(getApplicationContext());
        androidId = AppUtils.getAndroidId(getApplicationContext());

        AppUtils.applyFont(orderView, context, false);
        AppUtils.applyFont(carrierView, context, false);
        AppUtils.applyFont(numberView, context, false);
        AppUtils.applyFont(amountView, context, false);
        AppUtils.applyFont(statusView, context, false);
        AppUtils.applyFont(infoLabel, context, false);
        AppUtils.applyFont(numberTitle, context, false);
        AppUtils.applyFont(amountTitle, context, false);
        AppUtils.applyFont(carrierTitle, context, false);
        AppUtils.applyFont(descriptionView, context, false);
        AppUtils.applyFont(chatButton, context, false);
        AppUtils.applyFont(supportEmailLink, context, false);
        AppUtils.applyFont(receiptLink, context, false);
        AppUtils.applyFont(voucherLink, context, false);
        AppUtils.applyFont(supportLink, context, false);
        AppUtils.applyFont(refundButton, context, false);
        AppUtils.applyFont(orLabel, context, false);
        AppUtils.applyFont(contactLabel, context, false);
        AppUtils.applyFont(supportMessage, context, false);
        AppUtils.applyFont(processingLabel, context, false);

        // The email subject includes orderData.orderId. Any failure to start the chooser,
        // including no mail app, is caught and ignored.
        supportEmailLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send user to support
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@rechargehelp.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, " Recharge Order ID : " + orderData.orderId);
                    startActivity(Intent.createChooser(emailIntent, "Contact rechargehelp.example"));
                } catch (Exception e) {
                }
            }
        });

        // This handler and the three after it build the same URL shape: baseUrl, "/orders/", the
        // order id, the action path, queryParams and the token. For example, order 42 with token
        // "t" gives "/orders/42/support?mobile_only=1&wap=true&mobile=true&auth_token=t" after
        // baseUrl. A missing token leaves auth_token empty.
        supportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String urlString = AppConfig.baseUrl;
                    urlString += "/orders/" + orderData.orderId + "/support?";
                    urlString += queryParams;
                    urlString += "&auth_token=" + prefs.getString("token", "");
                    loadPage(urlString);

                } catch (Exception ex) {
                    Log.i("StatusActivity", "Voucher Link Error: " + ex.toString());
                }
            }
        });
        refundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String urlString = AppConfig.baseUrl;
                    urlString += "/orders/" + orderData.orderId + "/refund?";
                    urlString += queryParams;
                    urlString += "&auth_token=" + prefs.getString("token", "");
                    loadPage(urlString);
                } catch (Exception ex) {
                    Log.i("StatusActivity", "Voucher Link Error: " + ex.toString());
                }

            }
        });
        receiptLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String urlString = AppConfig.baseUrl;
                    urlString += "/orders/" + orderData.orderId + "/receipt?";
                    urlString += queryParams;
                    urlString += "&auth_token=" + prefs.getString("token", "");
                    loadPage(urlString);
                } catch (Exception ex) {
                    Log.i("StatusActivity", "Voucher Link Error: " + ex.toString());
                }
            }
        });
        voucherLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String urlString = AppConfig.baseUrl;
                    urlString += "/orders/" + orderData.orderId + "/voucher?";
                    urlString += queryParams;
                    urlString += "&auth_token=" + prefs.getString("token", "");
                    loadPage(urlString);
                } catch (Exception ex) {
                    Log.i("StatusActivity", "Voucher Link Error: " + ex.toString());
                }
            }
        });

        activity = this;
        chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // send user to support
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@rechargehelp.example"});
                    startActivity(Intent.createChooser(emailIntent, "Contact rechargehelp.example"));
                } catch (Exception e) {
                }
            }
        });

        // Shares the store link as plain text and then records "share_card_declined" as true,
        // without waiting to learn whether the user actually sent it.
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.rechargeapp&hl=en");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("share_card_declined", true);
                editor.commit();
            }
        });

        // Every label is filled directly from orderData fields, so null fields show as empty text.
        orderView.setText(orderData.orderId);

        carrierView.setText(orderData.carrier);
        numberView.setText(orderData.number);
        amountView.setText(orderData.amount);
        descriptionView.setText(orderData.description);
        carrierName = orderData.carrier;
        statusView.setText(orderData.status);
        // The BBPS section is shown only when this order's id equals AppConfig.bbpsOrderId,
        // ignoring case, and is hidden for all other orders.
        if (AppConfig.bbpsOrderId.equalsIgnoreCase(orderData.orderId)) {
            bbpsLayout.setVisibility(View.VISIBLE);
        } else {
            bbpsLayout.setVisibility(View.GONE);
        }

        updateStatusIcon();

        prepareDetails();

        SQLiteDatabase db = null;
        OrderDatabase orderDb = null;

        // Orders opened with the "notifier" extra are not saved again. Any error while saving is
        // swallowed so the screen still shows, and the finally block closes the helper and the
        // handle if it is still open.
        if (!recintent.hasExtra("notifier")) {
            try {
                db = openOrCreateDatabase("OrderDB", SQLiteDatabase.OPEN_READWRITE, null);
                orderDb = new OrderDatabase(getApplicationContext());
                orderDb.saveOrder(db, orderData);
            } catch (Exception e) {

            } finally {
                if (orderDb != null) {
                    orderDb.close();
                }
                if (db != null) {
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
        progressBar.setVisibility(View.GONE);
        // A new PaymentStateHolder is created on each onCreate because an AsyncTask instance can
        // be executed only once. It starts only after the labels and the database write are done.
        statusTask = new PaymentStateHolder(this);
        statusTask.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppResources.MenuResources.status_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Mirrors onBackPressed for a registered view. It returns false every time, so the key event
     * keeps travelling to the normal back handling afterwards.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.getVisibility() == View.VISIBLE) {
                webView.setVisibility(View.GONE);
            } else {
                // compareTo against FINISHED skips the cancel once the task has completed. The
                // check assumes onCreate has already created statusTask.
                if (statusTask.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
                    statusTask.cancel(true);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // statusTask is cancelled for every menu item, including help, which keeps the screen
        // open.
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(AppResources.AnimResources.slide_in_bottom, AppResources.AnimResources.slide_out_top);
        } else if (id == AppResources.IdResources.status_help) {
            // open the order's support page
            String urlString = AppConfig.baseUrl;
            urlString += "/orders/" + orderData.orderId + "/support?";
            urlString += queryParams;
            urlString += "&auth_token=" + prefs.getString("token", "");
            loadPage(urlString);
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * WebViewClient for the order pages. Any load error replaces the page with the bundled asset
     * file, and the page-start and page-finish callbacks do nothing.
     */
    class ErrorPageClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView webview, int errCode, String description, String failingUrl) {
            // Uses the activity's webView field rather than the webview parameter. Both refer to
            // the same view, because this client is installed only on it.
            webView.loadUrl("file:///android_asset/final_app/404_page.html");

            super.onReceivedError(webview, errCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

    }

    /**
     * Marks "recharge_attempted" as "yes" on every resume, after AppUtils.handleResume has run.
     */
    @Override
    public void onResume() {
        super.onResume();
        String name = prefs.getString("name", "there");

        AppUtils.handleResume(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("recharge_attempted", "yes");
        editor.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop on the same GoogleAnalytics instance, so each visible
        // period of this activity is bracketed by one call on start and one on stop.
        com.google.android.gms.analytics.GoogleAnalytics.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.a((Context) this).c(this);
    }

}
