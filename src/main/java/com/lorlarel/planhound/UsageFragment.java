/*
 * Shows mobile data usage for a chosen date range, with cards around it for account and data
 * balances, a postpaid data limit, movie, stream and campaign carousels, a native ad, app rating
 * and sharing. onCreateView settles the range from the stored billing period or a stored pin,
 * binds every card and starts the first asynchronous usage load. onActivityCreated then reads
 * Firebase Remote Config JSON to fill the carousels; each arriving Volley bitmap restarts that
 * carousel's auto-scroll timer. onResume reapplies per-visit state: rating handling, lookback
 * extras and the balances stored from USSD replies. The range lives in the static startDate and
 * endDate; the range menu, the pickers, the pin button and the postpaid dialog all rewrite it and
 * then call refreshUsage.
 */
package com.lorlarel.planhound;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.ak;
import com.lorlarel.planhound.Utils.CustomViewPager;
import com.lorlarel.planhound.Utils.VolleyProvider;
import com.lorlarel.planhound.campaigns.CampaignCard;
import com.lorlarel.planhound.campaigns.CampaignItem;
import com.lorlarel.planhound.campaigns.CampaignsPagerAdapter;
import com.lorlarel.planhound.entertainment.MovieCard;
import com.lorlarel.planhound.entertainment.MovieItem;
import com.lorlarel.planhound.entertainment.MoviesPagerAdapter;
import com.lorlarel.planhound.entertainment.StreamCard;
import com.lorlarel.planhound.entertainment.StreamItem;
import com.lorlarel.planhound.entertainment.StreamsPagerAdapter;
import com.lorlarel.planhound.dth.DthActivity;
import com.lorlarel.planhound.operators.OperatorFragment;
import com.lorlarel.planhound.ratecards.RatecardActivity;
import com.lorlarel.planhound.recharge.RechargeFragment;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;
import com.lorlarel.planhound.recharge.UserNumber;
import com.lorlarel.planhound.recommendations.RecommendationsActivity;
import com.lorlarel.planhound.user_engagement.EngagementHelper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsageFragment extends Fragment {

    /**
     * Last year, month and day given to a DatePickerDialog. showDatePicker copies them from the
     * matching end of the range before it opens a picker. When that end is null, the values left
     * from the previous opening are used again.
     */
    private int pickerYear, pickerMonth, pickerDay;
    private TextView startDateText;
    /**
     * datePinned records whether a stored pin is in force for this fragment. dateChangedByUser
     * becomes true whenever the menu, a picker or lookback extras change the range, and the pin
     * button reads it to choose between unpinning and pinning the current start again.
     */
    private boolean datePinned = false, dateChangedByUser = false;

    public ImageButton calendarButton, datePinButton;
    /**
     * Static, so the chosen range is shared by every instance and outlives the view. Methods here
     * rewrite these Calendars in place or replace them, and refreshUsage, openUsageDetails and
     * setupChart read their bounds from them. The start is kept at 00:00:00 and the end at
     * 23:59:59 of their days.
     */
    public static Calendar startDate, endDate;
    /**
     * Picker callbacks assigned in onCreateView, so showDatePicker only works once the view has
     * been built.
     */
    private DatePickerDialog.OnDateSetListener startDateListener, endDateListener;
    /**
     * The dates row and the progress row swap visibility around a usage load; refreshUsage looks
     * both up again and hands them to UsageLoadTask, which receives them together with this
     * fragment.
     */
    private LinearLayout datesLayout, progressLayout, calendarLayout;
    private CardView offerCard, broadbandCard, surveyCard, mobileRechargeCard, shareCard,
            shareDeclinedCard, speedtestCard, recommendationsCard, dthCard, mobileNumberCard, campaignsCard, voucherCard;
    private TextView offerTitle, offerInfo, recommendationsInfo, recommendationsTitle,
            mobileNumberHint, mobileNumberLabel;
    private String benefitPercent;
    private EditText mobileNumberInput;
    private Button mobileNumberSubmit;
    private ImageView offerImage, shareCloseButton, shareCloseDeclinedButton, shareImage, shareDeclinedImage;
    /**
     * Holder for the ad card; it stays as the layout defines it until showNativeAd makes it
     * visible after an ad loads.
     */
    CardView usageAdCard;
    private LinearLayout nativeAdView, chartWrapper;
    private LineChart dayChart, weekChart, monthChart, yearChart;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdContainer;
    /**
     * Root of the inflated layout. Every later findViewById goes through it, so it must be set in
     * onCreateView before any other view work, including the loaders started in onActivityCreated.
     */
    View rootView;
    private FrameLayout dataPacksFrame;
    /**
     * Set from the hosting activity in onCreateView. loadPreferences fills it from the default
     * preferences only while it is still null, and setupChart reassigns it to the default
     * preferences on each call.
     */
    private SharedPreferences prefs;
    /**
     * One editor created in onCreateView and reused by every writer that goes through this field;
     * each batch of puts ends with commit, which writes synchronously before the next line runs.
     */
    SharedPreferences.Editor prefsEditor;
    public TextView endDateText;

    private LinearLayout postpaidLayout;
    private ProgressBar dataLimitProgress;
    private Button enableDataLimitButton;
    private TextView dataLimitPercent, dataRemainingText, daysRemainingText;
    private ImageView dataLimitEditIcon;
    View postpaidTopLine, postpaidBottomLine;

    // Xiaomi AutoStart Alert views
    private CardView xiaomiAlertCard;
    private TextView xiaomiDismissButton, xiaomiLaterButton, xiaomiTakeMeButton;

    private CheckCallLogActivity parentActivity;
    // Usage Detection
    public UsageLoadTask usageTask;
    UsageQuery usageQuery;
    private UsageFetchTask loadTask;
    /**
     * Created in onCreateView from the stored region and operator and closed in onDestroy;
     * refreshUsage sets its network type and operator again before each load.
     */
    private CleanupHelper usageCalculator;
    /**
     * Static result holders read in onActivityResult. A non-zero pendingResultCode together with
     * request code 203 makes that method pass pendingResult to the hosting activity instead of
     * handling the incoming result.
     */
    public static int pendingRequestCode = 0, pendingResultCode = 0;
    public static Intent pendingResult = new Intent();
    private UsageQuery backupUsageQuery;

    private boolean loadingFlag = false;

    private RatingBar appRatingBar;
    /**
     * Last rating seen by the rating listener. An event that carries this same value gets a thanks
     * toast instead of the store or feedback flow.
     */
    private float lastRating = 0;

    // Entertainment
    private LinearLayout moviesLayout, streamsLayout;
    private LinearLayout campaignsLayout;
    private MoviesPagerAdapter moviesAdapter;
    private CustomViewPager moviesPager;
    private LinearLayout voucherContainer, voucherBannerContainer;
    private ImageView voucherBannerImage;

    // Campaigns
    public ArrayList<CampaignItem> campaignList;
    /**
     * Campaign cards are only the entries whose bitmap has arrived, in arrival order; the adapter
     * is built with this fragment and refreshed after each addition.
     */
    public ArrayList<CampaignCard> campaignCards;
    private CampaignsPagerAdapter campaignsAdapter;
    private CustomViewPager campaignsPager;
    /**
     * Background timer for the campaign carousel; it is cancelled on touch, in onDestroy and
     * before each restart.
     */
    private Timer campaignsTimer;
    /**
     * Index of the next campaign page for auto-scroll; it wraps to zero when it reaches the card
     * count and keeps its value across restarts.
     */
    private int campaignsPage = 0;
    /**
     * movieList holds the parsed remote-config entries and movieCards only those whose poster
     * bitmap has arrived; addMovie pairs the two by image URL.
     */
    public ArrayList<MovieItem> movieList;
    public ArrayList<MovieCard> movieCards;
    private Timer moviesTimer;
    private int moviesPage = 0;
    private TextView voucherTitle;

    // Streams
    private StreamsPagerAdapter streamsAdapter;
    private CustomViewPager streamsPager;
    /**
     * Stream entries after the language filter and the count limit in loadStreams; streamCards
     * gains a card per arriving bitmap.
     */
    public ArrayList<StreamItem> streamList;
    public ArrayList<StreamCard> streamCards;
    private Timer streamsTimer;
    private int streamsPage = 0;
    /**
     * Each carousel first advances 500 ms after its timer starts and then every 5 seconds.
     */
    final long initialDelayMs = 500;
    final long periodMs = 5_000;
    /**
     * The single popup for the range menu. updateBillingMenuItem and updatePinnedMenuItem toggle
     * its items, and the postpaid dialog updates it after saving a cycle.
     */
    private PopupMenu billingMenu;

    /**
     * Called once for each poster bitmap that arrives. It pairs the bitmap with the first entry
     * whose imageUrl equals the request URL, then refreshes the pager and restarts auto-scroll.
     * The size test passes on every call: with two or more entries the first clause holds, and
     * with zero or one entry size / 2 is 0, which any card count meets. So each bitmap cancels the
     * old timer and schedules one sized to the current card count.
     */
    private void addMovie(ImageLoader.ImageContainer response) {
        for (int i = 0; i < movieList.size(); i++) {
            // A bitmap whose URL matches no entry adds no card, but the refresh below still runs.
            if (movieList.get(i).imageUrl.equals(response.getRequestUrl())) {
                movieCards.add(new MovieCard(movieList.get(i), response.getBitmap()));
                break;
            }

        }
        if (movieList.size() >= 2 || movieCards.size() >= movieList.size() / 2) {
            moviesLayout.setVisibility(View.VISIBLE);
            moviesAdapter.notifyDataSetChanged();
            // The old timer is cancelled before a new one is scheduled; otherwise two timers would
            // advance the same pager.
            if (moviesTimer != null) {
                moviesTimer.cancel();
            }
            startMoviesAutoScroll(movieCards.size());
        }
    }

    /**
     * Same steps as addMovie, applied to stream posters: match by URL, size test that always
     * passes, refresh, timer restart.
     */
    private void addStream(ImageLoader.ImageContainer response) {
        for (int i = 0; i < streamList.size(); i++) {
            if (streamList.get(i).imageUrl.equals(response.getRequestUrl())) {
                streamCards.add(new StreamCard(streamList.get(i), response.getBitmap()));
                break;
            }

        }
        if (streamList.size() >= 2 || streamCards.size() >= streamList.size() / 2) {
            streamsLayout.setVisibility(View.VISIBLE);
            streamsAdapter.notifyDataSetChanged();
            if (streamsTimer != null) {
                streamsTimer.cancel();
            }
            startStreamsAutoScroll(streamCards.size());
        }
    }

    /**
     * Timer runs its task on a background thread, so each tick only posts the page change to a
     * Handler bound to the calling thread's looper, where the pager may be touched. The size is
     * fixed when the timer is scheduled: with 3 cards the ticks show pages 0, 1 and 2, then
     * moviesPage reaches 3, resets, and page 0 shows again. moviesPage survives restarts, so a new
     * timer continues from where the previous one stopped.
     */
    private void startMoviesAutoScroll(final int moviesSize) {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (moviesPage == moviesSize) {
                    moviesPage = 0;
                }
                // The post-increment shows the current index and leaves the next index ready for
                // the following tick; the change is animated.
                moviesPager.setCurrentItem(moviesPage++, true);
            }
        };
        moviesTimer = new Timer();
        moviesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, initialDelayMs, periodMs);
    }

    /**
     * Same steps as addMovie for campaign banners, driving the campaign pager and timer.
     */
    private void addCampaign(ImageLoader.ImageContainer response) {
        for (int i = 0; i < campaignList.size(); i++) {
            if (campaignList.get(i).imageUrl.equals(response.getRequestUrl())) {
                campaignCards.add(new CampaignCard(campaignList.get(i), response.getBitmap()));
                break;
            }

        }
        if (campaignList.size() >= 2 || campaignCards.size() >= campaignList.size() / 2) {
            campaignsCard.setVisibility(View.VISIBLE);
            campaignsAdapter.notifyDataSetChanged();
            if (campaignsTimer != null) {
                campaignsTimer.cancel();
            }
            startCampaignsAutoScroll(campaignCards.size());
        }
    }

    /**
     * Stream counterpart of startMoviesAutoScroll: background ticks are posted to a Handler, and
     * streamsPage wraps to 0 once it equals the size given here.
     */
    private void startStreamsAutoScroll(final int streamsSize) {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (streamsPage == streamsSize) {
                    streamsPage = 0;
                }
                streamsPager.setCurrentItem(streamsPage++, true);
            }
        };
        streamsTimer = new Timer();
        streamsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, initialDelayMs, periodMs);
    }

    /**
     * Campaign counterpart of startMoviesAutoScroll, using campaignsPage and the same delay and
     * period.
     */
    private void startCampaignsAutoScroll(final int campaignsSize) {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            @Override
            public void run() {
                if (campaignsPage == campaignsSize) {
                    campaignsPage = 0;
                }
                campaignsPager.setCurrentItem(campaignsPage++, true);
            }
        };
        campaignsTimer = new Timer();
        campaignsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, initialDelayMs, periodMs);
    }

    /**
     * Requests one native ad with the placement id from resources and asks for all media to be
     * cached. The listener acts only on a successful load; errors, media downloads, clicks and
     * impressions are ignored.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getContext(), getResources().getString(R.string.fb_native_usage_ad));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A late callback for an ad object other than the current nativeAd is dropped, so
                // only the latest request can fill the card.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);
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
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
    }

    /**
     * Parses the "fresh_entertainment" remote-config value and keeps the entries under "movies"
     * that have a poster or big poster plus a url_name, then starts the poster downloads. Missing
     * fields become empty strings. The movies carousel is hidden when the key is absent, when no entry
     * qualifies, or when parsing throws; a config value that is not a JSON object makes the
     * constructor throw.
     */
    private void loadMovies() {
        try {
            JSONObject moviesJSON = new JSONObject(FirebaseRemoteConfig.getInstance().getString("fresh_entertainment"));
            if (moviesJSON != null) {
                if (moviesJSON.has("movies")) {
                    JSONArray movies = moviesJSON.optJSONArray("movies");
                    for (int i = 0; i < movies.length(); i++) {
                        // optJSONObject gives null for an element that is not an object; the
                        // optString call that follows then throws, and control goes to the catch
                        // at the end.
                        JSONObject movie = movies.optJSONObject(i);
                        String title = movie.optString("title", "");
                        String language = movie.optString("language", "");
                        String urlName = movie.optString("url_name", "");
                        String poster = movie.optString("poster", "");
                        String bigPoster = movie.optString("big_poster", "");
                        String kscore = movie.optString("kscore", "");
                        String positive = movie.optString("positive", "");
                        String imdb = movie.optString("imdb", "");
                        String ctaLink = movie.optString("ctaLink", "");
                        // An entry needs at least one poster URL plus url_name; MovieItem receives
                        // both posters, and its imageUrl is what loadMovieImages requests and what
                        // addMovie matches.
                        if ((AppUtils.isNotEmpty(poster) || AppUtils.isNotEmpty(bigPoster)) && AppUtils.isNotEmpty(urlName)) {
                            movieList.add(new MovieItem(title, language, urlName, poster, bigPoster, kscore, positive, imdb, ctaLink));
                        }
                    }
                    if (movieList.size() == 0) {
                        moviesLayout.setVisibility(View.GONE);
                    } else {
                        loadMovieImages();
                    }
                } else {
                    moviesLayout.setVisibility(View.GONE);
                }
            } else {
                moviesLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            moviesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one Volley image request per movie; each response that carries a bitmap goes to
     * addMovie. ImageLoader can answer first with an empty container while the download is still
     * running, and the null bitmap check skips it. Errors are ignored, so a failed poster simply
     * produces no card.
     */
    private void loadMovieImages() {
        ImageLoader imageLoader = VolleyProvider.getInstance(getActivity()).getImageLoader();
        for (int i = 0; i < movieList.size(); i++) {
            imageLoader.get(movieList.get(i).imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        if (response.getBitmap() != null) {
                            addMovie(response);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Same parse as loadMovies over "streams", but an entry is kept only when its language is in
     * getAllowedLanguages, and the count is capped by "fresh_movies_max_limit". A limit that is
     * not an integer makes parseInt throw, which hides the section through the catch. The language
     * test is an exact, case-sensitive string match.
     */
    private void loadStreams() {
        try {
            JSONObject movieJSON = new JSONObject(FirebaseRemoteConfig.getInstance().getString("fresh_entertainment"));
            int moviesMaxLimit = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("fresh_movies_max_limit"));
            if (movieJSON != null) {
                if (movieJSON.has("streams")) {

                    ArrayList<String> allowedLanguages = getAllowedLanguages();
                    JSONArray movies = movieJSON.optJSONArray("streams");
                    int count = 0;
                    for (int i = 0; i < movies.length(); i++) {
                        JSONObject movie = movies.optJSONObject(i);
                        String title = movie.optString("title", "");
                        String language = movie.optString("language", "");
                        if (allowedLanguages.contains(language)) {
                            String urlName = movie.optString("url_name", "");
                            String poster = movie.optString("poster", "");
                            String bigPoster = movie.optString("big_poster", "");
                            String kscore = movie.optString("kscore", "");
                            String positive = movie.optString("positive", "");
                            String imdb = movie.optString("imdb", "");
                            String ctaLink = movie.optString("ctaLink", "");
                            if ((AppUtils.isNotEmpty(poster) || AppUtils.isNotEmpty(bigPoster)) && AppUtils.isNotEmpty(urlName)) {
                                streamList.add(new StreamItem(title, language, urlName, poster, bigPoster, kscore, positive, imdb, ctaLink));
                                // count rises only for accepted entries; the loop stops once the
                                // limit is reached.
                                count += 1;
                                if (count >= moviesMaxLimit)
                                    break;
                            }
                        }
                    }
                    if (streamList.size() == 0) {
                        streamsLayout.setVisibility(View.GONE);
                    } else {
                        loadStreamImages();
                    }
                } else {
                    streamsLayout.setVisibility(View.GONE);
                }
            } else {
                streamsLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            streamsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Poster downloads for streams, with the same empty-first-response and ignored-error handling
     * as loadMovieImages.
     */
    private void loadStreamImages() {
        ImageLoader imageLoader = VolleyProvider.getInstance(getActivity()).getImageLoader();
        for (int i = 0; i < streamList.size(); i++) {
            imageLoader.get(streamList.get(i).imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        if (response.getBitmap() != null) {
                            addStream(response);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }


    /**
     * Reads "bannerOffers" from the "campaigns_banners" value. An offer needs both imageUrl and
     * ctaLink, while campaignId may be empty; optString without a default returns an empty string
     * for a missing key. No offers, a missing key or a parse failure hides the campaigns card.
     */
    private void loadCampaigns() {
        try {
            JSONObject campaignsJSON = new JSONObject(FirebaseRemoteConfig.getInstance().getString("campaigns_banners"));
            if (campaignsJSON != null) {
                if (campaignsJSON.has("bannerOffers")) {
                    JSONArray bannerOffers = campaignsJSON.optJSONArray("bannerOffers");
                    for (int i = 0; i < bannerOffers.length(); i++) {
                        JSONObject movie = bannerOffers.optJSONObject(i);
                        String imageURL = movie.optString("imageUrl");
                        String ctaLink = movie.optString("ctaLink");
                        String campaignId = movie.optString("campaignId");
                        if (AppUtils.isNotEmpty(imageURL) && AppUtils.isNotEmpty(ctaLink)) {
                            campaignList.add(new CampaignItem(imageURL, ctaLink, campaignId));
                        }
                    }
                    if (campaignList.size() == 0) {
                        campaignsCard.setVisibility(View.GONE);
                    } else {
                        loadCampaignImages();
                    }
                } else {
                    campaignsCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            campaignsCard.setVisibility(View.GONE);
        }
    }

    /**
     * One image request per campaign; bitmaps go to addCampaign, and empty first responses and
     * errors are skipped.
     */
    private void loadCampaignImages() {
        ImageLoader imageLoader = VolleyProvider.getInstance(getActivity()).getImageLoader();
        for (int i = 0; i < campaignList.size(); i++) {
            imageLoader.get(campaignList.get(i).imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null) {
                        if (response.getBitmap() != null) {
                            addCampaign(response);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     * Starts from english and hindi. The "fresh_movies_region_filter" value maps region keys to
     * language arrays, and the stored "region" preference (default "-1") picks one. A non-empty
     * array replaces the defaults and an empty one leaves them. A missing key, a value that is not
     * an array, or a parse failure also keeps them. Example: a region mapped to
     * ["tamil","english"] yields exactly those two.
     */
    private ArrayList<String> getAllowedLanguages() {
        ArrayList<String> allowedLanguages = new ArrayList<>();
        allowedLanguages.add("english");
        allowedLanguages.add("hindi");
        try {
            JSONObject regionJSON = new JSONObject(FirebaseRemoteConfig.getInstance().getString("fresh_movies_region_filter"));
            if (regionJSON != null) {
                String region = "-1";
                try {
                    // The read has its own try, so a region stored under a non-string type falls
                    // back to "-1" instead of abandoning the filter.
                    region = prefs.getString("region", "-1");
                } catch (Exception ex) {

                }
                if (regionJSON.has(String.valueOf(region))) {
                    JSONArray languages = regionJSON.optJSONArray(region);
                    if (languages.length() > 0) {
                        allowedLanguages.clear();
                    }
                    for (int i = 0; i < languages.length(); i++) {
                        allowedLanguages.add(languages.getString(i));
                    }
                }
            }
        } catch (Exception ex) {

        }
        return allowedLanguages;
    }

    /**
     * 604_800_000 ms is seven days (7 × 24 × 60 × 60 × 1000). An expiry further from now than
     * that, in the past or the future, gets "Expires On". A nearer expiry looks for "in" anywhere
     * in the lower-cased display text: a future phrase such as "in 3 days" gives "Expires In",
     * other text gives "Expires". Callers pair the label with removeInfix applied to the same
     * text.
     */
    public String getExpiryLabel(long expiryTime, String timeDisplay) {
        if (Math.abs(expiryTime - System.currentTimeMillis()) > 604_800_000) {
            return "Expires On";
        }
        if (timeDisplay.toLowerCase().contains("in")) {
            return "Expires In";
        } else {
            return "Expires";
        }
    }

    /**
     * DateUtils phrases the time relative to now at minute resolution, switches to an absolute
     * date past one week (shortDifference) or two weeks, and adds the clock time after a comma.
     * The loop keeps only the text before the first comma, so "2 hours ago, 10:15 AM" becomes "2
     * hours ago"; after one cut no comma is left and the loop ends. Any exception yields an empty
     * string.
     */
    public String formatRelativeTime(Context context, long timeMillis, boolean shortDifference) {
        String returnString = "";
        try {
            CharSequence cs = DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.MINUTE_IN_MILLIS, shortDifference ? DateUtils.WEEK_IN_MILLIS : DateUtils.WEEK_IN_MILLIS * 2, 0);
            returnString = cs.toString();
            int index = returnString.indexOf(",");
            do {
                if (index != -1) {
                    returnString = returnString.substring(0, index);
                } else {
                    returnString = returnString.substring(0);
                }
                index = returnString.indexOf(",");
            } while (index != -1);
        } catch (Exception ex) {

        }
        return returnString;
    }

    /**
     * Removes every "in" from the lower-cased text, so "In 3 days" becomes " 3 days" with its
     * leading space kept. Text without "in" comes back unchanged, case included. replaceAll treats
     * "in" as a pattern, which here matches only that literal pair of letters.
     */
    public String removeInfix(String text) {
        if (text.toLowerCase().contains("in")) {
            text = text.toLowerCase().replaceAll("in", "");
        }
        return text;
    }

    /**
     * Each %t conversion consumes its own argument, which is why the Calendar is passed three
     * times: %te is the unpadded day of month, %tb the abbreviated month name in the default
     * locale, and %tY the four-digit year.
     */
    public String formatDate(Calendar dateToFormat) {
        return String.format("%te %tb %tY", dateToFormat, dateToFormat, dateToFormat);
    }

    /**
     * Copies the activity and several stored settings into AppConfig statics for code that reads
     * them there. The defaults are roaming allowed, no old data, allOperators off, operator "1"
     * and "prepaid". refreshUsage later parses the operator string as an int.
     */
    public void loadPreferences() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        AppConfig.currentActivity = getActivity();
        AppConfig.appContext = getActivity();
        AppConfig.allowDataRoam = prefs.getBoolean("allowDataRoam", true);
        AppConfig.oldDataExist = prefs.getBoolean("oldDataExist", false);
        AppConfig.allOperators = prefs.getBoolean("allOperators", false);
        AppConfig.operator = prefs.getString("op", "1");
        AppConfig.connType = prefs.getString("conntype", "prepaid");
    }

    /**
     * Returns false only when no activity can handle the intent; any other exception thrown by
     * startActivity reaches the caller.
     */
    private boolean launchIntent(Intent intent) {
        boolean launched = false;
        try {
            startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException anfe) {

        }
        return launched;
    }

    /**
     * Turns a range-menu item into a new start in newStartDate. For recognised ids it then stores
     * that start in the static startDate, fixes endDate, updates both labels and reloads usage.
     * Day starts at today's midnight; yesterday covers yesterday only; week goes six days back,
     * seven days including today; month goes 29 back, thirty days in all. The presets clear the
     * pin's look, while the pinned item restores the stored start. An unknown id only sets
     * dateChangedByUser.
     */
    public void onIntervalSelected(int id) {
        Calendar newStartDate = Calendar.getInstance();
        switch (id) {
        case R.id.interval_day:
            clearDatePin();
            newStartDate.set(Calendar.HOUR_OF_DAY, 0);
            newStartDate.set(Calendar.MINUTE, 0);
            newStartDate.set(Calendar.SECOND, 0);
            break;
        case R.id.interval_yesterday:
            clearDatePin();
            newStartDate.add(Calendar.DATE, -1);
            newStartDate.set(Calendar.HOUR_OF_DAY, 0);
            newStartDate.set(Calendar.MINUTE, 0);
            newStartDate.set(Calendar.SECOND, 0);
            break;
        case R.id.interval_week:
            clearDatePin();
            newStartDate.add(Calendar.DATE, -6);
            newStartDate.set(Calendar.HOUR_OF_DAY, 0);
            newStartDate.set(Calendar.MINUTE, 0);
            newStartDate.set(Calendar.SECOND, 0);
            break;
        case R.id.interval_month:
            clearDatePin();
            newStartDate.add(Calendar.DATE, -29);
            newStartDate.set(Calendar.HOUR_OF_DAY, 0);
            newStartDate.set(Calendar.MINUTE, 0);
            newStartDate.set(Calendar.SECOND, 0);
            break;
        case R.id.pinned_date:
            // setDatePinned only changes the button's look. The datePinned tested next is the
            // field set by the pin button or at startup; when it is false the range falls back to
            // thirty days.
            setDatePinned(true);
            if(datePinned){
                // The default of 0 would put the start at the epoch. This branch runs only when
                // datePinned is true, and that flag is set at the same time the key is stored.
                newStartDate.setTimeInMillis(prefs.getLong("pinned_start_date",0));
            } else {
                newStartDate.add(Calendar.DATE, -30);
            }
            newStartDate.set(Calendar.HOUR_OF_DAY, 0);
            newStartDate.set(Calendar.MINUTE, 0);
            newStartDate.set(Calendar.SECOND, 0);
            break;
        // The billing item reads the stored billing_period_from and billing_period_to as
        // yyyy-MM-dd. A valid period moves the start to its first day and writes the end directly
        // into the static endDate. When the strings are empty or invalid, newStartDate keeps the
        // current moment. In both cases endDate is not replaced below, because the end reset skips
        // this id.
        case R.id.billing_date:
            clearDatePin();
            String billingFrom = prefs.getString("billing_period_from", "");
            String billingTo = prefs.getString("billing_period_to", "");
            if (!billingFrom.equalsIgnoreCase("") && !billingTo.equalsIgnoreCase("")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // These locals shadow the static fields, which is why the static ones are
                    // written through the class name.
                    Date startDate = sdf.parse(billingFrom);
                    Date endDate = sdf.parse(billingTo);
                    if (AppUtils.isValidBillingPeriod(startDate, endDate)) {
                        newStartDate.setTime(startDate);
                        newStartDate.set(Calendar.HOUR_OF_DAY, 0);
                        newStartDate.set(Calendar.MINUTE, 0);
                        newStartDate.set(Calendar.SECOND, 0);
                        UsageFragment.endDate.setTime(endDate);
                    }
                } catch (Exception ex) {
                    newStartDate.add(Calendar.DATE, -30);
                }
            }
            break;
        }
        dateChangedByUser = true;
        // This list repeats every case above. An id added to the switch must also be added here,
        // or its computed start is thrown away.
        if (id == R.id.interval_day || id == R.id.interval_yesterday
                || id == R.id.interval_week || id == R.id.interval_month || id == R.id.pinned_date || id == R.id.billing_date) {
            UsageFragment.startDate = newStartDate;
            if (id == R.id.interval_yesterday) {
                UsageFragment.endDate = Calendar.getInstance();
                UsageFragment.endDate.add(Calendar.DATE, -1);
            } else if (id == R.id.interval_day || id == R.id.pinned_date ||
                    id == R.id.interval_week || id == R.id.interval_month) {
                UsageFragment.endDate = Calendar.getInstance();
            }
            // Every recognised range ends at 23:59:59 of its last day, including a billing end
            // that was set above.
            UsageFragment.endDate.set(Calendar.HOUR_OF_DAY, 23);
            UsageFragment.endDate.set(Calendar.MINUTE, 59);
            UsageFragment.endDate.set(Calendar.SECOND, 59);
            startDateText.setText(formatDate(startDate));
            endDateText.setText(formatDate(endDate));
            refreshUsage(false);
        }
    }

    /**
     * Every interval draws into monthChart. For interval 3, the "collected only from" note appears
     * when the range starts before the stored app launch time, with an extra approximation line
     * when the faux-collection flag is set. With no launch time stored,
     * AppConfig.dataCollectionStartDate supplies the note. The rest of the method turns off touch,
     * drag, zoom, pinch and highlight indicators and attaches chartData.
     */
    public void setupChart(int usageInterval, LineData chartData, int op) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LineChart chart = monthChart;

        switch (usageInterval) {
        case 1:
            break;
        case 2:
            break;
        case 3:
            chart = monthChart;
            TextView dataFromTextView = (TextView) rootView.findViewById(R.id.fromdata);
            long dataCollectionStartedOn = prefs.getLong("data_collection_start_time", 0);
            if (dataCollectionStartedOn == 0) {
                dataCollectionStartedOn = prefs.getLong("app_launch_date", 0);
            }
            long appLaunchTime = prefs.getLong("app_launch_date", 0);
            boolean isFauxData = prefs.getBoolean("faux_data_collection_started", false);
            if (appLaunchTime != 0) {
                if (UsageFragment.startDate.getTimeInMillis() < appLaunchTime) {
                    dataFromTextView.setVisibility(View.VISIBLE);
                    dataFromTextView
                            .setText((isFauxData ? "Data Usage Collection Approximate\n" : "") + "Data Usage collected only from " + AppUtils.formatDate(appLaunchTime));
                }
            } else if (AppConfig.dataCollectionStartDate != null) {
                dataFromTextView.setVisibility(View.VISIBLE);
                dataFromTextView.setText("Data Usage collected only from " + AppConfig.dataCollectionStartDate);
            }
            break;
        default:
            break;
        }
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.setNoDataText("Usage graphs are only shown for 3 months");
        chart.setNoDataTextDescription("");
        chart.setHighlightEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setHighlightIndicatorEnabled(false);
        chart.setData(chartData);
        chart.getAxisRight().d(false);
        chart.getXAxis().a(false);
        chart.getXAxis().b(false);
        chart.getXAxis().e(false);
        chart.getXAxis().b(getResources().getColor(R.color.usage_card_grey_sec));
        chart.getXAxis().a(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().a(AppUtils.getChartLabels(getActivity()));
        chart.getAxisLeft().c(false);
        chart.getAxisLeft().b(false);
        chart.getXAxis().a(false);
        chart.getAxisLeft().a(false);
        chart.getLegend().d(false);
        chart.a(1000, 1000);
    }

    /**
     * && binds tighter than ||, so the test reads: SIM 1 has a number and is postpaid, or SIM 2
     * has a number and is postpaid. Only then, and only when both stored billing dates exist, is
     * the billing item changed: shown for a valid period, hidden for an invalid or unparsable one.
     * In every other case the item keeps the visibility it already had.
     */
    public void updateBillingMenuItem(PopupMenu menu) {
        if (!prefs.getString("mobile_number", "").equalsIgnoreCase("") && prefs.getString("conntype", "").equalsIgnoreCase("postpaid")
                || !prefs.getString("mobile_number_2", "").equalsIgnoreCase("") && prefs.getString("conntype_2", "")
                .equalsIgnoreCase("postpaid")) {
            String billingFrom = prefs.getString("billing_period_from", "");
            String billingTo = prefs.getString("billing_period_to", "");
            if (!billingFrom.equalsIgnoreCase("") && !billingTo.equalsIgnoreCase("")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date endDate = sdf.parse(billingTo);
                    Date startDate = sdf.parse(billingFrom);
                    if (AppUtils.isValidBillingPeriod(startDate, endDate)) {
                        menu.getMenu().findItem(R.id.billing_date).setVisible(true);
                    } else {
                        menu.getMenu().findItem(R.id.billing_date).setVisible(false);
                    }
                } catch (Exception ex) {
                    menu.getMenu().findItem(R.id.billing_date).setVisible(false);
                }
            }
        }
    }

    /**
     * Fills the ad card from a loaded ad. It removes earlier view bindings, inflates the card
     * layout into the container under rootView, and places the ad's options view in the choices
     * slot. It then sets the advertiser name, body, social context, sponsored label and
     * call-to-action text. The button becomes INVISIBLE, keeping its space, when the ad has no
     * call to action.
     */
    public void showNativeAd(NativeAd ad) {
        usageAdCard.setVisibility(View.VISIBLE);
        ad.unregisterView();
        nativeAdContainer = (NativeAdLayout) rootView.findViewById(R.id.native_ad_container);
        // Add the Ad view into the ad container.
        nativeAdView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.usage_native_ads_card, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Adding the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getContext(), ad, nativeAdContainer);
        // Clearing the slot first keeps a single options view in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                nativeAdView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Sets only the pin button's selected and pressed look; the parameter shadows the datePinned
     * field, which is left unchanged.
     */
    public void setDatePinned(boolean datePinned){
        datePinButton.setSelected(datePinned);
        datePinButton.setPressed(datePinned);
    }

    /**
     * Sets the unpinned look only. Neither the stored pin nor datePinned changes, so the pinned
     * menu entry still restores the stored start later.
     */
    public void clearDatePin(){
        datePinButton.setSelected(false);
        datePinButton.setPressed(false);
    }

    /**
     * 0 opens the start picker and 1 the end picker, each showing the current day of that end of
     * the range; other values do nothing. Opening also snaps that end to 00:00:00 or 23:59:59. The
     * chosen date arrives through startDateListener or endDateListener.
     */
    protected void showDatePicker(int pickerId) {
        switch (pickerId) {
        case 0:
            if (startDate != null) {
                pickerYear = startDate.get(Calendar.YEAR);
                pickerMonth = startDate.get(Calendar.MONTH);
                pickerDay = startDate.get(Calendar.DAY_OF_MONTH);
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.set(Calendar.MINUTE, 0);
                startDate.set(Calendar.SECOND, 0);
            }
            DatePickerDialog startDatePicker = new DatePickerDialog(getActivity(), startDateListener,
                    pickerYear, pickerMonth, pickerDay);
            startDatePicker.setTitle("Start Date");
            startDatePicker.show();
            break;
        case 1:
            if (endDate != null) {
                pickerYear = endDate.get(Calendar.YEAR);
                pickerMonth = endDate.get(Calendar.MONTH);
                pickerDay = endDate.get(Calendar.DAY_OF_MONTH);
                endDate.set(Calendar.HOUR_OF_DAY, 23);
                endDate.set(Calendar.MINUTE, 59);
                endDate.set(Calendar.SECOND, 59);
            }
            DatePickerDialog endDatePicker = new DatePickerDialog(getActivity(), endDateListener,
                    pickerYear, pickerMonth, pickerDay);
            endDatePicker.setTitle("End Date");
            endDatePicker.show();
            break;
        default:
            break;
        }
    }

    /**
     * The pinned entry is hidden only while this fragment has no active pin and no pin is stored;
     * either one makes it visible.
     */
    public void updatePinnedMenuItem(PopupMenu menu){
        if(!datePinned && !prefs.contains("pinned_start_date")){
            menu.getMenu().findItem(R.id.pinned_date).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.pinned_date).setVisible(true);
        }
    }

    /**
     * Swaps the dates row for the progress row, sets usageCalculator's network type and operator,
     * and starts a new UsageLoadTask for the static range through a fresh UsageFetchTask. Both
     * AppConfig values must hold numeric strings, or parseInt throws. usageCalculator is created
     * in onCreateView, so this must not run before that. shouldRetainLayout is passed on to the
     * task.
     */
    public void refreshUsage(boolean shouldRetainLayout) {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressbarlayout);
        progressLayout.setVisibility(View.VISIBLE);
        datesLayout = (LinearLayout) rootView.findViewById(R.id.dateslayout);
        datesLayout.setVisibility(View.GONE);
        int networkType = Integer.parseInt(AppConfig.networkType);
        int operatorId = Integer.parseInt(AppConfig.operator);
        // network type 23 is counted as type 1
        usageCalculator.setNetworkType(networkType == 23 ? 1 : networkType);
        usageCalculator.setOperator(operatorId);
        usageQuery = new UsageQuery(false, startDate.getTimeInMillis(), endDate.getTimeInMillis(), getActivity());
        usageTask = new UsageLoadTask(getActivity(), usageQuery, startDate.getTimeInMillis(), endDate.getTimeInMillis(), datesLayout, progressLayout,
                UsageFragment.this, Boolean.valueOf(shouldRetainLayout), "main");
        loadTask = new UsageFetchTask();
        loadTask.execute(new UsageLoadTask[]{usageTask});
    }

    /** Only monthChart is bound to a view, so the day, week and year charts may be null. */
    public void refreshCharts() {
        if (dayChart != null) dayChart.u();
        if (yearChart != null) yearChart.u();
        if (weekChart != null) weekChart.u();
        monthChart.u();
    }

    /**
     * With showView true there are three states. Limit enabled and a postpaid number on either
     * SIM: the enable button goes, both divider lines show and the figures are recomputed.
     * Postpaid number but no limit: the figures layout goes, the lines show, and the enable button
     * keeps its current state. No postpaid number: everything is hidden. showView false hides
     * everything regardless.
     */
    public void updatePostpaidViews(boolean showView) {
        if (showView) {
            if (prefs.getBoolean("postpaid_data_enabled", false) && (!prefs.getString("mobile_number", "").equalsIgnoreCase("") && prefs.getString("conntype", "").equalsIgnoreCase("postpaid")
                    || !prefs.getString("mobile_number_2", "").equalsIgnoreCase("") && prefs.getString("conntype_2", "")
                    .equalsIgnoreCase("postpaid"))) {
                enableDataLimitButton.setVisibility(View.GONE);
                postpaidLayout.setVisibility(View.VISIBLE);
                postpaidTopLine.setVisibility(View.VISIBLE);
                postpaidBottomLine.setVisibility(View.VISIBLE);
                // updateDataLimitProgress ends with onIntervalSelected(billing_date), so this call
                // also switches the range and starts a usage load; the date labels and pin button
                // must already be bound.
                updateDataLimitProgress();
            } else if (!prefs.getString("mobile_number", "").equalsIgnoreCase("") && prefs.getString("conntype", "").equalsIgnoreCase("postpaid")
                    || !prefs.getString("mobile_number_2", "").equalsIgnoreCase("") && prefs.getString("conntype_2", "")
                    .equalsIgnoreCase("postpaid")) {
                postpaidLayout.setVisibility(View.GONE);
                postpaidTopLine.setVisibility(View.VISIBLE);
                postpaidBottomLine.setVisibility(View.VISIBLE);
            } else {
                enableDataLimitButton.setVisibility(View.GONE);
                postpaidLayout.setVisibility(View.GONE);
                postpaidTopLine.setVisibility(View.GONE);
                postpaidBottomLine.setVisibility(View.GONE);
            }
        } else {
            enableDataLimitButton.setVisibility(View.GONE);
            postpaidLayout.setVisibility(View.GONE);
            postpaidTopLine.setVisibility(View.GONE);
            postpaidBottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces both statics with new Calendars. The start is one calendar month back at 00:00:00;
     * Calendar clamps the day, so from the last day of a 31-day month it lands on the last day of
     * a shorter previous month. The end is today at 23:59:59.
     */
    public void resetDateRange() {
        startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -1);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        endDate = Calendar.getInstance();
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
    }

    /**
     * Dialog for a monthly data limit in MB and the billing cycle's start day. It pre-fills the
     * stored limit and the day of month of the stored period start. OK validates the input, works
     * out the current cycle, saves it, and refreshes the postpaid figures and the billing menu;
     * Cancel only closes the dialog.
     */
    public void showPostpaidDataDialog() {
        AlertDialog.Builder postpaidDataDialogInput = new AlertDialog.Builder(getActivity());
        LayoutInflater postpaidDataLayoutInflater = LayoutInflater.from(getActivity());
        View postpaidDataView = postpaidDataLayoutInflater.inflate(R.layout.postpaid_data_dialog, null, false);
        postpaidDataDialogInput.setView(postpaidDataView);
        postpaidDataDialogInput.setTitle("PostPaid Data Setter");
        AppUtils.applyFont(postpaidDataView, R.id.pdl_data_limit_label, getActivity(), false);
        AppUtils.applyFont(postpaidDataView, R.id.pdl_data_startdate_label, getActivity(), false);
        TextView dataLimitLabel = (TextView) postpaidDataView.findViewById(R.id.pdl_data_limit_label);
        final EditText enterDataLimit = (EditText) postpaidDataView.findViewById(R.id.pdl_data_limit);
        TextView dataStartDateLabel = (TextView) postpaidDataView.findViewById(R.id.pdl_data_startdate_label);
        final EditText enterStartDate = (EditText) postpaidDataView.findViewById(R.id.pdl_data_startdate);
        String storedStartDate = prefs.getString("billing_period_from", "");
        if (!prefs.getString("postpaid_data_limit", "").equalsIgnoreCase("")) {
            enterDataLimit.setText(prefs.getString("postpaid_data_limit", ""));
        }
        if (!storedStartDate.equalsIgnoreCase("")) {
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = dateFormatter.parse(storedStartDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                // Only the day of month is shown; month and year are worked out again from today
                // when the dialog is confirmed.
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                enterStartDate.setText(String.valueOf(date));
            } catch (Exception ex) {

            }
        }

        postpaidDataDialogInput.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        postpaidDataDialogInput.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable dataLimitText = enterDataLimit.getText();
                String dataLimit = dataLimitText.toString();
                String endDay = enterStartDate.getText().toString();
                int dayOfMonth = 0;
                if (!endDay.equalsIgnoreCase("")) {
                    // Only the text before the first "-" is parsed, so "15" and "15-…" both give
                    // 15; input that is not numeric throws NumberFormatException here.
                    dayOfMonth = Integer.parseInt(enterStartDate.getText().toString().split("-")[0]);
                }
                // Checks run in order: limit, then day text, then the 1 to 31 range. The first
                // failure shows its toast and nothing is saved.
                if (dataLimit.equalsIgnoreCase("") || dataLimit.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Please enter your Data Limit in MB.", Toast.LENGTH_LONG).show();
                } else if (endDay.equalsIgnoreCase("") || endDay.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Please enter your Billing start date (Eg:31).", Toast.LENGTH_LONG).show();
                } else if (dayOfMonth < 1 || dayOfMonth > 31) {
                    Toast.makeText(getActivity(), "Please enter a value for Billing Start date between 1 and 31", Toast.LENGTH_LONG).show();
                } else {
                    Calendar newStartDate = Calendar.getInstance();
                    Calendar newEndDate = Calendar.getInstance();
                    // Picks the cycle that contains today: if today's date is before the chosen
                    // day, the cycle began last month. Example: today the 10th with day 15 gives a
                    // start on the 15th of last month; today the 20th gives the 15th of this
                    // month.
                    if(newStartDate.get(Calendar.DATE) < dayOfMonth){
                        newStartDate.add(Calendar.MONTH, -1);
                    }
                    newStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    newStartDate.set(Calendar.HOUR_OF_DAY, 0);
                    newStartDate.set(Calendar.MINUTE, 0);
                    newStartDate.set(Calendar.SECOND, 0);
                    // The end is one month after the start, moved to the day before the start day
                    // at 23:59:59, so day 15 gives an end on the 14th of the next month. With day
                    // 1, newEndDay is 0, which lenient Calendar reads as the last day of the
                    // previous month, so the cycle ends on the last day of the start month.
                    newEndDate.setTimeInMillis(newStartDate.getTimeInMillis());
                    newEndDate.add(Calendar.MONTH,1);
                    int newEndDay = dayOfMonth - 1;
                    newEndDate.set(Calendar.DAY_OF_MONTH, newEndDay);
                    newEndDate.set(Calendar.HOUR_OF_DAY, 23);
                    newEndDate.set(Calendar.MINUTE, 59);
                    newEndDate.set(Calendar.SECOND, 59);
                    // Only "MB" and "mb" suffixes are removed; updateDataLimitProgress removes
                    // them again when it parses the value.
                    String finalValue = dataLimit.replaceAll("MB", "").replaceAll("mb", "").trim();
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    // These keys form the stored billing period read by onCreateView,
                    // onIntervalSelected, updateBillingMenuItem and updatePostpaidViews; commit
                    // writes them before the refresh below reads them back.
                    prefsEditor.putBoolean("postpaid_data_enabled", true);
                    prefsEditor.putString("billing_period_from", dateFormatter.format(newStartDate.getTime()));
                    prefsEditor.putString("billing_period_to", dateFormatter.format(newEndDate.getTime()));
                    prefsEditor.putString("postpaid_data_limit", finalValue);
                    prefsEditor.putBoolean("user_set_billing_period", true);
                    prefsEditor.commit();
                    enableDataLimitButton.setVisibility(View.GONE);
                    // Shows and recomputes the figures and, through onIntervalSelected, switches
                    // the range to the saved cycle and reloads usage.
                    updatePostpaidViews(true);
                    // Update Billing Menu
                    updateBillingMenuItem(billingMenu);
                    SimpleDateFormat friendlyDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                    Toast.makeText(getActivity(), "Your Billing Cycle\nStart Date : " + friendlyDateFormat.format(newStartDate.getTime()) + "\nEnd Date : " + friendlyDateFormat.format(newEndDate.getTime()), Toast.LENGTH_LONG).show();
                }
            }
        });
        AlertDialog alertDialog = postpaidDataDialogInput.create();
        alertDialog.show();
    }

    /**
     * Compares the stored limit with the used MB stored under "notification_data". Example: limit
     * 2000 and used 500 give 1500 MB left and ceil(500 × 100 / 2000) = 25%; used 2500 gives 125%
     * and 0 MB. Equal values match neither branch, so the texts keep their earlier values and the
     * bar is set to 0. An unparsable value sets all three texts to zero.
     */
    public void updateDataLimitProgress() {
        int usageProgress = 0;
        String dataRem = "", usedData = "";

        try {
            double dataLimitMB = Double.valueOf(prefs.getString("postpaid_data_limit", "0").replaceAll("MB", "").replaceAll("mb", "").trim());
            double usedDataMB = Double.valueOf(prefs.getString("notification_data", "0").replaceAll("MB", "").replaceAll("mb", "").trim());
            if(dataLimitMB > usedDataMB){
                dataRem = String.valueOf((int) (dataLimitMB - usedDataMB));
                if(usedDataMB > 0) {
                    usageProgress = (int) Math.ceil(((usedDataMB * 100) / dataLimitMB));
                    usedData = String.valueOf(usageProgress);
                } else {
                    usedData = "0";
                }
                dataLimitPercent.setText(usedData + "%");
                dataRemainingText.setText(dataRem + " MB");
            } else if(usedDataMB > dataLimitMB){
                usageProgress = (int) Math.ceil(((usedDataMB * 100) / dataLimitMB));
                usedData = String.valueOf(usageProgress);
                dataLimitPercent.setText(usedData + "%");
                dataRemainingText.setText("0 MB");
            }
            final int progress = usageProgress;
            // The bar fills two seconds later and is capped at 100, so an overrun shows a full bar
            // while the text keeps the real percentage.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataLimitProgress.setProgress(progress <= 100 ? progress : 100);
                }
            }, 2_000);
            String billingTo = prefs.getString("billing_period_to", "");
            // AppUtils counts the days from the stored period end.
            daysRemainingText.setText(AppUtils.getDaysRemaining(billingTo) + " Days");
        } catch (Exception ex) {
            dataLimitPercent.setText("0%");
            dataRemainingText.setText("0 MB");
            daysRemainingText.setText("0 Days");
        }
        postpaidLayout.refreshDrawableState();
        postpaidLayout.refreshDrawableState();
        dataLimitProgress.refreshDrawableState();
        dataLimitPercent.refreshDrawableState();
        dataRemainingText.refreshDrawableState();
        daysRemainingText.refreshDrawableState();
        // Because the method ends here, every refresh of these figures also selects the billing
        // range and reloads usage.
        onIntervalSelected(R.id.billing_date);
    }

    /**
     * Opens the data-usage details screen for the current static range. It passes the start and
     * end millis as extras and sets the type both as an extra and in AppConfig.usageDetailType.
     */
    public void openUsageDetails() {
        AppConfig.usageDetailType = "data";
        Intent usageDetailsActivityIntent = new Intent(getActivity(), UsageDetailsActivity.class);
        usageDetailsActivityIntent.putExtra("type", "data");
        usageDetailsActivityIntent.putExtra("start", startDate.getTimeInMillis());
        usageDetailsActivityIntent.putExtra("end", endDate.getTimeInMillis());
        startActivity(usageDetailsActivityIntent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    /**
     * Runs after onCreateView, so the pagers, lists and adapters exist before loading starts. With
     * the movies flag off nothing loads. With it on, movies and streams load, and campaigns load
     * only when their own flag is also on. Each pager's touch listener cancels its timer and
     * returns false, so the swipe still reaches the pager. Auto-scroll stays stopped until the
     * next bitmap arrival restarts it.
     */
    @Override
    public void onActivityCreated(Bundle savedInsatnceState) {
        super.onActivityCreated(savedInsatnceState);

        if (!FirebaseRemoteConfig.getInstance().getBoolean("movies_banner_enabled")) {
            moviesLayout.setVisibility(View.GONE);
            streamsLayout.setVisibility(View.GONE);
        } else {
            moviesLayout.setVisibility(View.GONE);
            streamsLayout.setVisibility(View.GONE);
            moviesPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (moviesTimer != null) {
                        moviesTimer.cancel();
                    }
                    return false;
                }
            });
            loadMovies();

            streamsPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (streamsTimer != null) {
                        streamsTimer.cancel();
                    }
                    return false;
                }
            });
            loadStreams();

            if (!FirebaseRemoteConfig.getInstance().getBoolean("campaigns_banner_enabled")) {
                campaignsCard.setVisibility(View.GONE);
            } else {
                campaignsCard.setVisibility(View.GONE);
                campaignsPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (campaignsTimer != null) {
                            campaignsTimer.cancel();
                        }
                        return false;
                    }
                });
                loadCampaigns();
            }
        }
    }

    /**
     * A stored non-zero pendingResultCode takes priority over the incoming result; with
     * pendingRequestCode 203, the code the recommendations card uses, it is passed to the hosting
     * activity's handler. Otherwise request 200 from the mobile recharge card carries a PackInfo
     * under "pack". Its operator image goes into OperatorFragment's static field, and its number,
     * operator name and connection type go into a UserNumber for a new CheckCallLogActivity opened
     * on the recharge screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingResultCode != 0) {
            if (pendingRequestCode == 203 && pendingResult != null) {
                pendingRequestCode = 203;
                ((CheckCallLogActivity) getActivity()).onActivityResult(pendingRequestCode, pendingResultCode, pendingResult);
            }
        } else if (requestCode == 200 && data != null) {
            final PackInfo pack = (PackInfo) data.getSerializableExtra("pack");
            OperatorFragment.operatorImage = pack.operatorImage;
            String mobileNumber = pack.mobileNumber;
            String opName = pack.operatorName;
            String connType = pack.connectionType;
            UserNumber userNumber = new UserNumber("mobile", mobileNumber, pack.operatorCode, opName, pack.amount, null, connType);
            Intent intent = new Intent(getContext(), CheckCallLogActivity.class);
            intent.putExtra("switch-to", "recharge-screen");
            intent.putExtra("number", userNumber);
            intent.putExtra("contains_number", true);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the range, binds every card and starts the first usage load. The range comes from the
     * stored billing period when it parses and is valid, and is the last month otherwise; a stored
     * pin then overrides the start. Order matters: prefs must be set before anything reads them,
     * usageCalculator before any refresh, and the date labels and pin button before
     * updatePostpaidViews(true), which can reach onIntervalSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // loadPreferences runs before prefs is taken from the activity, so on first creation it
        // fills prefs from the default preferences; the assignment below then replaces it.
        loadPreferences();
        rootView = inflater.inflate(R.layout.usage_fragment, container, false);
        prefs = ((CheckCallLogActivity) getActivity()).prefs;
        prefsEditor = prefs.edit();
        parentActivity = (CheckCallLogActivity) getActivity();
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // Both branches apply the same rule; this one only creates the Calendars when either is
        // missing, and the other reuses the existing objects.
        if (startDate == null || endDate == null) {
            String billingFrom = prefs.getString("billing_period_from", "");
            String billingTo = prefs.getString("billing_period_to", "");
            startDate = Calendar.getInstance();
            endDate = Calendar.getInstance();
            if (!billingFrom.equalsIgnoreCase("") && !billingTo.equalsIgnoreCase("")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = sdf.parse(billingFrom);
                    Date endDate = sdf.parse(billingTo);
                    if (AppUtils.isValidBillingPeriod(startDate, endDate)) {
                        UsageFragment.startDate.setTime(startDate);
                        UsageFragment.endDate.setTime(endDate);
                    } else {
                        // Reset to one month
                        resetDateRange();
                    }
                } catch (Exception ex) {
                    // On a parse failure the start moves thirty days back from its current value,
                    // here the present moment, and the end stays at now.
                    UsageFragment.startDate.add(Calendar.DATE, -30);
                }
            } else {
                resetDateRange();
            }

        } else {
            String billingFrom = prefs.getString("billing_period_from", "");
            String billingTo = prefs.getString("billing_period_to", "");
            if (!billingFrom.equalsIgnoreCase("") && !billingTo.equalsIgnoreCase("")) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = sdf.parse(billingFrom);
                    Date endDate = sdf.parse(billingTo);
                    if (AppUtils.isValidBillingPeriod(startDate, endDate)) {
                        UsageFragment.startDate.setTime(startDate);
                        UsageFragment.endDate.setTime(endDate);
                    } else {
                        // Reset to one month
                        resetDateRange();
                    }
                } catch (Exception ex) {
                    UsageFragment.startDate.add(Calendar.DATE, -30);
                }
            } else {
                resetDateRange();
            }
        }
        // Turns whichever range was chosen into whole days: start at 00:00:00, end at 23:59:59.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        if (startDate == null || endDate == null) {
            resetDateRange();
        }

        AppUtils.applyFont(rootView, R.id.recommendations_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.recommendations_info, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.more_recommendations, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.xiaomi_alert_label, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.xiaomi_alert_dismiss, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.xiaomi_alert_later, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.xiaomi_alert_instruction, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.xiaomi_alert_takeme, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.Cardtext11, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardtext12, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardtext13, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardbutton14, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.Cardtext21, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardtext22, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardtext23, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.fromdata, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.Cardtext61, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.card_dth_desc, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.rateing, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.usage, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.daterangebuttonstart, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.daterangebuttonend, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.textView1, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.plans_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.plans_regional_info, getActivity(), true);
        AppUtils.applyFont(rootView, R.id.plans_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.offer_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.offer_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.share_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.share_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.share_title_dec, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.share_info_dec, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.ussd_Cardtext11, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.ussd_actual_balance, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.talktime, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.enable_accesibility_button, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.balance_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.explain_live_balance, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.view_topup_text, getActivity(), false);
        View balanceLayout = rootView.findViewById(R.id.dual_sim_layout);
        View dataLayout = rootView.findViewById(R.id.all_data_layout_container);

        AppUtils.applyFont(rootView, R.id.enable_datalimit_button, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_percent, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_usedtext, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_data_remaining, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_remainingtext, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_days_remaining, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.pdl_valremtext, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.broadband_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.broadband_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.speedtest_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.speedtest_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.survey_title, getActivity(), false);
        AppUtils.applyFont(rootView, R.id.survey_info, getActivity(), false);

        AppUtils.applyFont(rootView, R.id.voucher_title, getActivity(), false);


        // Views of the auto-start prompt card; all three buttons only change the stored flag or
        // open settings.
        xiaomiAlertCard = (CardView) rootView.findViewById(R.id.card_view_xiaomi_alert);
        xiaomiDismissButton = (TextView) rootView.findViewById(R.id.xiaomi_alert_dismiss);
        xiaomiLaterButton = (TextView) rootView.findViewById(R.id.xiaomi_alert_later);
        xiaomiTakeMeButton = (TextView) rootView.findViewById(R.id.xiaomi_alert_takeme);

        // The card is shown only when the manufacturer string matches the one tested here and the
        // stored prompt flag is set; on other devices it keeps its layout visibility.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) {
            if (prefs.getBoolean("xiaomi_user_prefs", false)) {
                xiaomiAlertCard.setVisibility(View.VISIBLE);
            } else {
                xiaomiAlertCard.setVisibility(View.GONE);
            }
        }

        // Dismiss and Later both store the same false flag and hide the card, so it does not
        // return after either choice.
        xiaomiDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putBoolean("xiaomi_user_prefs", false);
                prefsEditor.commit();
                xiaomiAlertCard.setVisibility(View.GONE);
            }
        });

        xiaomiLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefsEditor.putBoolean("xiaomi_user_prefs", false);
                prefsEditor.commit();
                xiaomiAlertCard.setVisibility(View.GONE);
            }
        });

        // Opens a fixed settings component only when AppUtils reports an auto-start intent for
        // this device; launch failures are logged and not shown to the user.
        xiaomiTakeMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (AppUtils.getAutoStartIntent(getActivity()) != null) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.i("connections", "UsageFragment ActivityNotFoundException : " + e.toString());
                } catch (Exception e) {
                    Log.i("connections", "UsageFragment Exception : " + e.toString());
                }
            }
        });

        mobileNumberCard = (CardView) rootView.findViewById(R.id.card_view_mobile_number);
        mobileNumberLabel = (TextView) rootView.findViewById(R.id.Cardtext11);
        mobileNumberInput = (EditText) rootView.findViewById(R.id.Cardtext12);
        mobileNumberHint = (TextView) rootView.findViewById(R.id.Cardtext13);
        mobileNumberSubmit = (Button) rootView.findViewById(R.id.Cardbutton14);

        // The number card shows only while no number is stored; onResume repeats this check and
        // adds an automatic focus.
        if (prefs.getString("mobile_number", "").equalsIgnoreCase("")) {
            mobileNumberCard.setVisibility(View.VISIBLE);
        } else {
            mobileNumberCard.setVisibility(View.GONE);
        }

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Saves as soon as exactly ten characters are typed, storing AppUtils' normalised
            // form. Other lengths save nothing, so editing away from ten keeps the last saved
            // number.
            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                if (str.length() == 10) {
                    String auth_phone = AppUtils.normalizeMobileNumber(s.toString());
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("mobile_number", auth_phone);
                    prefsEdit.commit();
                    EngagementHelper engagementHelper = new EngagementHelper(getActivity());
                    engagementHelper.updateUser(prefs.getString("mobile_number", ""));
                }
            }
        });

        // Submit only checks what the watcher stored: the card hides when a ten-character number
        // is saved, and the same toast appears whether nothing or something else is stored.
        mobileNumberSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!prefs.getString("mobile_number", "").equalsIgnoreCase("")) {
                    if (prefs.getString("mobile_number", "").length() == 10) {
                        mobileNumberCard.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "Please enter a correct 10 digit number ", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter a correct 10 digit number ", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Offer views are bound here but not filled in this method.
        offerCard = (CardView) rootView.findViewById(R.id.card_view_offer);
        offerTitle = (TextView) rootView.findViewById(R.id.offer_title);
        offerInfo = (TextView) rootView.findViewById(R.id.offer_info);
        offerImage = (ImageView) rootView.findViewById(R.id.offer_image);

        // Share App Card

        shareCard = (CardView) rootView.findViewById(R.id.card_view_share);
        shareDeclinedCard = (CardView) rootView.findViewById(R.id.card_view_share_declined);
        shareCloseButton = (ImageView) rootView.findViewById(R.id.share_close);
        shareCloseDeclinedButton = (ImageView) rootView.findViewById(R.id.share_close_declined);

        shareImage = (ImageView) rootView.findViewById(R.id.imageView_share);
        shareDeclinedImage = (ImageView) rootView.findViewById(R.id.imageView_share_declined);

        // Both share cards send the same plain-text store link through ACTION_SEND; only the
        // declined card adds a slide transition.
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                ak.a("app_share_attempted", "yes");
            }
        });

        shareDeclinedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                ak.a("app_share_attempted", "yes");
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });

        // The close buttons flip "share_card_declined" and swap which share card shows;
        // onCreateView and onResume read the same flag to choose.
        shareCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("share_card_declined", true);
                prefsEdit.commit();
                shareCard.setVisibility(View.GONE);
                shareDeclinedCard.setVisibility(View.VISIBLE);
            }
        });

        shareCloseDeclinedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putBoolean("share_card_declined", false);
                prefsEdit.commit();
                shareCard.setVisibility(View.VISIBLE);
                shareDeclinedCard.setVisibility(View.GONE);
            }
        });

        if (prefs.getBoolean("share_card_declined", false)) {
            shareCard.setVisibility(View.GONE);
            shareDeclinedCard.setVisibility(View.VISIBLE);
        } else {
            shareCard.setVisibility(View.VISIBLE);
            shareDeclinedCard.setVisibility(View.GONE);
        }

        recommendationsCard = (CardView) rootView.findViewById(R.id.card_recommendations);
        broadbandCard = (CardView) rootView.findViewById(R.id.card_broadband);
        speedtestCard = (CardView) rootView.findViewById(R.id.card_speedtest);
        surveyCard = (CardView) rootView.findViewById(R.id.card_survey);

        recommendationsTitle = (TextView) rootView.findViewById(R.id.recommendations_title);
        recommendationsInfo = (TextView) rootView.findViewById(R.id.recommendations_info);

        // The title shows benefit_percent followed by "%", or "Money" when nothing is stored; the
        // info line always uses "money".
        benefitPercent = prefs.getString("benefit_percent","").equalsIgnoreCase("") ? "Money" : prefs.getString("benefit_percent","") + "%";
        recommendationsTitle.setText(String.format(getString(R.string.recommendations_title), benefitPercent));
        recommendationsInfo.setText(String.format(getString(R.string.recommendations_info), "money"));
        recommendationsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecommendationsActivity.class);
                // Request code 203 is the code onActivityResult matches for a pending result.
                startActivityForResult(intent, 203);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });
        // The web-view cards pass only a title and a sec_url path to WebViewActivity.
        broadbandCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "Broadband Plans");
                intent.putExtra("sec_url", "broadband");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });
        speedtestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "Speedtest");
                intent.putExtra("sec_url", "speedtest/home");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });
        surveyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "Survey");
                intent.putExtra("sec_url", "mobile-operator-review");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });

        // The ad request starts here and its callback fills usageAdCard later, once the ad has
        // loaded.
        usageAdCard = (CardView) rootView.findViewById(R.id.usage_card_view_ad);
        loadNativeAd();
        // Only the month chart is bound; tapping its wrapper opens the details screen for the
        // current range.
        monthChart = (LineChart) rootView.findViewById(R.id.chart1);
        chartWrapper = (LinearLayout) rootView.findViewById(R.id.chart1_wrapper);
        chartWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUsageDetails();
            }
        });
        // The data packs frame opens RatecardActivity with the "data-screen" switch extra.
        dataPacksFrame = (FrameLayout) rootView.findViewById(R.id.datapacksframe);
        dataPacksFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RatecardActivity.class);
                intent.putExtra("switch-to", "data-screen");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        Log.i("details", "callclick");

        dthCard = (CardView) rootView.findViewById(R.id.card_view7);
        dthCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                // A stored non-empty token goes straight to the DTH screen; without one, signup
                // opens with a flag to continue there afterwards.
                if (prefs.contains("token") && !prefs.getString("token", "").equals("")) {
                    intent = new Intent(getActivity(), DthActivity.class);
                } else {
                    intent = new Intent(getActivity(), RechargeSignupActivity.class);
                    intent.putExtra("launch-dth-activity", true);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
            }
        });

        voucherTitle = (TextView) rootView.findViewById(R.id.voucher_title);
        voucherCard = (CardView) rootView.findViewById(R.id.card_voucher);
        voucherContainer = (LinearLayout) rootView.findViewById(R.id.voucher_container);
        voucherBannerContainer = (LinearLayout) rootView.findViewById(R.id.voucher_banner_container);
        voucherBannerImage = (ImageView) rootView.findViewById(R.id.voucher_banner_image);
        // A non-empty "rechargesdk_banner" value shows the banner container in place of the plain
        // voucher container.
        String voucherUri = FirebaseRemoteConfig.getInstance().getString("rechargesdk_banner");
        if (AppUtils.isNotEmpty(voucherUri)) {
            com.squareup.picasso.Picasso.with(getActivity()).load(voucherUri).into(voucherBannerImage);
            voucherBannerContainer.setVisibility(View.VISIBLE);
            voucherContainer.setVisibility(View.GONE);
        } else {
            voucherContainer.setVisibility(View.VISIBLE);
            voucherBannerContainer.setVisibility(View.GONE);
        }
        voucherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the outer pager to CheckCallLogActivity.startTabIndex and then
                // RechargeFragment's tab pager to index 3. Both are static fields of other
                // classes; any exception is logged and ignored.
                try {
                    CheckCallLogActivity.currentPager.setCurrentItem(CheckCallLogActivity.startTabIndex, true);
                    RechargeFragment.sharedPager.setCurrentItem(3, true);
                } catch (Exception ex) {
                    Log.i("UsageFragment", "voucherCard Error: " + ex.toString());
                }
            }
        });

        mobileRechargeCard = (CardView) rootView.findViewById(R.id.card_view8);
        mobileRechargeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RatecardActivity.class);
                intent.putExtra("the_search_type", "mobile");
                intent.putExtra("prepaid_string", prefs.getString("conntype", "prepaid"));
                // Request code 200 sends the chosen pack back through onActivityResult, which
                // opens the recharge screen.
                startActivityForResult(intent, 200);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        // The refresh-balance row opens RatecardActivity with no extras.
        FrameLayout queryMobileBalanceLayout = (FrameLayout) rootView.findViewById(R.id.refresh_balance_layout);
        queryMobileBalanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RatecardActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        appRatingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // Restores the saved rating before any listener is attached; onResume registers the
        // listener afterwards, so this does not start the rating flow.
        if (prefs.contains("user_app_rating")) {
            appRatingBar.setRating(prefs.getFloat("user_app_rating", 0));
        }

        // Calendar method initializing code

        billingMenu = new PopupMenu(getActivity(), rootView.findViewById(R.id.calendarbutton));
        billingMenu.getMenuInflater().inflate(R.menu.menu_call_log_fragment_bottom, billingMenu.getMenu());
        billingMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu choice sets the range and reloads usage; the postpaid figures stay
                // visible only for the billing entry. Returning false reports the click as not
                // consumed.
                onIntervalSelected(item.getItemId());
                if(item.getItemId() == R.id.billing_date){
                    updatePostpaidViews(true);
                } else{
                    updatePostpaidViews(false);
                }
                return false;
            }
        });
        updateBillingMenuItem(billingMenu);
        datePinButton = (ImageButton) rootView.findViewById(R.id.set_date_pin);
        // A selected button with the range unchanged since pinning unpins and removes the stored
        // start. In every other case the current start is stored and the button selected,
        // including a selected button after a manual change, so a tap then pins the new start
        // again. Only the start is stored; the end always follows the chosen interval.
        datePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                if(datePinButton.isSelected() && !dateChangedByUser){
                    datePinButton.setPressed(false);
                    datePinButton.setSelected(false);
                    datePinned = false;
                    prefsEdit.remove("pinned_start_date");
                } else {
                    dateChangedByUser = false;
                    datePinButton.setPressed(true);
                    datePinButton.setSelected(true);
                    prefsEdit.putLong("pinned_start_date", startDate.getTimeInMillis());
                    datePinned = true;
                }
                prefsEdit.commit();
                updatePinnedMenuItem(billingMenu);
            }
        });
        // A stored non-zero pin overrides the start chosen above and marks the fragment pinned.
        // This runs before the date labels are filled, so they show the pinned start.
        if(prefs.contains("pinned_start_date")){
            updatePinnedMenuItem(billingMenu);
            long dateMillis = prefs.getLong("pinned_start_date",0);
            if(dateMillis != 0){
                datePinButton.setPressed(true);
                datePinButton.setSelected(true);
                try{
                    UsageFragment.startDate.setTimeInMillis(prefs.getLong("pinned_start_date",0));
                    datePinned = true;
                } catch(Exception e){
                    UsageFragment.startDate = Calendar.getInstance();
                    UsageFragment.startDate.add(Calendar.DATE, -30);
                    datePinned = false;
                    e.printStackTrace();
                }
            }
        }

        // The first load for the range fixed above (with the stored pin applied) uses the same task pair as refreshUsage, but
        // does not set the calculator's network type and operator. The calculator is built from
        // the stored region and operator, both parsed as longs with default 1.
        usageQuery = new UsageQuery(false, startDate.getTimeInMillis(), endDate.getTimeInMillis(), getActivity());
        datesLayout = (LinearLayout) rootView.findViewById(R.id.dateslayout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressbarlayout);
        usageCalculator = new CleanupHelper(getActivity(), Long.parseLong(prefs.getString("region", "1")), Long.parseLong(prefs.getString("op", "1")));
        backupUsageQuery = new UsageQuery(false, UsageFragment.startDate.getTimeInMillis(), UsageFragment.endDate.getTimeInMillis(), getActivity());
        usageTask = new UsageLoadTask(getActivity(), usageQuery, startDate.getTimeInMillis(), endDate.getTimeInMillis(), datesLayout, progressLayout,
                UsageFragment.this, Boolean.valueOf(false), "main");
        loadTask = new UsageFetchTask();
        loadTask.execute(new UsageLoadTask[]{usageTask});

        // The labels open the pickers: 0 for the start and 1 for the end, as showDatePicker
        // expects.
        startDateText = (TextView) rootView.findViewById(R.id.daterangebuttonstart);
        endDateText = (TextView) rootView.findViewById(R.id.daterangebuttonend);
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(0);
            }
        });
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(1);
            }
        });
        startDateText.setText(formatDate(startDate));
        endDateText.setText(formatDate(endDate));
        // The start takes the picked day at 00:00:00. A start after the end pulls the end to the
        // same day at 23:59:59, keeping the range ordered. Any pick counts as a user change and
        // clears the pin look before reloading.
        startDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                UsageFragment.startDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                if (UsageFragment.startDate.getTimeInMillis() > UsageFragment.endDate
                        .getTimeInMillis()) {
                    UsageFragment.endDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                    endDateText.setText(formatDate(endDate));
                }
                dateChangedByUser = true;
                clearDatePin();
                startDateText.setText(formatDate(startDate));
                refreshUsage(false);
            }
        };
        // The end takes the picked day at 23:59:59. An end before the start pulls the start to
        // that day's midnight; then the pin look is cleared and usage reloads.
        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                UsageFragment.endDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                if (UsageFragment.endDate.getTimeInMillis() < UsageFragment.startDate
                        .getTimeInMillis()) {
                    UsageFragment.startDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    startDateText.setText(formatDate(startDate));
                }
                endDateText.setText(formatDate(endDate));
                dateChangedByUser = true;
                clearDatePin();
                refreshUsage(false);
            }
        };
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.calendarbuttonlayout);
        calendarButton = (ImageButton) rootView.findViewById(R.id.calendarbutton);
        // The calendar button only shows the range popup; choices go through onIntervalSelected.
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingMenu.show();
            }
        });

        dataLimitProgress = (ProgressBar) rootView.findViewById(R.id.pdl_progressBar);
        dataLimitPercent = (TextView) rootView.findViewById(R.id.pdl_percent);
        dataRemainingText = (TextView) rootView.findViewById(R.id.pdl_data_remaining);
        daysRemainingText = (TextView) rootView.findViewById(R.id.pdl_days_remaining);
        dataLimitEditIcon = (ImageView) rootView.findViewById(R.id.pdl_edit_icon);
        postpaidTopLine = rootView.findViewById(R.id.pdl_topline);
        postpaidBottomLine = rootView.findViewById(R.id.pdl_bottomline);
        postpaidLayout = (LinearLayout) rootView.findViewById(R.id.postpaid_datalimit_layout);
        enableDataLimitButton = (Button) rootView.findViewById(R.id.enable_datalimit_button);
        // Needs the postpaid views bound just above and the date labels and pin button bound
        // earlier, because the enabled state goes through updateDataLimitProgress into
        // onIntervalSelected.
        updatePostpaidViews(true);
        enableDataLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostpaidDataDialog();
            }
        });

        // Both the enable button and the edit icon open the same dialog, which pre-fills any
        // stored limit and day.
        dataLimitEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostpaidDataDialog();
            }
        });

        // Whenever the limit is enabled, user_set_billing_period is written true as well, matching
        // what the dialog stores.
        if (prefs.getBoolean("postpaid_data_enabled", false)) {
            prefsEditor.putBoolean("user_set_billing_period", true);
            prefsEditor.commit();
        }
        // Entertainment cards
        moviesLayout = (LinearLayout) rootView.findViewById(R.id.fresh_movies_layout);
        movieList = new ArrayList<>();
        movieCards = new ArrayList<>();
        moviesAdapter = new MoviesPagerAdapter(getActivity(), this);
        moviesPager = (CustomViewPager) rootView.findViewById(R.id.movies_pager);
        // With clipToPadding off, the padding lets neighbouring pages show at the edges: 60 px on
        // the left, 120 on the right, and 16 px between pages. setupWithViewPager ties the dot
        // tabs to the pager, so they follow both swipes and auto-scroll.
        moviesPager.setClipToPadding(false);
        moviesPager.setPadding(60, 0, 120, 0);
        moviesPager.setPageMargin(16);
        moviesPager.setAdapter(moviesAdapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.movies_tabLayout);
        tabLayout.setupWithViewPager(moviesPager, true);

        streamsLayout = (LinearLayout) rootView.findViewById(R.id.fresh_streams_layout);
        streamList = new ArrayList<>();
        streamCards = new ArrayList<>();
        streamsAdapter = new StreamsPagerAdapter(getActivity(), this);
        streamsPager = (CustomViewPager) rootView.findViewById(R.id.streams_pager);
        streamsPager.setClipToPadding(false);
        streamsPager.setPadding(60, 0, 120, 0);
        streamsPager.setPageMargin(16);
        streamsPager.setAdapter(streamsAdapter);
        TabLayout streamTabLayout = (TabLayout) rootView.findViewById(R.id.streams_tabLayout);
        streamTabLayout.setupWithViewPager(streamsPager, true);

        RadioGroup flixjiniRadioGroup = (RadioGroup) rootView.findViewById(R.id.flixjini_radioGroup);
        // The radio group shows either the movies or the streams carousel and hides the other; the
        // starting state comes from the layout.
        flixjiniRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.movies_radioButton:
                    moviesLayout.setVisibility(View.VISIBLE);
                    streamsLayout.setVisibility(View.GONE);
                    break;
                case R.id.streams_radioButton:
                    streamsLayout.setVisibility(View.VISIBLE);
                    moviesLayout.setVisibility(View.GONE);
                    break;
                }
            }
        });

        AppUtils.applyFont(rootView, R.id.movies_radioButton, getActivity(), true);
        AppUtils.applyFont(rootView, R.id.streams_radioButton, getActivity(), true);

        campaignsCard = (CardView) rootView.findViewById(R.id.card_campaigns);
        campaignsLayout = (LinearLayout) rootView.findViewById(R.id.fresh_campaigns_layout);
        campaignList = new ArrayList<>();
        campaignCards = new ArrayList<>();
        campaignsAdapter = new CampaignsPagerAdapter(getActivity(), this);
        campaignsPager = (CustomViewPager) rootView.findViewById(R.id.campaigns_pager);
        // Campaign pages clip to their padding and use equal 60 px insets, so neighbouring pages
        // do not show.
        campaignsPager.setClipToPadding(true);
        campaignsPager.setPadding(60, 0, 60, 0);
        campaignsPager.setPageMargin(16);
        campaignsPager.setAdapter(campaignsAdapter);
        TabLayout campaignsTabLayout = (TabLayout) rootView.findViewById(R.id.campaigns_tabLayout);
        campaignsTabLayout.setupWithViewPager(campaignsPager, true);

        // Checked once at creation, before onActivityCreated starts loading campaigns.
        if (campaignsAdapter.getCount() > 0) {
            campaignsCard.setVisibility(View.VISIBLE);
        } else {
            campaignsCard.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Closes the calculator and cancels all three carousel timers, so no tick posts to a pager
     * after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (usageCalculator != null) {
            usageCalculator.close();
        }
        if (moviesTimer != null) {
            moviesTimer.cancel();
        }
        if (streamsTimer != null) {
            streamsTimer.cancel();
        }
        if (campaignsTimer != null) {
            campaignsTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reapplies per-visit state: the share card choice, rating handling, the number prompt,
     * lookback range extras, and the account and data balances stored from USSD replies. Which
     * balance views appear depends on prepaid status, dual-SIM state, a device flag and whether
     * accessibility has been set up.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (prefs.getBoolean("share_card_declined", false)) {
            shareCard.setVisibility(View.GONE);
            shareDeclinedCard.setVisibility(View.VISIBLE);
        } else {
            shareCard.setVisibility(View.VISIBLE);
            shareDeclinedCard.setVisibility(View.GONE);
        }

        // Registered on every resume, replacing the listener from the previous resume.
        appRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // A new value is saved together with user_rating true. A rating of 4 or
                        // more opens the store page, first through the market scheme and then
                        // through the web page when no app handles it; a toast follows if neither
                        // opens. Lower ratings open an email chooser for users with a token, and
                        // otherwise the signup screen with a chat flag.
                        if (lastRating != ratingBar.getRating()) {
                            lastRating = ratingBar.getRating();
                            SharedPreferences.Editor prefsEdit = prefs.edit();
                            prefsEdit.putFloat("user_app_rating", ratingBar.getRating());
                            prefsEdit.putBoolean("user_rating", true);
                            prefsEdit.commit();
                            if (lastRating >= 4) {
                                // good rating hence sending to app store.
                                Toast.makeText(getActivity(),
                                        "Please scroll down to rate and let us know your feedback.",
                                        Toast.LENGTH_LONG).show();
                                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                                rateIntent.setData(Uri
                                        .parse("market://details?id=com.lorlarel.planhound"));
                                if (!launchIntent(rateIntent)) { // Google Play not present on the phone!
                                    rateIntent
                                            .setData(
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.lorlarel.planhound"));
                                    if (!launchIntent(rateIntent)) {
                                        Toast.makeText(getActivity(),
                                                "Could not open Android market, please install the market app.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else { // Unsatisfactory rating hence asking for feedback.
                                if (prefs.contains("token") && !prefs.getString("token", "")
                                        .equals("")) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra(Intent.EXTRA_EMAIL,
                                                new String[] { "support@vendor.example" });
                                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                                "Rating: Unsatisfactory");
                                        startActivity(Intent.createChooser(intent,
                                                "Contact vendor.example"));
                                    } catch (Exception ex) {

                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(),
                                            RechargeSignupActivity.class);
                                    intent.putExtra("konotor_chat", true);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Reached when the callback carries the rating already recorded in
                            // lastRating.
                            Toast.makeText(getActivity(), "Thanks for the feedback.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Without a stored number, the number card shows, and after 1.5 s a synthetic down and up
        // touch at the field's top-left corner is sent to the input so it takes focus as if
        // tapped.
        if (!prefs.getString("mobile_number", "").equalsIgnoreCase("")) {
            mobileNumberCard.setVisibility(View.GONE);
        } else {
            mobileNumberCard.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mobileNumberInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    mobileNumberInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 1500);
        }
        Intent startIntent = getActivity().getIntent();
        // A start intent carrying both lookback extras replaces the range on each resume while it
        // still holds them, clears the pin look and reloads usage.
        if (startIntent.hasExtra("lookback_startdate") && startIntent.hasExtra("lookback_enddate")) {
            UsageFragment.startDate.setTimeInMillis(getActivity().getIntent()
                    .getLongExtra("lookback_startdate", 0));
            UsageFragment.endDate.setTimeInMillis(getActivity().getIntent()
                    .getLongExtra("lookback_enddate", 0));
            startDateText.setText(formatDate(startDate));
            endDateText.setText(formatDate(endDate));
            dateChangedByUser = true;
            clearDatePin();
            refreshUsage(false);
        }
        // Swaps the progress row back to the dates row when it is still showing; onStart always
        // shows progress, so after a plain resume the dates are visible again.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            datesLayout.setVisibility(View.VISIBLE);
        }

        // Balance layout
        String conntype1 = prefs.getString("conntype","prepaid");
        String conntype2 = prefs.getString("conntype_2","prepaid");
        boolean isMediatek = prefs.getBoolean("mediatek",false);

        CardView balanceCard = (CardView) rootView.findViewById(R.id.card_view);
        boolean actualDualSimPrepaid = prefs.getBoolean("actual_dual_sim_prepaid", false);
        boolean isAccessibilityEnabled = prefs.getBoolean("accesibility_init", false);
        // The balance card applies when either SIM is prepaid or the dual-SIM-prepaid flag is set,
        // and the device flag read above is false; otherwise its views keep their layout state.
        if ((conntype1.trim().equalsIgnoreCase("prepaid") || conntype2.trim().equalsIgnoreCase("prepaid") || actualDualSimPrepaid) && !isMediatek) {
            View accesibilityLayout = rootView.findViewById(R.id.enable_accesibility_layout);
            View balanceTitle = rootView.findViewById(R.id.balance_title);
            View explainLiveBalance = rootView.findViewById(R.id.explain_live_balance);
            View accessibilityButton = rootView.findViewById(R.id.enable_accesibility_button);
            View refreshBalanceLayout = rootView.findViewById(R.id.refresh_balance_layout);
            RelativeLayout balanceLayout = (RelativeLayout) rootView.findViewById(R.id.balance_layout);
            View dualSimLayout = rootView.findViewById(R.id.dual_sim_layout);
            // With accessibility set up, the stored USSD balances are shown; without it, only the
            // prompt to enable it appears.
            if(isAccessibilityEnabled) {
                String balanceFromUssd = prefs.getString("ussd_bal", "0");
                long balanceFromUssdTime = prefs.getLong("ussd_time", 0);
                prefs.getString("ussd_bal_2", null);
                // Single SIM: the balance shows with a rupee prefix, and the "Updated" relative
                // time appears only when both a time and a balance other than "0" are stored;
                // otherwise a waiting message is shown.
                if(!actualDualSimPrepaid) {
                    Timestamp stamp = new Timestamp(balanceFromUssdTime);
                    java.sql.Date date = new java.sql.Date(stamp.getTime());
                    ((TextView) rootView.findViewById(R.id.ussd_actual_balance)).setText("₹ " + balanceFromUssd);
                    TextView talktimeText = (TextView) rootView.findViewById(R.id.talktime);
                    if (balanceFromUssdTime != 0 && !balanceFromUssd.equalsIgnoreCase("0")) {
                        talktimeText.setText("Updated: " + formatRelativeTime(AppConfig.appContext, balanceFromUssdTime, true));
                    } else {
                        talktimeText.setText("We have not yet received any USSD messages. We will auto update balance from USSD messages. Check back later");
                    }
                    balanceLayout.setVisibility(View.VISIBLE);
                    dualSimLayout.setVisibility(View.GONE);
                } else {
                    // Dual SIM: operator ids come from "op" (default 1) and "op_2" (default -1)
                    // and AppUtils turns them into names. A null balance shows as "-", and each
                    // "Updated" line appears only with a stored time and a balance other than "0".
                    String operatorSimA = prefs.getString("op", "1");
                    int operatorB = Integer.parseInt(prefs.getString("op_2", "-1"));
                    int operatorA = Integer.parseInt(operatorSimA);
                    String operatorAName = AppUtils.getOperatorName(AppConfig.appContext, operatorA);
                    String operatorBName = AppUtils.getOperatorName(AppConfig.appContext, operatorB);
                    String balanceA = balanceFromUssd;
                    String balanceB = prefs.getString("ussd_bal_2", null);
                    long balanceTimeA = balanceFromUssdTime;
                    long balanceTimeB = prefs.getLong("ussd_time_2", 0);
                    balanceLayout.setVisibility(View.GONE);
                    dualSimLayout.setVisibility(View.VISIBLE);
                    TextView operatorTitleA = (TextView) rootView.findViewById(R.id.a_operator_title);
                    TextView operatorTitleB = (TextView) rootView.findViewById(R.id.b_operator_title);
                    TextView operatorDataTitleA = (TextView) rootView.findViewById(R.id.a_data_operator_title);
                    TextView operatorDataTitleB = (TextView) rootView.findViewById(R.id.b_data_operator_title);
                    final TextView balanceTextA = (TextView) rootView.findViewById(R.id.a_balance);
                    final TextView balanceTextB = (TextView) rootView.findViewById(R.id.b_balance);
                    final TextView lastUpdatedA = (TextView) rootView.findViewById(R.id.a_last_updated);
                    final TextView lastUpdatedB = (TextView) rootView.findViewById(R.id.b_last_updated);
                    View lineBetweenTopTextViews = rootView.findViewById(R.id.line_between_layout);
                    operatorTitleA.setText(operatorAName);
                    operatorDataTitleA.setText(operatorAName);
                    if (balanceA == null) {
                        balanceA = "-";
                    }
                    balanceTextA.setText("₹ " + balanceA);
                    if (balanceTimeA != 0 && !balanceA.equalsIgnoreCase("0")) {
                        lastUpdatedA.setText("Updated: " + formatRelativeTime(AppConfig.appContext, balanceTimeA, true));
                        lastUpdatedA.setVisibility(View.VISIBLE);
                    } else {
                        lastUpdatedA.setVisibility(View.GONE);
                    }
                    operatorTitleB.setText(operatorBName);
                    operatorDataTitleB.setText(operatorBName);
                    if (balanceB == null) {
                        balanceB = "-";
                    }
                    balanceTextB.setText("₹ " + balanceB);
                    if (balanceTimeB != 0 && !balanceB.equalsIgnoreCase("0")) {
                        lastUpdatedB.setText("Updated: " + formatRelativeTime(AppConfig.appContext, balanceTimeB, true));
                        lastUpdatedB.setVisibility(View.VISIBLE);
                    } else {
                        lastUpdatedB.setVisibility(View.GONE);
                    }

                    // Tapping the divider swaps the stored balances of the two SIMs
                    lineBetweenTopTextViews.setOnClickListener(new View.OnClickListener() {
                        // Reads fresh values from prefs instead of the ones drawn above, so
                        // repeated taps keep swapping. SIM A's views get SIM B's old balance and
                        // time, and SIM B's get SIM A's.
                        @Override
                        public void onClick(View view) {
                            String balanceA, balanceB;
                            long timeA, timeB;
                            SharedPreferences.Editor prefsEdit = prefs.edit();
                            balanceA = prefs.getString("ussd_bal", null);
                            balanceB = prefs.getString("ussd_bal_2", null);
                            timeA = prefs.getLong("ussd_time", 0);
                            timeB = prefs.getLong("ussd_time_2", 0);
                            prefsEdit.putString("ussd_bal", balanceB);
                            prefsEdit.putString("ussd_bal_2", balanceA);
                            prefsEdit.putLong("ussd_time", timeB);
                            prefsEdit.putLong("ussd_time_2", timeA);
                            prefsEdit.commit();
                            if (balanceB != null) {
                                balanceTextA.setText("₹ " + balanceB);
                            } else {
                                balanceTextA.setText("-");
                            }
                            if (balanceA != null) {
                                balanceTextB.setText("₹ " + balanceA);
                            } else {
                                balanceTextB.setText("-");
                            }
                            lastUpdatedA.setText(formatRelativeTime(AppConfig.appContext, timeB, true));
                            lastUpdatedB.setText(formatRelativeTime(AppConfig.appContext, timeA, true));
                        }
                    });
                }
                // Both the single and dual layouts end by showing the refresh-balance row and
                // hiding the accessibility prompt.
                refreshBalanceLayout.setVisibility(View.VISIBLE);
                accesibilityLayout.setVisibility(View.GONE);
            } else {
                refreshBalanceLayout.setVisibility(View.GONE);
                accesibilityLayout.setVisibility(View.VISIBLE);
                balanceTitle.setVisibility(View.VISIBLE);
                explainLiveBalance.setVisibility(View.VISIBLE);
                accessibilityButton.setVisibility(View.VISIBLE);
                balanceLayout.setVisibility(View.GONE);
                dualSimLayout.setVisibility(View.GONE);
            }
        }

        // Data balance layout

        LinearLayout allDataLayoutContainer = (LinearLayout) rootView.findViewById(R.id.all_data_layout_container);
        // A data balance may be missing for either SIM; the section needs at least one.
        String aDataBalance = prefs.getString("ussd_data_balance", null);
        String bDataBalance = prefs.getString("ussd_data_balance_2", null);

        // Same prepaid and device conditions as the balance card, plus accessibility set up and at
        // least one data balance; otherwise the whole data container is hidden.
        if((conntype1.trim().equalsIgnoreCase("prepaid") || conntype2.trim().equalsIgnoreCase("prepaid") || actualDualSimPrepaid) && !isMediatek && isAccessibilityEnabled
                && (aDataBalance != null || bDataBalance != null)){
            long dataBalanceExpiryA = prefs.getLong("ussd_data_balance_expiry", 0);
            final RelativeLayout dualSimDataLayout = (RelativeLayout) rootView.findViewById(R.id.dual_sim_data_layout);
            RelativeLayout singleSimDataLayout = (RelativeLayout) rootView.findViewById(R.id.single_sim_data_layout);

            // The expiry text uses the two-week setting, so near dates stay relative. Example: an
            // expiry three days ahead reads like "in 3 days", which getExpiryLabel turns into
            // "Expires In" and removeInfix into " 3 days".
            String timeDisplay1 = formatRelativeTime(AppConfig.appContext, dataBalanceExpiryA, false);
            if(actualDualSimPrepaid){
                long dataBalanceExpiryB = prefs.getLong("ussd_data_balance_2_expiry", 0);

                final TextView balanceLabelA = (TextView) rootView.findViewById(R.id.a_data_remaining_label); // Remaining Balance Text
                TextView balanceTextA = (TextView) rootView.findViewById(R.id.a_data_balance);
                // A missing or empty balance shows "-" with a blank label, so "Remaining" never
                // appears without a value.
                if(aDataBalance != null && aDataBalance.length() > 0) {
                    balanceTextA.setText(aDataBalance);
                    balanceLabelA.setText("Remaining");
                } else{
                    balanceTextA.setText("-");
                    balanceLabelA.setText("");
                }

                TextView balanceTextB = (TextView) rootView.findViewById(R.id.b_data_balance);
                final TextView balanceLabelB = (TextView) rootView.findViewById(R.id.b_data_remaining_label);
                if(bDataBalance != null && bDataBalance.length() > 0) {
                    balanceTextB.setText(bDataBalance);
                    balanceLabelB.setText("Remaining");
                } else{
                    balanceTextB.setText("-");
                    balanceLabelB.setText("");
                }

                final TextView expiryTextA = (TextView) rootView.findViewById(R.id.a_data_remaining);
                final TextView expiryTextB = (TextView) rootView.findViewById(R.id.b_data_remaining);

                String timeDisplay2 = formatRelativeTime(AppConfig.appContext, dataBalanceExpiryB, false);
                // An expiry of 0 means none is stored, and the expiry text stays empty.
                if(dataBalanceExpiryA > 0){
                    String expiryLabel = getExpiryLabel(dataBalanceExpiryA, timeDisplay1);
                    String timeDisplay = removeInfix(timeDisplay1);
                    expiryTextA.setText(expiryLabel + " " + timeDisplay);
                } else {
                    expiryTextA.setText("");
                }
                if(dataBalanceExpiryB > 0) {
                    String expiryLabel = getExpiryLabel(dataBalanceExpiryB, timeDisplay2);
                    String timeDisplay = removeInfix(timeDisplay2);
                    expiryTextB.setText(expiryLabel + " " + timeDisplay);
                } else {
                    expiryTextB.setText("");
                }

                // In the dual case the dual layout replaces the single one, and the divider below
                // becomes tappable.
                singleSimDataLayout.setVisibility(View.GONE);
                dualSimDataLayout.setVisibility(View.VISIBLE);
                View lineBetweenTopTextViews = rootView.findViewById(R.id.data_line_between_layout);

                // Tapping the divider swaps the stored data balances of the two SIMs
                lineBetweenTopTextViews.setOnClickListener(new View.OnClickListener() {
                    // Reads the stored values again, writes them crosswise and commits, then
                    // repaints: SIM A's views get SIM B's old balance and expiry, and SIM B's get
                    // SIM A's.
                    @Override
                    public void onClick(View view) {
                        String dataBalanceA, dataBalanceB;
                        long expiryA, expiryB;
                        SharedPreferences.Editor prefsEdit = prefs.edit();
                        dataBalanceA = prefs.getString("ussd_data_balance", null);
                        dataBalanceB = prefs.getString("ussd_data_balance_2", null);
                        expiryA = prefs.getLong("ussd_data_balance_expiry", 0);
                        expiryB = prefs.getLong("ussd_data_balance_2_expiry", 0);
                        prefsEdit.putString("ussd_data_balance", dataBalanceB);
                        prefsEdit.putString("ussd_data_balance_2", dataBalanceA);
                        prefsEdit.putLong("ussd_data_balance_expiry", expiryB);
                        prefsEdit.putLong("ussd_data_balance_2_expiry", expiryA);
                        prefsEdit.commit();
                        TextView balanceText1 = (TextView) dualSimDataLayout.findViewById(R.id.a_data_balance);
                        if (dataBalanceB != null && dataBalanceB.length() > 0) {
                            balanceText1.setText(dataBalanceB);
                            balanceLabelA.setText("Remaining");
                        } else {
                            balanceText1.setText("-");
                            balanceLabelA.setText("");
                        }
                        TextView balanceText2 = (TextView) dualSimDataLayout.findViewById(R.id.b_data_balance);
                        if (dataBalanceA != null && dataBalanceA.length() > 0) {
                            balanceText2.setText(dataBalanceA);
                            balanceLabelB.setText("Remaining");
                        } else {
                            balanceText2.setText("-");
                            balanceLabelB.setText("");
                        }
                        // expiryA is SIM A's old value, now stored under SIM B, so it goes into
                        // expiryTextB.
                        if(expiryA > 0){
                            String timeDisplay2 = formatRelativeTime(AppConfig.appContext, expiryA, false);
                            String expiryText = getExpiryLabel(expiryA, timeDisplay2);
                            String timeDisplay = removeInfix(timeDisplay2);
                            expiryTextB.setText(expiryText + " " + timeDisplay);
                        } else {
                            expiryTextB.setText("");
                        }
                        if(expiryB > 0) {
                            String timeDisplay2 = formatRelativeTime(AppConfig.appContext, expiryB, false);
                            String expiryText = getExpiryLabel(expiryB, timeDisplay2);
                            String timeDisplay = removeInfix(timeDisplay2);
                            expiryTextA.setText(expiryText + " " + timeDisplay);
                        } else {
                            expiryTextA.setText("");
                        }
                    }
                });
            } else{
                // Single SIM: the label is computed even for a zero expiry, but the expiry text is
                // set only when an expiry is stored.
                TextView dataBalanceTextSingle = (TextView) rootView.findViewById(R.id.single_sim_data_balance);
                TextView expiryTextSingle = (TextView) rootView.findViewById(R.id.single_sim_data_expiry);
                String expiryLabel = getExpiryLabel(dataBalanceExpiryA, timeDisplay1);
                TextView expiryLabelText = (TextView) rootView.findViewById(R.id.single_sim_data_expiry_label);
                expiryLabelText.setText(expiryLabel);

                String timeDisplay = removeInfix(timeDisplay1);
                if(dataBalanceExpiryA > 0){
                    expiryTextSingle.setText(timeDisplay);
                }
                dataBalanceTextSingle.setText(aDataBalance);
                singleSimDataLayout.setVisibility(View.VISIBLE);
                dualSimDataLayout.setVisibility(View.GONE);
            }
            allDataLayoutContainer.setVisibility(View.VISIBLE);
        } else{
            allDataLayoutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress row on every start. onResume, which comes next, switches back to the
     * dates row while progress is visible, and refreshUsage shows progress again whenever it
     * starts a load.
     */
    @Override
    public void onStart() {
        super.onStart();
        datesLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
}
