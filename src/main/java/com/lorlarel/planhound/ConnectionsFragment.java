/*
 * Shows the user's saved mobile, DTH and landline connections as a list of swipeable cards. The
 * list is loaded from the local database on a background task and bound through an adapter that
 * reads the fragment's shared connections list. Stored preferences choose what the screen shows:
 * without a token it shows the not-logged-in alert, with SMS analysis off it shows an enable
 * prompt, and otherwise ConnectionsTask reloads the list. Row actions change the database and the
 * shared list, queue a ConnectionUpdate job when a token exists, and refresh the adapter. The
 * recharge button and the past amounts open the recharge screen, and an intent extra can make a
 * finished load scroll to one connection and mark it paid.
 */
package com.lorlarel.planhound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.daimajia.swipe.SwipeLayout;
import com.lorlarel.planhound.updates.ConnectionUpdate;
import com.lorlarel.planhound.recharge.RechargeSignupActivity;
import com.lorlarel.planhound.recharge.UserNumber;

import java.util.ArrayList;

/**
 * Lifecycle order matters. onCreate sets the context, the preferences and the job manager, and
 * onCreateView finds every view. onResume, refreshConnections and the load task then use both,
 * mostly without null checks, so none of them should run before the view exists.
 */
public class ConnectionsFragment extends Fragment {

    /**
     * Shared by the adapter, the load task and the row actions. ConnectionsAdapter reads this
     * field, not the list it was built with, for its count and items, so replacing or changing it
     * alters what the list shows after the next notifyDataSetChanged. It is null after a failed
     * load.
     */
    ArrayList<ConnectionDetails> connections = null;
    ArrayList<ConnectionRechargeHistory> rechargeHistories = null;
    ConnectionsAdapter adapter = null;
    Context context;
    View rootView;
    /**
     * Holds the most recent load task. A new one is created for each load because an AsyncTask
     * instance can be executed only once.
     */
    ConnectionsTask loadTask = null;
    /**
     * userPrefs and defaultPrefs are both the application's default SharedPreferences, so a key
     * written through one is read through the other.
     */
    SharedPreferences userPrefs;
    SharedPreferences defaultPrefs;
    ListView connectionsList;
    LinearLayout alertLayout;
    TextView alertText;
    Intent activityIntent;
    Button alertButton;
    ImageView userFailureImage;
    ProgressBar alertProgressBar;
    /**
     * numSubId and paidFromNotification are copied from the host activity's intent in onResume.
     * They are read after a load finishes to scroll to one connection and, optionally, mark it
     * paid; an empty numSubId means there is no target.
     */
    String numSubId = "";
    boolean paidFromNotification = false;
    SharedPreferences.Editor prefsEditor;
    /**
     * Holder of the row most recently bound by getView. It is reassigned on every call, so code
     * that runs later must first copy what it needs into a local.
     */
    ViewHolder holder;

    LinearLayout swipeInstruction;
    View blackLineLayout;
    TextView swipeInstructionText;
    ProgressBar swipeProgressBar;
    /**
     * Job queue that ConnectionUpdate jobs are added to; it is taken from the application in
     * onCreate.
     */
    com.path.android.jobqueue.JobManager repository;
    RequestQueue requestQueue;

    private static String TAG = "ConnectionsFragment";

    /**
     * Replaces the shared list with a fresh database read and returns it. The old list is cleared
     * in place first, so if getConnections throws, the field keeps that now-empty list and null is
     * returned.
     */
    public ArrayList<ConnectionDetails> loadConnections() {
        try {
            if (connections != null)
                connections.clear();

            DatabaseHelper dbHelper = new DatabaseHelper(context);

            connections = dbHelper.getConnections();

            return connections;
        } catch (Exception e) {
            Log.i("connections", "ConnectionsFragment loadObjecfts catch error: "+e.toString());
            return null;
        }
    }

