package com.lorlarel.planhound.recommendations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.lorlarel.planhound.UsageFragment;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlarel.planhound.AppConfig;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.CardData;
import com.lorlarel.planhound.DetailsActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.RecommendationItem;
import com.lorlarel.planhound.ResultsActivity;

import java.util.ArrayList;

/**
 * The usage tab's recommendations (request 203): the saving of the best plan for the user's usage
 * and the top plans; a plan opens DetailsActivity, "See all plans" opens ResultsActivity. The pack
 * chosen there comes back (request 201) and is returned to the usage tab under "pack". With no
 * stored plans yet, a refresh is started and the screen is filled when it completes.
 */
public class RecommendationsActivity extends AppCompatActivity {

    static final int TOP_PLANS = 3;
    private TextView savingView;
    private TextView emptyView;
    private ListView listView;
    private boolean refreshed = false;

    private final BroadcastReceiver refreshComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshed = true;
            showPlans();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.appContext = getApplicationContext();
        setContentView(R.layout.recommendations_activity);
        AppUtils.setupActionBar(getSupportActionBar(), this, true, "Best Plans");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        savingView = (TextView) findViewById(R.id.recommendations_saving);
        emptyView = (TextView) findViewById(R.id.recommendations_empty);
        listView = (ListView) findViewById(R.id.recommendations_list);
        AppUtils.applyFont(savingView, this, true);
        AppUtils.applyFont(emptyView, this, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecommendationsActivity.this, DetailsActivity.class);
                intent.putExtra("item", position + "");
                startActivityForResult(intent, 201);
            }
        });
        findViewById(R.id.recommendations_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RecommendationsActivity.this, ResultsActivity.class), 201);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshComplete,
                new IntentFilter("recommendations-refresh-complete"));
        if (CardData.load().isEmpty()) {
            startService(new Intent(this, RecommendationsSyncService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPlans();
    }

    void showPlans() {
        CardData plans = CardData.load();
        ArrayList<String> rows = new ArrayList<String>();
        for (RecommendationItem plan : plans.getPlanList()) {
            if (rows.size() < TOP_PLANS) {
                rows.add(plan.getOperatorName() + " " + plan.getPlanName() + "\n₹ " + plan.getTotalCost() + " a month");
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        findViewById(R.id.recommendations_all).setVisibility(plans.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(plans.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText(refreshed ? "No better plans found for your usage yet." : "Finding the best plans for your usage...");
        String saving = PreferenceManager.getDefaultSharedPreferences(this).getString("benefit_percent", "");
        savingView.setVisibility(plans.isEmpty() ? View.GONE : View.VISIBLE);
        if (!plans.isEmpty()) {
            RecommendationItem best = plans.getPlan(0);
            savingView.setText((saving.isEmpty() ? "Best plan for your usage: " : "Save " + saving + "% with ")
                    + best.getOperatorName() + " " + best.getPlanName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && data != null && data.hasExtra("pack")) {
            // the usage tab hands this pending result on to the recharge tab
            UsageFragment.pendingRequestCode = 203;
            UsageFragment.pendingResultCode = 200;
            UsageFragment.pendingResult = data;
            setResult(200, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshComplete);
    }
}
