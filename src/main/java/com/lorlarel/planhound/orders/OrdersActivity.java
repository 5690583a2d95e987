/*
 * Shows the user's orders in four swipeable tabs. onCreate takes four pre-split order lists from
 * the launching intent, wraps each in an OrderFragment with a category name, and feeds them
 * through OrdersPagerAdapter to a ViewPager that SlidingTabLayout labels from tabTitles. A banner
 * ad is loaded at the bottom and released in onDestroy. The options menu offers app sharing, gated
 * on signup, and an email to support.
 */
package com.lorlarel.planhound.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.ak;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.SlidingTabLayout;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;
import com.lorlarel.planhound.AppUtils;

import java.util.ArrayList;

public class OrdersActivity extends AppCompatActivity implements View.OnKeyListener {

    private static final String TAG = OrdersActivity.class.getSimpleName();
   private GoogleApiClient apiClient;
    private AdView adView;

    /**
     * Indexed by pager position, so this order must match the order in which onCreate adds
     * fragments: success, in progress, failure, not processed.
     */
    String[] tabTitles = new String[] { "Success", "In Progress & Pending", "Failure", "Not Processed" };

    ArrayList<OrderObject> successOrders = new ArrayList<OrderObject>();
    ArrayList<OrderObject> inProgressOrders = new ArrayList<OrderObject>();
    ArrayList<OrderObject> failureOrders = new ArrayList<OrderObject>();
    ArrayList<OrderObject> notProcessedOrders = new ArrayList<OrderObject>();

    SharedPreferences prefs;
    private boolean initialized = true;


    /**
     * Serves the prebuilt fragment list by position. The page count is the list size, and
     * getPageTitle indexes titles with the same position, so titles needs at least as many entries
     * as there are fragments.
     */
    public class OrdersPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();;
        String[] titles;
        Context context;

        public OrdersPagerAdapter(FragmentManager fm, Context context, String[] titles, ArrayList<Fragment> fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }


    /**
     * The referrer string becomes the name of a boolean extra set to true, for example
     * "share_planhound", rather than a value.
     */
    private void openSignup(Context context, String referrer) {
        Intent intent = new Intent(this, RechargeSignupActivity.class);
        intent.putExtra(referrer, true);
        startActivity(intent);
    }

    /**
     * Left empty, so titles passed here never reach the screen; the action bar title is set
     * through AppUtils.setupActionBar instead.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and hands it to the empty setTitle above, so this has no
        // visible effect either.
        setTitle(getString(titleId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setupActivity(this, false);
        ActionBar ab = this.getSupportActionBar();
        ab.setElevation(0.0F);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        this.setContentView(R.layout.orders_main);
        apiClient = new GoogleApiClient.Builder(this).addApiIfAvailable(com.google.android.gms.appindexing.AppIndex.API).build();

        Intent intent = getIntent();

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A key missing from the intent yields null, and OrderFragment treats a null list like an
        // empty one, showing its no-recharges message.
        successOrders = intent.getParcelableArrayListExtra("success");
        inProgressOrders = intent.getParcelableArrayListExtra("inprog");
        failureOrders = intent.getParcelableArrayListExtra("failure");
        notProcessedOrders = intent.getParcelableArrayListExtra("notprocessed");

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // The category names passed here differ from the intent keys, for example "successful"
        // against "success"; each fragment passes its category on to OrderListAdapter and
        // OrdersTask.
        fragments.add(new OrderFragment("successful", successOrders));
        fragments.add(new OrderFragment("inprogress", inProgressOrders));
        fragments.add(new OrderFragment("failure", failureOrders));
        fragments.add(new OrderFragment("notprocessed", notProcessedOrders));

        OrdersPagerAdapter adapter = new OrdersPagerAdapter(this.getSupportFragmentManager(), getApplicationContext(), tabTitles, fragments);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_orders);
        pager.setAdapter(adapter);


        SlidingTabLayout indicator = (SlidingTabLayout) findViewById(R.id.indicator_orders);
        indicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same fixed indicator color, whatever its position.
                return -8670438;
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }

        });
        indicator.setViewPager(pager);
        indicator.setVisibility(View.VISIBLE);

        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Orders");

        RelativeLayout adContainer = findViewById(R.id.adViewContainer);
        // The banner uses the orders banner placement and a 50dp-high size, and is added to its
        // container before the listener is set and the ad is requested. Only load errors are
        // surfaced, as a long toast carrying the SDK's message.
        adView = new AdView(this, getString(R.string.fb_banner_orders_ad), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);

        // Set Ad Listener for callbacks
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Toast.makeText(getApplicationContext(), "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show();            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

        });

        // Request an ad
        adView.loadAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        // The banner is destroyed before the base teardown; the null check covers an onCreate that
        // stopped before creating it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back on a view this listener is attached to sets result code 100 and finishes; returning
        // false still lets the key event go on to other handlers.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.setResult(100);
            this.finish();
        }
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.main_share:
                // Users who still need to sign up are sent to RechargeSignupActivity with the
                // share_planhound flag instead of sharing.
                if (AppUtils.shouldShowRechargeSignup(this)) {
                    openSignup(getApplicationContext(), "share_planhound");
                } else {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.lorlarel.planhound&hl=en");
                    intent.setType("text/plain");
                    startActivity(intent);

                    // Runs after the share intent starts. commit writes synchronously, so the flag
                    // is stored before the menu handler returns.
                    SharedPreferences.Editor edtr = prefs.edit();
                    edtr.putBoolean("share_card_declined", true);
                    edtr.commit();

                    ak.a("app_share_attempted", "yes");
                }


                break;
            case R.id.main_chat:
                // Same support email chooser as in OrderDetailActivity, but without an order
                // subject; exceptions are swallowed.
                try {
                    final Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_EMAIL,
                                    new String[] { "support@rechargehelp.example" });

                    startActivity(Intent.createChooser(emailIntent, "Contact rechargehelp.example"));

                } catch (Exception e) {
                }
                break;
            default:
                // Items not handled here, and their consumed result, come from the base class.
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }



    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Only delegates. onCreate rebuilds every order list from the launching intent each time the
     * activity is created.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }




}