    /**
     * Re-binds the current adapter at once, then chooses the screen state. No stored token shows
     * the not-logged-in alert, SMS analysis turned off shows the enable prompt, and otherwise a
     * new ConnectionsTask runs after a one-second delay. ctx is used only when defaultPrefs has
     * not been set yet; userPrefs and the view fields must already be set.
     */
    public void refreshConnections(Context ctx) {
        if (adapter != null) {
            try {
                connectionsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        // defaultPrefs is normally set in onCreate; this lookup only covers a call made before
        // that.
        if (defaultPrefs == null)
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // A token counts as missing both when the key is absent and when it holds an empty string.
        if (!defaultPrefs.contains("token") || defaultPrefs.getString("token", "").equals("")) {
            connectionsList.setVisibility(View.GONE);
            swipeInstruction.setVisibility(View.GONE);
            blackLineLayout.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
            userFailureImage.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(getString(R.string.connections_alert_text_not_logged));
            alertButton.setVisibility(View.VISIBLE);
        } else {
            if (userFailureImage != null)
                userFailureImage.setVisibility(View.GONE);
            if (alertButton != null)
                alertButton.setVisibility(View.GONE);

            // upload_sms defaults to true, so a user who never changed it gets the load.
            if (userPrefs.getBoolean("upload_sms", true)) {
                // Creating the task already shows alertProgressBar, and execution then waits one
                // second on a Handler bound to this thread's looper. The runnable reads the
                // loadTask field when it runs, not when it is posted. Two calls within the second
                // therefore both execute the newer task, and the exception from the second execute
                // is logged and dropped.
                loadTask = new ConnectionsTask(this);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTask.execute();
                        } catch (Exception e) {
                            Log.i("notifier", "GCMManager connections-reminder Error: " + e.toString());
                        }
                    }
                }, 1000);

            } else {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(getString(R.string.connections_alert_text_sms_off));
                // The button is relabelled so that its click, which turns upload_sms on, reads as
                // enabling SMS analysis.
                alertButton.setText("Enable SMS Analysis");
                alertButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Queues a ConnectionUpdate job with the given action only when a token is stored; the callers
     * shown pass hide_connection and mark_connection_as_paid. It then re-binds the adapter so that
     * row changes made by the caller appear. The token is read from defaultPrefs on entry.
     */
    public void postConnectionAction(final String mobileNo, String action) {
        String token = defaultPrefs.getString("token", "");
        AppUtils.getAuthToken(context);
        AppUtils.getAuthToken(context);
        if (!token.equalsIgnoreCase(""))
            repository.addJobInBackground(new ConnectionUpdate(action, mobileNo));

        if (adapter != null) {
            try {
                connectionsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Takes the application context for the preferences, the request queue and the database
     * helpers. Registers this fragment with the application's primaryCache and fetches the shared
     * job manager used by postConnectionAction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = defaultPrefs.edit();
        userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        requestQueue = Volley.newRequestQueue(context);

        PlanhoundApplication.primaryCache.register(this);
        repository = PlanhoundApplication.getInstance().getAsyncClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue that onCreate created.
        requestQueue.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        super.onCreateOptionsMenu(m, inflater);
        // Shows the shared refresh item while this fragment adds to the options menu; the
        // setHasOptionsMenu(true) call in onCreateView is what makes this callback run.
        m.findItem(R.id.main_refresh).setVisible(true);
        MenuItem item = m.findItem(R.id.main_refresh);

        item.getActionView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Looks up every view the rest of the class uses. The alert button handler, onResume and
        // ConnectionsTask all assume these fields are set.
        setHasOptionsMenu(true);

        // Inflated without a parent, so the root's layout parameters are not taken from a
        // container.
        rootView = inflater.inflate(R.layout.connections, null);

        connectionsList = (ListView) rootView.findViewById(R.id.connections_list);

        alertLayout = (LinearLayout) rootView.findViewById(R.id.connections_alert_layout);
        alertText = (TextView) rootView.findViewById(R.id.connections_alert_text);
        alertButton = (Button) rootView.findViewById(R.id.connections_alert_btn);
        userFailureImage = (ImageView) rootView.findViewById(R.id.connections_user_failure);
        alertProgressBar = (ProgressBar)rootView.findViewById(R.id.connections_alert_progressbar);
        swipeInstruction = (LinearLayout)rootView.findViewById(R.id.swipe_instruction);
        blackLineLayout = rootView.findViewById(R.id.blacklinelayout);
        swipeInstructionText = (TextView)rootView.findViewById(R.id.swipe_instruction_txt);
        swipeProgressBar = (ProgressBar)rootView.findViewById(R.id.swipe_instruction_progressBar);

        alertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Reading with a default of false means true is written whenever the key is absent
                // or false, so after any click upload_sms is stored as true. The same button
                // serves as Refresh, Enable SMS Analysis and login, and this step runs for all
                // three.
                if (!userPrefs.getBoolean("upload_sms", false)) {
                    SharedPreferences.Editor prefsEditor = userPrefs.edit();
                    prefsEditor.putBoolean("upload_sms", true);
                    prefsEditor.commit();
                }

                // Without a token, the signup screen opens with emailChange set. The refresh below
                // still runs and shows the not-logged-in alert again until a token is stored.
                if (!defaultPrefs.contains("token") || defaultPrefs.getString("token", "").equals("")) {

                    Intent intent = new Intent(getActivity(), RechargeSignupActivity.class);
                    intent.putExtra("emailChange", true);
                    startActivity(intent);

                }

                refreshConnections(getActivity().getApplicationContext());
            }

        });

        AppUtils.applyFont(alertText, context, false);
        AppUtils.applyFont(alertButton, context, false);
        AppUtils.applyFont(swipeInstructionText, context, false);
        try {
            // Clears first_connections_call once it is found set to true.
            if (defaultPrefs.getBoolean("first_connections_call", false)) {
                prefsEditor.putBoolean("first_connections_call", false);
                prefsEditor.commit();
            }
        } catch (Exception e) {
            Log.i("connections", "ConnectionsAsyncTask catch error: "+e.toString());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            try {
                connectionsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        // The intent is kept in activityIntent so that the load task can later remove the paid
        // extra from it.
        activityIntent = getActivity().getIntent();
        if (activityIntent != null) {
            // If the extra is present and non-empty it replaces numSubId, if present but empty the
            // previous value is kept, and if absent numSubId is reset to empty. For example, an
            // intent with num_sub_id "9876543210" makes the next finished load scroll to that row.
            if (activityIntent.hasExtra("num_sub_id")) {
                if (!activityIntent.getStringExtra("num_sub_id").equalsIgnoreCase(""))
                    numSubId =  activityIntent.getStringExtra("num_sub_id");
            } else {
                numSubId = "";
            }

            // The paid flag follows the same rule. Only a true extra sets it, a false extra leaves
            // it unchanged, and a missing extra clears it. The load task removes this extra after
            // acting on it, so a later resume clears the flag.
            if (activityIntent.hasExtra("gcm_num_sub_id_paid")) {
                if (activityIntent.getBooleanExtra("gcm_num_sub_id_paid", false))
                    paidFromNotification = true;
            } else {
                paidFromNotification = false;
            }
        }

        if (!defaultPrefs.contains("token") || defaultPrefs.getString("token", "").equals("")) {
            connectionsList.setVisibility(View.GONE);
            alertLayout.setVisibility(View.VISIBLE);
            swipeInstruction.setVisibility(View.GONE);
            blackLineLayout.setVisibility(View.GONE);
            userFailureImage.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(getString(R.string.connections_alert_text_not_logged));
            alertButton.setVisibility(View.VISIBLE);
        } else {
            // Unlike refreshConnections, this branch hides the alert button only when it starts a
            // load.
            userFailureImage.setVisibility(View.GONE);

            if (userPrefs.getBoolean("upload_sms", true)) {
                alertButton.setVisibility(View.GONE);
                loadTask = new ConnectionsTask(this);
                loadTask.execute();
            } else {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(getString(R.string.connections_alert_text_sms_off));
                alertButton.setText("Enable SMS Analysis");
                alertButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Resets the refresh text, the spinner and the global connectionsRefreshing flag; a task that
     * finishes after the fragment is no longer added skips its own reset of these.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        swipeInstructionText.setText("Swipe connections right for more options");
        swipeProgressBar.setVisibility(View.INVISIBLE);
        AppConfig.connectionsRefreshing = false;
    }

    /**
     * Loads connections off the UI thread and updates the fragment's views when done. As an inner
     * class it reads and writes the fragment's fields directly.
     */
    public class ConnectionsTask extends AsyncTask<Void, Void, Void> {

        ConnectionsFragment fragment = null;
        ArrayList<ConnectionDetails> loaded = null;

        /**
         * Runs on the thread that creates the task, which must be the UI thread because it changes
         * a view.
         */
        public ConnectionsTask(ConnectionsFragment frag) {
            fragment = frag;
            alertProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread before the background read. The text and the spinner are put back
         * at the end of onPostExecute or in onDestroyView.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeInstructionText.setText("Refreshing Connections ... ");
            swipeProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Reads a fresh list from the database, which is null on any database error. The shared
         * list is replaced on the UI thread in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                loaded = new DatabaseHelper(context).getConnections();
            } catch (Exception e) {
                Log.i("connections", "ConnectionsTask doInBackground catch error: "+e.toString());
                loaded = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            connections = loaded;

            try {
                if (ConnectionsFragment.this.isAdded()) {
                    alertProgressBar.setVisibility(View.GONE);

                        // A null list (load error) and an empty list both show the no-connections
                        // alert, with the button relabelled Refresh; its click reloads through
                        // refreshConnections.
                        if (connections == null || connections.size() == 0) {
                            connectionsList.setVisibility(View.GONE);
                            swipeInstruction.setVisibility(View.GONE);
                            blackLineLayout.setVisibility(View.GONE);
                            alertLayout.setVisibility(View.VISIBLE);
                            alertText.setVisibility(View.VISIBLE);
                            alertText.setText(getString(R.string.connections_alert_text_no_connections));
                            alertButton.setVisibility(View.VISIBLE);
                            alertButton.setText("Refresh");
                        } else {
                            // A new adapter is made for each load. It is given getActivity() as
                            // its context, which its dialogs use, while the toasts use the
                            // application context.
                            adapter = new ConnectionsAdapter(getActivity(), R.layout.connections_row, connections);

                            if (adapter != null) {
                                try {
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Log.i(TAG, "Error: " + e.toString());
                                }

                                try {
                                    connectionsList.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }

                            // Shows the list and the swipe hint and hides the alert, undoing any
                            // empty-state layout a previous load left.
                            alertLayout.setVisibility(View.GONE);
                            connectionsList.setVisibility(View.VISIBLE);
                            swipeInstruction.setVisibility(View.VISIBLE);
                            blackLineLayout.setVisibility(View.VISIBLE);

                            // After one second, once the rows are set, scrolls to each connection
                            // whose subscriber id matches numSubId, ignoring case. numSubId is not
                            // cleared, so every later load scrolls again while the intent still
                            // carries the extra.
                            if (!numSubId.equalsIgnoreCase("")) {
                                final Handler numIdHandler = new Handler();
                                numIdHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the connections field when the runnable runs, one
                                        // second later, so a load that replaces the list in
                                        // between changes what is searched.
                                        for (int i = 0; i < connections.size(); i++) {
                                            if (connections.get(i).subscriberId.equalsIgnoreCase(numSubId)) {
                                                connectionsList.smoothScrollToPosition(i);

                                                // The mark-paid step runs once, because the flag is
                                                // cleared and the extra removed first; a second
                                                // matching row and later loads only scroll. It
                                                // queues the server action, clears the hot bill in
                                                // memory and in the hot_bill column, then re-binds
                                                // so the row loses its paid option and hot-bill
                                                // styling.
                                                if (paidFromNotification) {
                                                    paidFromNotification = false;
                                                    if (activityIntent != null)
                                                        activityIntent.removeExtra("gcm_num_sub_id_paid");

                                                    postConnectionAction(connections.get(i).subscriberId, "mark_connection_as_paid");

                                                    connections.get(i).isHotBill = false;

                                                    DatabaseHelper conn = new DatabaseHelper(context);
                                                    conn.updateConnection(connections.get(i), "hot_bill");

                                                    if (adapter != null) {
                                                        try {
                                                            connectionsList.setAdapter(adapter);
                                                            adapter.notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    Toast.makeText(context, "Connection "+connections.get(i).subscriberId+": Marked as Paid", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }, 1000);
                            }

                        }
                        // Reached on both the empty and the filled path while the fragment is
                        // added, and ends the refresh indicator that onPreExecute started.
                        swipeInstructionText.setText("Swipe connections right for more options");
                        swipeProgressBar.setVisibility(View.INVISIBLE);
                        AppConfig.connectionsRefreshing = false;
                    }

            } catch (Exception e) {
                Log.i("connections", "ConnectionsFragment onPostExecute catch: "+e.toString());
            }
        }
    }

    /**
     * Binds ConnectionDetails rows. The count and the items come from the fragment's connections
     * field, so the list passed to super only sets up ArrayAdapter; changes to the field appear
     * after notifyDataSetChanged.
     */
    public class ConnectionsAdapter extends ArrayAdapter {

        /**
         * The context given at construction, which is the activity from onPostExecute, used for
         * the dialogs. It shadows the fragment's application context, which the code reaches as
         * ConnectionsFragment.this.context where needed.
         */
        Context context;

        public ConnectionsAdapter(Context cont, int textViewResourceId, ArrayList<ConnectionDetails> conns) {
            super(cont, textViewResourceId, conns);
            this.context = cont;
        }

        /**
         * Returns null when the list is empty, and otherwise the item at pos.
         */
        public ConnectionDetails getConnectionAt(int pos) {
            return connections.size() == 0 ? null : connections.get(pos);
        }

        @Override
        public Object getItem(int pos) {
            return getConnectionAt(pos);
        }

        @Override
        public int getCount() {
            // Zero when the shared list is null, so a failed load shows an empty list instead of
            // failing here.
            return connections != null ? connections.size() : 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            try {
                View thisView = null;
                final ConnectionDetails thisConnection = connections.get(position);


                // Inflate and look up views only for a new row. Recycled rows reuse the ViewHolder
                // stored as the tag. The click handlers below close this row's own swipe layout.
                if (convertView == null) {
                    thisView = getLayoutInflater(getArguments()).inflate(R.layout.connections_row, parent, false);

                    holder = new ViewHolder();

                    holder.bottomWrapper = (LinearLayout)thisView.findViewById(R.id.bottom_wrapper);
                    holder.deleteWrapper = (LinearLayout)thisView.findViewById(R.id.delete_wrapper);
                    holder.paidWrapper = (LinearLayout)thisView.findViewById(R.id.paid_wrapper);
                    holder.deleteItem = (ImageView)thisView.findViewById(R.id.delete_item);
                    holder.paidItem = (ImageView)thisView.findViewById(R.id.paid_item);
                    holder.deleteItemText = (TextView)thisView.findViewById(R.id.delete_item_text);
                    holder.paidItemText = (TextView)thisView.findViewById(R.id.paid_item_text);


                    holder.connectionCardLayout = (LinearLayout)thisView.findViewById(R.id.connection_card_layout);
                    holder.connectionCardInnerLayout = (LinearLayout)thisView.findViewById(R.id.connection_card_inner_layout);
                    holder.connectionRechargeHistoryLayout = (LinearLayout)thisView.findViewById(R.id.connection_recharge_history_layout);
                    holder.swipeLayout = (SwipeLayout)thisView.findViewById(R.id.daimajia_swipe);
                    holder.connectionType = (TextView)thisView.findViewById(R.id.connection_type);
                    holder.connectionName = (TextView)thisView.findViewById(R.id.connection_name);
                    holder.connectionOperator = (TextView)thisView.findViewById(R.id.connection_operator);
                    holder.connectionNumber = (TextView)thisView.findViewById(R.id.connection_number);
                    holder.connectionBalanceText = (TextView)thisView.findViewById(R.id.connection_balance_text);
                    holder.connectionBalance = (TextView)thisView.findViewById(R.id.connection_balance);
                    holder.connectionBalanceText2 = (TextView)thisView.findViewById(R.id.connection_balance_text_2);
                    holder.connectionBalance2 = (TextView)thisView.findViewById(R.id.connection_balance_2);
                    holder.rechargeRecentLabel = (TextView)thisView.findViewById(R.id.recharge_recent_label);
                    holder.rechargeAmount1 = (TextView)thisView.findViewById(R.id.recharge_amount_1);
                    holder.rechargeAmount2 = (TextView)thisView.findViewById(R.id.recharge_amount_2);
                    holder.rechargeAmount3 = (TextView)thisView.findViewById(R.id.recharge_amount_3);
                    holder.connectionImage = (ImageView)thisView.findViewById(R.id.connection_image);
                    holder.hotbillAlertImage = (ImageView)thisView.findViewById(R.id.connection_hotbill_alert);
                    holder.rechargeButton = (Button)thisView.findViewById(R.id.connection_recharge_btn);
                    holder.balanceSection = (RelativeLayout)thisView.findViewById(R.id.connection_balance_section);
                    holder.connectionSeparator = (ImageView)thisView.findViewById(R.id.connection_separator);

                    AppUtils.applyFont(holder.deleteItemText, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.paidItemText, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionType, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionName, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionOperator, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionNumber, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionBalanceText, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionBalance, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionBalanceText2, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.connectionBalance2, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.rechargeButton, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.rechargeRecentLabel, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.rechargeAmount1, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.rechargeAmount2, ConnectionsFragment.this.context, false);
                    AppUtils.applyFont(holder.rechargeAmount3, ConnectionsFragment.this.context, false);

                    thisView.setTag(holder);

                } else {
                    thisView = convertView;
                    holder = (ViewHolder) thisView.getTag();
                }
                // Copied into a final local because holder is a fragment field that the next
                // getView call overwrites; the delayed runnables below must act on this row's
                // layout.
                final SwipeLayout rowSwipeLayout = holder.swipeLayout;

                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                holder.swipeLayout.a(SwipeLayout.DragEdge.Left, thisView.findViewById(R.id.bottom_wrapper));
                holder.swipeLayout.setRightSwipeEnabled(false);
                holder.swipeLayout.setClickToClose(true);

                // The swipe listener is attached only to newly inflated rows, so a recycled row
                // keeps one listener instead of gaining another on each bind.
                if (convertView == null)
                holder.swipeLayout.a(new SwipeLayout.SwipeListener() {
                    @Override
                    public void d(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void a(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void c(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void b(SwipeLayout swipeLayout) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
                    }

                    @Override
                    public void onUpdate(SwipeLayout sw, int bleft, int btop) {
                    }
                });

                holder.swipeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                });


                // Click handlers are set on every bind and replace the previous ones, so each
                // captures the connection now shown in this row.
                holder.deleteWrapper.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        // The swipe layout call runs one second after the tap, while the
                        // confirmation dialog opens at once.
                        final Handler topUpDelayHandler = new Handler();
                        topUpDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rowSwipeLayout.i();
                            }
                        }, 1000);
                        deleteConnection(thisConnection);
                    }
                });

                // This option is visible only on hot-bill rows and opens the mark-as-paid
                // confirmation.
                holder.paidWrapper.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        final Handler topUpDelayHandler = new Handler();
                        topUpDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rowSwipeLayout.i();
                            }
                        }, 1000);
                        paidConnection(thisConnection);
                    }
                });

