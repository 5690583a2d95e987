/*
 * Shows the recommended plans in a list and adds more results when the user scrolls to the end.
 * onResume loads the plan repository with CardData.load and runs LoadPlansTask, which sets or
 * refills PlanAdapter on the UI thread. onScroll starts RecomputeTask when the last row is visible
 * and the repository reports more plans; the task reloads the comparison store and recomputes in
 * the background, then swaps the adapter data and restores the scroll position. Tapping a row
 * opens DetailsActivity for a result; a pack it returns is passed back to this activity's caller.
 */
package com.lorlarel.planhound;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlarel.planhound.store.ComparisonStore;

import java.util.ArrayList;

/**
 * Implements the scroll listener so it can watch for the user reaching the bottom of the list.
 */
public class ResultsActivity extends ListActivity implements AbsListView.OnScrollListener{

    /**
     * Created on the first load and refilled afterwards, so the list keeps one adapter.
     */
    PlanAdapter adapter = null;
    Resources resources;
    ComparisonStore comparisonStore = null;
    private ProgressDialog progressDialog = null;
    /**
     * The running task is kept so a cancel from the progress dialog can stop it.
     */
    private RecomputeTask recomputeTask = null;
    CharSequence url;
    /**
     * Guards against starting a second load while one is running, since onScroll fires many times
     * while scrolling.
     */
    private boolean loadingMore = false;
    /**
     * Loaded in onResume; the adapter reads rows straight from it.
     */
    private CardData planRepository = null;
    /**
     * Row to scroll back to once extra results are loaded.
     */
    private int nextPosition;
    boolean showInsights = false;
    /**
     * Filled with the first row's x and y position in the window each time row 0 is drawn.
     */
    int [] windowLocation = new int[2];


    /**
     * Called when the user cancels the progress dialog; stops the task and clears the loading flag
     * so a later scroll can try again.
     */
    private void cancelLoadMore(){
        if(recomputeTask != null)
            recomputeTask.cancel(true);
        if(progressDialog != null)
            progressDialog.dismiss();

        // The toast appears only if a task had been started.
        if(recomputeTask != null)
            Toast.makeText(this, "More Results", Toast.LENGTH_SHORT).show();
        // Cleared here too, because a cancelled task's onPostExecute does not run and so never
        // clears it.
        loadingMore = false;
    }

