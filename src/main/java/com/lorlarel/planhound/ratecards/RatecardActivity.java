package com.lorlarel.planhound.ratecards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.PackInfo;
import com.lorlarel.planhound.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Rate cards: one RatecardFragment tab per category of packs of the user's operator and circle.
 * This screen loads each category's first page into AppConfig.ratecardCache (the tabs load the
 * next pages on scroll). Extras: operator_code / region_code (ints; else the stored "op" and
 * "region"), the_search_type (recharge type), prepaid_string (prepaid|postpaid; else "conntype"),
 * switch-to ("<category>-screen": the tab shown first). A tapped pack is returned under "pack";
 * opened for SIM 1's own number (no operator_code), its number also under "number".
 */
public class RatecardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static String regionCode = "";
    public static String operatorCode = "";
    public static RatecardActivity instance;

    static final String[] CATEGORIES = {"topup", "data", "call", "sms", "roam", "plans"};
    static final String[] TITLES = {"Topup", "Data", "Calls", "SMS", "Roaming", "Plans"};

    private String searchType = "mobile";
    private String planType = "prepaid";
    private SharedPreferences prefs;
    private RequestQueue requestQueue;
    private final RatecardFragment[] fragments = new RatecardFragment[CATEGORIES.length];
    /** First pages that came back before their tab had a view. */
    private final HashMap<String, String> pendingPages = new HashMap<String, String>();

    public String getPlanType() {
        return planType;
    }

    public String getSearchType() {
        return searchType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.ratecard_activity);
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Rate Cards");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent = getIntent();
        operatorCode = intent.hasExtra("operator_code") ? "" + intent.getIntExtra("operator_code", 1) : prefs.getString("op", "1");
        regionCode = intent.hasExtra("region_code") ? "" + intent.getIntExtra("region_code", 1) : prefs.getString("region", "1");
        if (intent.hasExtra("the_search_type")) {
            searchType = intent.getStringExtra("the_search_type");
        }
        planType = intent.hasExtra("prepaid_string") ? intent.getStringExtra("prepaid_string") : prefs.getString("conntype", "prepaid");

        // Another operator or circle may have been shown last time.
        AppConfig.ratecardCache.clear();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                RatecardFragment tab = (RatecardFragment) f;
                // A tab that the system restored was not made by getItem.
                fragments[Arrays.asList(CATEGORIES).indexOf(tab.category)] = tab;
                if (pendingPages.containsKey(tab.category)) {
                    showFirstPage(tab, pendingPages.remove(tab.category));
                } else if (!AppConfig.ratecardCache.containsKey(tab.category)) {
                    tab.showLoading();
                }
            }
        }, false);

        ViewPager pager = (ViewPager) findViewById(R.id.ratecard_pager);
        pager.setOffscreenPageLimit(CATEGORIES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position] = new RatecardFragment(CATEGORIES[position]);
            }

            @Override
            public int getCount() {
                return CATEGORIES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.ratecard_tabs)).setupWithViewPager(pager);
        String switchTo = intent.hasExtra("switch-to") ? intent.getStringExtra("switch-to").replace("-screen", "") : "";
        int start = Arrays.asList(CATEGORIES).indexOf(switchTo.replace("roaming", "roam"));
        pager.setCurrentItem(Math.max(start, 0));

        requestQueue = Volley.newRequestQueue(this);
        for (final String category : CATEGORIES) {
            String url = Uri.parse(AppConfig.baseUrl).buildUpon()
                    .appendPath("topuptype").appendPath(category + ".json")
                    .appendQueryParameter("region_id", regionCode)
                    .appendQueryParameter("unique_provider_id", operatorCode)
                    .appendQueryParameter("securehash", AppConfig.secureHash)
                    .appendQueryParameter("txnid", AppConfig.txnId)
                    .appendQueryParameter("type", planType)
                    .appendQueryParameter("typeofplan", searchType)
                    .build().toString() + "&api_user_id=YOUR_API_USER_ID&auth_token=" + prefs.getString("token", "");
            StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    firstPageLoaded(category, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    firstPageLoaded(category, "[]");
                }
            });
            request.setShouldCache(false);
            request.setTag(this);
            requestQueue.add(request);
        }
    }

    private void firstPageLoaded(String category, String response) {
        RatecardFragment tab = fragments[Arrays.asList(CATEGORIES).indexOf(category)];
        if (tab != null && tab.listView != null) {
            showFirstPage(tab, response);
        } else {
            pendingPages.put(category, response);
        }
    }

    /** A new adapter for the tab's category in the cache, shown, then filled with the page. */
    private void showFirstPage(RatecardFragment tab, String response) {
        tab.adapter = new RatecardAdapter(this);
        AppConfig.ratecardCache.put(tab.category, tab.adapter);
        tab.showCachedRateCards();
        try {
            tab.parseRatecards(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object clicked = parent.getItemAtPosition(position);
        if (!(clicked instanceof RatecardItem)) {
            return;
        }
        RatecardItem item = (RatecardItem) clicked;
        PackInfo pack = new PackInfo();
        pack.mobileNumber = prefs.getString("mobile_number", "");
        pack.operatorCode = operatorCode;
        pack.operatorName = AppUtils.getOperatorName(this, Integer.parseInt(operatorCode));
        pack.operatorImage = AppConfig.baseUrl + "/images/operators/" + operatorCode + ".png";
        pack.connectionType = planType;
        pack.type = searchType;
        pack.amount = item.price;
        pack.amountLabel = item.name;
        pack.packId = item.id;
        // A plain talktime top-up is a normal recharge; every other pack is a special one.
        pack.amountType = "topup".equalsIgnoreCase(item.rechargeType) ? "R" : "S";
        Intent result = new Intent();
        result.putExtra("pack", pack);
        if (!getIntent().hasExtra("operator_code")) {
            result.putExtra("number", pack.mobileNumber);
        }
        setResult(200, result);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        if (instance == this) {
            instance = null;
        }
    }
}