                String connectionNumber = "";
                if (thisConnection.serviceType.equalsIgnoreCase("mobile")) {
                    // Mobile numbers are shown split after the fifth character, e.g. "9876543210"
                    // becomes "98765 43210". An id shorter than five characters is shown unsplit.
                    connectionNumber = thisConnection.subscriberId.length() >= 5 ? thisConnection.subscriberId.substring(0, 5)+" "+thisConnection.subscriberId.substring(5) : thisConnection.subscriberId;
                } else {
                    connectionNumber = thisConnection.subscriberId;
                }

                holder.connectionNumber.setText(connectionNumber);
                holder.connectionType.setText(thisConnection.serviceType);

                int balance;

                // The label and amount are chosen in order: a positive lastBalance wins, and
                // otherwise lastAmount is labelled as a recharge or a bill by prepaid status. For
                // example, lastBalance 0, prepaid and lastAmount 199 show Last Recharge Amount
                // ₹199.
                if (thisConnection.lastBalance > 0) {
                    balance = thisConnection.lastBalance;
                    holder.connectionBalanceText.setText("Last Updated Balance");
                } else if (thisConnection.isPrepaid) {
                    balance = thisConnection.lastAmount;
                    holder.connectionBalanceText.setText("Last Recharge Amount");
                } else {
                    balance = thisConnection.lastAmount;
                    holder.connectionBalanceText.setText("Last Bill Amount");
                }
                holder.connectionBalance.setText("\u20B9"+balance);