    /**
     * The flag is set first so that scroll events arriving while the dialog opens do not start
     * another load.
     */
    private void loadMoreResults(){
        loadingMore = true;

        // Indeterminate and cancelable; cancelling it through back or an outside touch calls
        // cancelLoadMore.
        progressDialog = ProgressDialog.show(this, "Contacting Komparify.com", "Loading more results from Komparify.com", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelLoadMore();
            }
        });
        // A tap outside the dialog also cancels it, which runs cancelLoadMore.
        progressDialog.setCanceledOnTouchOutside(true);

        // A fresh task is made each time, since an AsyncTask can run only once.
        recomputeTask = new RecomputeTask();
        recomputeTask.execute(this);
    }

    /**
     * Handles the result from DetailsActivity started in onListItemClick with request code 201.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        PackInfo item;
        switch (requestCode)
        {
            // 201 is the request code used in onListItemClick.
            case 201:
                if(intent != null){
                    // The chosen pack is read back from the "pack" extra and sent up unchanged.
                    item = (PackInfo) intent.getSerializableExtra("pack");

                    //Pass the chosen pack back to the caller
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("pack", item);
                    // Result code 200 with the pack goes to whoever started this activity, which
                    // then closes.
                    setResult(200, returnIntent);
                    finish();
                }//close intent != null
            break;
        }//close switch on request code
    }//close on activity result


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL extra is stored but not used anywhere else in this class.
        if(getIntent() != null)
            url = getIntent().getStringExtra("com.lorlarel.planhound.url");
        // Window features must be requested before any content is added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        // The shared context and current activity are set here and reset in onResume, since
        // onPause clears the current activity.
        AppConfig.appContext = getApplicationContext();
        AppConfig.currentActivity = this;

        //load ins or not
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read from "resultsins", false if unset.
        showInsights = preferences.getBoolean("resultsins", false);

        resources = getResources();

        getListView().setDividerHeight(7);
        getListView().setDivider(new ColorDrawable(resources.getColor(R.color.planhound_dark_blue)));

        //Set a on scroll listener
        getListView().setOnScrollListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id) {
        // The row position goes as a string, e.g. position 3 is sent as "3", for DetailsActivity
        // to read back.
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("item", position + "");
        startActivityForResult(intent, 201);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that code using the shared field does not reach a paused activity.
        AppConfig.currentActivity =  null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //load the plans on this page
        new LoadPlansTask().execute();
        //Re-initialize the app context and current activity
        AppConfig.appContext = getApplicationContext();
        AppConfig.currentActivity = this;
        // The repository is loaded on the UI thread after the load task has been started.
        planRepository = CardData.load();

    }//end on resume

    /**
     * Decides when to fetch more results as the list scrolls.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //load more items
        boolean allPlansRendered = false;
        if(planRepository != null)
            allPlansRendered = planRepository.hasMore();

        // Example: first visible 8, 5 visible, 13 total gives 8 + 5 >= 13, so with more than 2
        // rows, no load running and more plans reported, nextPosition becomes 9 and loading
        // starts.
        if((firstVisibleItem + visibleItemCount) >= totalItemCount && !loadingMore && totalItemCount > 2 && allPlansRendered){

            //Based on the first visible item reset it after recomputing the plans
            nextPosition = firstVisibleItem + 1;

            loadMoreResults();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Its background step does nothing, so the work is showing the repository's plans on the UI
     * thread in onPostExecute.
     */
    public class LoadPlansTask extends AsyncTask<Void,Void,Void>{

        /**
         * Returns at once; the repository is loaded in onResume instead.
         */
        protected Void loadPlansInBackground(Void... params){
            return null;
        }// close load plans in background

        /**
         * Runs on the UI thread through onPostExecute, so it can touch the list and adapter.
         */
        protected void showPlans(Void v){
            //Do we have any plans to render?
            if(planRepository != null && !planRepository.isEmpty()) {
                //Either create a new adapter or re-use an existing one
                if (adapter == null || adapter.getCount() == 0) {
                    // A new adapter is built when none exists or the old one has no rows.
                    adapter = new PlanAdapter(ResultsActivity.this, R.layout.row, planRepository.getPlanList());
                } else {
                    // Otherwise the existing adapter is refilled so the list keeps its adapter
                    // object.
                    adapter.setPlans(planRepository.getPlanList());
                }

                getListView().setDividerHeight(7);
                getListView().setDivider(new ColorDrawable(resources.getColor(R.color.planhound_dark_blue)));


                // Attaching the adapter makes the list ask for rows through getView.
                setListAdapter(adapter);
            }//close null or empty plans check
        }//end showPlans

        @Override
        protected Void doInBackground(Void... params) {

            return loadPlansInBackground(params);
        }

        @Override
        protected void onPostExecute(Void v){
            showPlans(v);
        }
    }


    /**
     * Draws each plan row; row content is taken from planRepository by position.
     */
    public class PlanAdapter extends ArrayAdapter<RecommendationItem>{

        public Context context;
        public PlanAdapter(Context context, int resource,
                           ArrayList<RecommendationItem> objects) {
            super(context, resource, objects);
            this.context = context;
        }

        /**
         * Takes in a set of sorted plans and switches out the adapter's data
         *
         * @param plans
         */
        public void setPlans(ArrayList<RecommendationItem> plans){
            // Each add goes through the base class so the adapter count matches the new list.
            super.clear();
            for(RecommendationItem plan : plans){
                super.add(plan);
            }
            // Both notifications are sent after all adds so the list redraws once with the full
            // set.
            super.notifyDataSetChanged();
            super.notifyDataSetInvalidated();
        }

        /**
         * Reuses a recycled row when given one and fills its text fields from the plan at this
         * position.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {

            // A new row is inflated only when the list has none to recycle.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.row, parent, false);
            }

            // If the repository has no plan at this position the row is returned as is.
            RecommendationItem item = planRepository.getPlan(position);

            if (item != null) {

                TextView huge = (TextView) row.findViewById(R.id.costrow);
                TextView est = (TextView) row.findViewById(R.id.estmonthlycost);
                est.setVisibility(View.GONE);

                AppUtils.applyFont(huge,context,false);

                //Set the cost
                if (huge != null)
                    huge.setText(item.getCost());

                TextView pmstring = (TextView) row.findViewById(R.id.pmstring);

                TextView opNameView = (TextView) row.findViewById(R.id.opname);
                // The operator name is shown only when hasOperator returns non-null.
                if (item.hasOperator() != null) {
                    //Render the opname
                    AppUtils.applyFont(opNameView,context,false);
                    if (opNameView != null) {
                        opNameView.setText(item.getOperatorName());
                        opNameView.setVisibility(View.VISIBLE);
                    }

                } else if (opNameView != null) {
                    opNameView.setVisibility(View.GONE);
                }
                //Setting the plan name

                TextView planNameView = (TextView) row.findViewById(R.id.plan);
                AppUtils.applyFont(planNameView, context, false);

                // The plan name is shown only when the plan detail is non-empty; the same check
                // picks the top-up text and colour below.
                if(item.getPlanDetail() != null && item.getPlanDetail().length() > 0){

                    if (planNameView != null) {
                        planNameView.setText(item.getPlanName());
                        planNameView.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(planNameView != null)
                        planNameView.setVisibility(View.GONE);
                }

                //Render the topups
                TextView topup = (TextView) row.findViewById(R.id.topup);

                AppUtils.applyFont(topup,context,false);

                // The top-up line is shown only when the plan has at least one top-up; otherwise
                // it is hidden.
                if (topup != null && item.getTopUps() != null && item.getTopUps().size() > 0) {

                    if (topup != null) {

                        // The argument tells getTopUpText whether a plan detail exists.
                        topup.setText(item.getTopUpText(item.getPlanDetail() != null && item.getPlanDetail().length() > 0));
                        topup.setVisibility(View.VISIBLE);

                        if(item.getPlanDetail() != null && item.getPlanDetail().length() == 0){
                        }

                        // With a plan detail, the top-up text takes the plan name's colours so
                        // both lines look alike.
                        if(item.getPlanDetail() != null && item.getPlanDetail().length() > 0){
                            topup.setTextColor(planNameView.getTextColors());
                        }
                    }//close topup = null
                }//close else for topup
                else{
                    if(topup != null)
                        topup.setVisibility(View.GONE);
                }
            }

            // Only the first row's position is recorded.
            if(position == 0){
                //Set the location of the first row
                row.getLocationInWindow(windowLocation);
            }

            return row;
        }//close get view
    }//close Plan Adapter

    /**
     * Fetches more results off the UI thread, then updates the list in onPostExecute.
     */
    public class RecomputeTask extends AsyncTask<ResultsActivity,Void,Void>{

        ArrayList<RecommendationItem> results;

        /**
         * Runs on a worker thread; reloading the comparison store comes before the recompute that
         * uses it.
         */
        protected Void recomputePlans(ResultsActivity... r){
            // comparisonStore is set in onStart, which runs before the first scroll can start this
            // task.
            comparisonStore.reload();
            planRepository.recompute();

            results = planRepository.getPlans();
            return null;
        }

        @Override
        protected Void doInBackground(ResultsActivity... r) {
            return recomputePlans(r);
        }

        /**
         * Runs on the UI thread once the background work is done.
         */
        protected void onRecomputeDone(Void v){

            // Replaces the adapter rows with the new list.
            adapter.setPlans(results);


            progressDialog.dismiss();

            // Cleared only after the rows are in place, so the next scroll can ask for more.
            loadingMore = false;

            //reset the position to the original one
            getListView().setSelection(nextPosition);
        }

        @Override
        protected void onPostExecute(Void v){

            onRecomputeDone(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The store is fetched on every start, before any scroll can start a recompute that
        // reloads it.
        comparisonStore = ComparisonStore.getInstance(AppConfig.appContext);
        setTitle("Best Plans");
        setTheme(R.style.best_plans_theme);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