                // Hot-bill rows show the paid option and the alert icon and use the bordered card
                // background.
                if (thisConnection.isHotBill) {
                    holder.paidWrapper.setVisibility(View.VISIBLE);
                    holder.hotbillAlertImage.setVisibility(View.VISIBLE);
                    holder.connectionCardLayout.setBackgroundResource(R.drawable.custom_hotlist_border);

                    // When an amount is due, the due amount and date replace the primary label and
                    // amount. For DTH, and for a prepaid mobile that is not one of the user's two
                    // stored numbers and shows Last Updated Balance, the old label and amount are
                    // first copied to the second pair, so that copy must come before the
                    // overwrite.
                    if (thisConnection.dueAmount > 0) {

                        String billDue;
                        // For example, a DTH row with lastBalance 150 and dueAmount 300 shows Last
                        // Updated Balance ₹150 in the second pair, and Recharge Amount Due with
                        // the date and ₹300 in the first.
                        if (thisConnection.serviceType.equalsIgnoreCase("dth")) {
                            holder.connectionBalanceText2.setVisibility(View.VISIBLE);
                            holder.connectionBalance2.setVisibility(View.VISIBLE);
                            holder.connectionBalanceText2.setText(holder.connectionBalanceText.getText());
                            holder.connectionBalance2.setText(holder.connectionBalance.getText());
                            billDue = "Recharge Amount Due";
                        }else if (thisConnection.serviceType.equalsIgnoreCase("mobile") && thisConnection.isPrepaid
                                && !thisConnection.subscriberId.equalsIgnoreCase(defaultPrefs.getString("mobile_number", "")) && !thisConnection.subscriberId.equalsIgnoreCase(defaultPrefs.getString("mobile_number_2", ""))
                                && holder.connectionBalanceText.getText().toString().equalsIgnoreCase("Last Updated Balance")) {
                            holder.connectionBalanceText2.setVisibility(View.VISIBLE);
                            holder.connectionBalance2.setVisibility(View.VISIBLE);
                            holder.connectionBalanceText2.setText(holder.connectionBalanceText.getText());
                            holder.connectionBalance2.setText(holder.connectionBalance.getText());
                            billDue = "Plan Expires ";
                        } else {
                            holder.connectionBalanceText2.setVisibility(View.GONE);
                            holder.connectionBalance2.setVisibility(View.GONE);
                            billDue = "Bill Due";
                        }
                        // balance now carries the due amount, which the pay button text below also
                        // uses.
                        balance = thisConnection.dueAmount;
                        String dueDate = AppUtils.formatDate(thisConnection.dueDate);
                        holder.connectionBalanceText.setText(billDue+"\n"+dueDate);
                        holder.connectionBalance.setText("\u20B9"+balance);
                    } else {
                        holder.connectionBalanceText2.setVisibility(View.GONE);
                        holder.connectionBalance2.setVisibility(View.GONE);
                    }
                } else {
                    // For postpaid rows without a hot bill, balance is zeroed only for the button
                    // text, so the button reads PAY with no amount while the label keeps the last
                    // bill amount set above.
                    if (!thisConnection.isPrepaid)
                        balance = 0;
                    holder.hotbillAlertImage.setVisibility(View.GONE);
                    // Both card layouts are reset to white here because a recycled row may still
                    // carry the hot-bill border.
                    holder.connectionCardLayout.setBackgroundColor(ConnectionsFragment.this.context.getResources().getColor(R.color.planhound_white));
                    holder.connectionCardInnerLayout.setBackgroundColor(ConnectionsFragment.this.context.getResources().getColor(R.color.planhound_white));
                    holder.paidWrapper.setVisibility(View.GONE);
                    holder.connectionBalanceText2.setVisibility(View.GONE);
                    holder.connectionBalance2.setVisibility(View.GONE);

                }


                // Landline rows use INVISIBLE, not GONE, so the button keeps its space in the row.
                // For postpaid rows a nonzero balance is shown on the button; a hot bill with
                // dueAmount 300 reads PAY ₹300.
                if (thisConnection.serviceType.equalsIgnoreCase("landline")) {
                    holder.rechargeButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.rechargeButton.setVisibility(View.VISIBLE);
                    if (thisConnection.isPrepaid) {
                        holder.rechargeButton.setText("RECHARGE");
                    } else {
                        String buttonText = (balance != 0 ? "PAY"+" \u20B9"+balance : "PAY");
                        holder.rechargeButton.setText(buttonText);
                    }
                }

                // Opens the recharge screen with no chosen amount, so openRecharge works out the
                // amount from the connection.
                holder.rechargeButton.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view){
                        openRecharge(thisConnection, "");
                    }
                });

                if (thisConnection.isPrepaid) {
                }

                // Picks the operator logo by operatorId, and ids without a case fall back to a
                // bundled icon.
                switch (thisConnection.operatorId) {
                    case "1":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator1Logo).into(holder.connectionImage);
                        break;
                    case "2":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator2Logo).into(holder.connectionImage);
                        break;
                    case "3":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator3Logo).into(holder.connectionImage);
                        break;
                    case "4":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator4Logo).into(holder.connectionImage);
                        break;
                    case "5":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator5Logo).into(holder.connectionImage);
                        break;
                    case "6":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator6Logo).into(holder.connectionImage);
                        break;
                    case "7":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator7Logo).into(holder.connectionImage);
                        break;
                    case "10":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator10Logo).into(holder.connectionImage);
                        break;
                    case "12":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator12Logo).into(holder.connectionImage);
                        break;
                    case "13":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator12Logo).into(holder.connectionImage);
                        break;
                    case "14":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator14Logo).into(holder.connectionImage);
                        break;
                    case "15":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator15Logo).into(holder.connectionImage);
                        break;
                    case "17":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator3Logo).into(holder.connectionImage);
                        break;
                    case "28":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator28Logo).into(holder.connectionImage);
                        break;
                    case "21":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator21Logo).into(holder.connectionImage);
                        break;
                    case "22":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator22Logo).into(holder.connectionImage);
                        break;
                    case "23":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator23Logo).into(holder.connectionImage);
                        break;
                    case "24":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator24Logo).into(holder.connectionImage);
                        break;
                    case "25":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator25Logo).into(holder.connectionImage);
                        break;
                    case "26":
                        com.squareup.picasso.Picasso.with(ConnectionsFragment.this.context).load(AppConfig.operator26Logo).into(holder.connectionImage);
                        break;
                    default:
                        holder.connectionImage.setImageResource(R.drawable.data_usage_card_icon);
                }
                // A non-empty contact name shows the name with a smaller orange number, and
                // without one the number is larger and grey. Both branches set size and colour
                // because rows are recycled.
                if (!thisConnection.contactName.equalsIgnoreCase("")) {
                    holder.connectionName.setVisibility(View.VISIBLE);
                    holder.connectionName.setText(thisConnection.contactName);
                    holder.connectionNumber.setText(connectionNumber);
                    holder.connectionNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    holder.connectionNumber.setTextColor(ConnectionsFragment.this.context.getResources().getColor(R.color.planhound_dark_orange));
                    // When contact image bytes are stored, the decoded bitmap is set on the same
                    // image view the operator switch above just loaded into.
                    if (thisConnection.contactImage != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(thisConnection.contactImage, 0, thisConnection.contactImage.length);
                        holder.connectionImage.setImageBitmap(bmp);
                    }
                } else {
                    holder.connectionName.setVisibility(View.GONE);

                    holder.connectionNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                    holder.connectionNumber.setTextColor(ConnectionsFragment.this.context.getResources().getColor(R.color.usage_card_grey_color));
                }

                // Landline rows and rows without history hide the history layout and clear all
                // three amounts.
                if (thisConnection.rechargeHistory != null && !thisConnection.serviceType.equalsIgnoreCase("landline")) {
                    String rechargeAmounts[] = new String[5];

                    holder.connectionRechargeHistoryLayout.setVisibility(View.VISIBLE);

                    // rechargeAmounts holds five slots, filled from the first five entries. Only the
                    // first three slots are ever shown.
                    for (int i = 0; i < thisConnection.rechargeHistory.size() && i < rechargeAmounts.length; i++) {
                        if (thisConnection.rechargeHistory.get(i).amount != null) {
                            rechargeAmounts[i] = AppUtils.formatAmount(thisConnection.rechargeHistory.get(i).amount);
                        }
                    }

                    // A slot left null, either past the end of the history or for a null amount,
                    // makes its view INVISIBLE so that the other amounts keep their positions.
                    if (rechargeAmounts[0] != null) {
                        holder.rechargeAmount1.setVisibility(View.VISIBLE);
                        holder.rechargeAmount1.setText("\u20B9" + rechargeAmounts[0]);
                    } else {
                        holder.rechargeAmount1.setVisibility(View.INVISIBLE);
                    }
                    if (rechargeAmounts[1] != null) {
                        holder.rechargeAmount2.setVisibility(View.VISIBLE);
                        holder.rechargeAmount2.setText("\u20B9" + rechargeAmounts[1]);
                    } else {
                        holder.rechargeAmount2.setVisibility(View.INVISIBLE);
                    }
                    if (rechargeAmounts[2] != null) {
                        holder.rechargeAmount3.setVisibility(View.VISIBLE);
                        holder.rechargeAmount3.setText("\u20B9" + rechargeAmounts[2]);
                    } else {
                        holder.rechargeAmount3.setVisibility(View.INVISIBLE);
                    }

                } else {
                    holder.rechargeAmount1.setText("");
                    holder.rechargeAmount1.setVisibility(View.INVISIBLE);
                    holder.rechargeAmount2.setText("");
                    holder.rechargeAmount2.setVisibility(View.INVISIBLE);
                    holder.rechargeAmount3.setText("");
                    holder.rechargeAmount3.setVisibility(View.INVISIBLE);
                    holder.connectionRechargeHistoryLayout.setVisibility(View.GONE);
                }

                // Tapping a past amount opens the recharge screen with that amount, read from the
                // history at tap time and formatted as for display.
                holder.rechargeAmount1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openRecharge(thisConnection, AppUtils.formatAmount(thisConnection.rechargeHistory.get(0).amount));
                    }
                });
                holder.rechargeAmount2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openRecharge(thisConnection, AppUtils.formatAmount(thisConnection.rechargeHistory.get(1).amount));
                    }
                });
                holder.rechargeAmount3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        openRecharge(thisConnection, AppUtils.formatAmount(thisConnection.rechargeHistory.get(2).amount));
                    }
                });

                // When the due amount, last balance and last amount are all zero, the balance area
                // is hidden and the button text falls back to RECHARGE or PAY BILL, overriding the
                // text chosen above.
                if (thisConnection.dueAmount == 0 && thisConnection.lastBalance == 0 && thisConnection.lastAmount == 0) {
                    holder.connectionBalance.setVisibility(View.INVISIBLE);
                    holder.connectionBalanceText.setVisibility(View.INVISIBLE);
                    holder.connectionSeparator.setVisibility(View.GONE);
                    if (thisConnection.isPrepaid)
                        holder.rechargeButton.setText("RECHARGE");
                    else
                        holder.rechargeButton.setText("PAY BILL");
                } else {
                    holder.connectionBalance.setVisibility(View.VISIBLE);
                    holder.connectionBalanceText.setVisibility(View.VISIBLE);
                    holder.connectionSeparator.setVisibility(View.VISIBLE);
                }

                return thisView;
            } catch (Exception e) {
                return convertView;
            }
        }

        /**
         * Asks for confirmation in a dialog built on the adapter's activity context. On Yes it
         * deletes the row from the database by subscriber id and from the shared list, queues
         * hide_connection when a token is stored, and refreshes the list; No only dismisses.
         * Errors while building or showing the dialog are logged.
         */
        void deleteConnection(final ConnectionDetails connectionItem) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set title
                alertDialogBuilder.setTitle("Delete Connection: Are you sure?");

                // set dialog message
                alertDialogBuilder
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                DatabaseHelper dbH = new DatabaseHelper(context);
                                dbH.deleteConnection(connectionItem.subscriberId);

                                // Removed from the same list the adapter counts, so the
                                // notifyDataSetChanged below drops the row.
                                connections.remove(connectionItem);

                                postConnectionAction(connectionItem.subscriberId, "hide_connection");

                                notifyDataSetChanged();

                                Toast.makeText(ConnectionsFragment.this.context, "Connection "+connectionItem.subscriberId+": Deleted", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } catch (Exception e) {
                Log.i("swipelayout", "deleteConnection error: "+e.toString());
            }

        }

        /**
         * Uses the same confirmation flow to mark a hot bill paid. On Yes it clears the
         * connection's hot-bill flag in memory and in the hot_bill column and queues
         * mark_connection_as_paid when a token is stored. The rebind then shows the row in its
         * non-hot form.
         */
        void paidConnection(final ConnectionDetails connectionItem) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set title
                alertDialogBuilder.setTitle("Mart as Paid: Are you sure?");

                // set dialog message
                alertDialogBuilder
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                connectionItem.isHotBill = false;

                                DatabaseHelper dbH = new DatabaseHelper(context);
                                dbH.updateConnection(connectionItem, "hot_bill");

                                postConnectionAction(connectionItem.subscriberId, "mark_connection_as_paid");

                                notifyDataSetChanged();

                                Toast.makeText(ConnectionsFragment.this.context, "Connection "+connectionItem.subscriberId+": Marked as Paid", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            } catch (Exception e) {
                Log.i("swipelayout", "paidConnection error: "+e.toString());
            }

        }

        /**
         * Builds a UserNumber and opens CheckCallLogActivity, told to switch to the recharge
         * screen. The id is the account id only for postpaid operator 6 and the subscriber id
         * otherwise. The amount is payBalance when that is non-empty, else the due amount of a hot
         * bill with something due, then a positive last balance, then the last amount.
         */
        void openRecharge(ConnectionDetails connItem, String payBalance) {

            String sub_id = (connItem.operatorId.equalsIgnoreCase("6") && !connItem.isPrepaid ? connItem.accountId : connItem.subscriberId);
            String service = connItem.serviceType;
            String circle = connItem.circle;
            String op = connItem.operatorId;
            String isPrepaid = (connItem.isPrepaid ? "true" : "false");
            // For example, a hot bill with dueAmount 450 gives 450, while a non-hot row with
            // lastBalance 0 and lastAmount 299 gives 299.
            int outstandingAmount = (connItem.isHotBill && connItem.dueAmount > 0 ? connItem.dueAmount : (connItem.lastBalance > 0 ? connItem.lastBalance : connItem.lastAmount));
            // An empty payBalance means the caller chose no amount, as with the recharge button.
            String rechargeAmount = (!payBalance.equalsIgnoreCase("") ? payBalance : Integer.toString(outstandingAmount));

            UserNumber uNumber = new UserNumber(service, sub_id, op, "", rechargeAmount, circle, isPrepaid);

            Intent intent = new Intent(ConnectionsFragment.this.context, CheckCallLogActivity.class);
            intent.putExtra("switch-to", "recharge-screen");
            intent.putExtra("number", uNumber);
            intent.putExtra("contains_number", true);
            startActivity(intent);

        }

    }

    /**
     * Views of one row, looked up once at inflation and kept as the row's tag so that recycled
     * rows skip findViewById.
     */
    public class ViewHolder {
        SwipeLayout swipeLayout;
        LinearLayout bottomWrapper;
        LinearLayout deleteWrapper;
        LinearLayout paidWrapper;
        TextView deleteItemText;
        ImageView deleteItem;
        TextView paidItemText;
        ImageView paidItem;
        LinearLayout connectionCardLayout;
        LinearLayout connectionCardInnerLayout;
        LinearLayout connectionRechargeHistoryLayout;
        TextView connectionType;
        TextView connectionName;
        TextView connectionOperator;
        TextView connectionNumber;
        TextView connectionBalanceText;
        TextView connectionBalance;
        TextView connectionBalanceText2;
        TextView connectionBalance2;
        TextView rechargeRecentLabel;
        TextView rechargeAmount1;
        TextView rechargeAmount2;
        TextView rechargeAmount3;
        ImageView connectionImage;
        ImageView hotbillAlertImage;
        Button rechargeButton;
        RelativeLayout balanceSection;
        ImageView connectionSeparator;
    }

}
