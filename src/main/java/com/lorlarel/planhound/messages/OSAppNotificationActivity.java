/*
 * Shows the user's stored notifications as a list of rows with title, message, date, time and an
 * optional picture, and opens a web page or an app screen when a row is tapped. onCreate sets up
 * the action bar, resets a saved flag and looks up the views. onResume then starts
 * LoadNotificationsTask, which fills the shared notifications field off the UI thread and, back on
 * the UI thread, binds a NotificationAdapter or shows the info text. The adapter reads rows from
 * the list it was given and picks each row's tap target from its URL or type.
 */
package com.lorlarel.planhound.messages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelviria.rechargesdk.recharge.StatusActivity;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OSAppNotificationActivity extends AppCompatActivity {
    private WebView webView;
    private Context context;
    private ListView listView;
    private TextView infoText;
    private Intent intent;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private String connectionType;
    private Bundle extras;
    private InputMethodManager inputMethodManager;

    /**
     * Written on the background thread and read on the UI thread. It stays null until a load
     * succeeds, and a failed load leaves the previous list in place.
     */
    private ArrayList<NotificationItem> notifications;
    private NotificationAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_layout);
        AppUtils.setupActivity(OSAppNotificationActivity.this, false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0.0F);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_actionbar_bg));
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        AppUtils.setupActionBar(getSupportActionBar(), OSAppNotificationActivity.this, true, "Notification Center");

        // Initializing the InputMethodMangager
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // LoadNotificationsTask reads the saved "email" from these preferences, so they must be
        // set here before onResume runs.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        context = OSAppNotificationActivity.this;
        extras = getIntent().getExtras();
        intent = getIntent();
        connectionType = AppUtils.getConnectionType(getApplicationContext());

        // Written false every time this screen is created, before any view is looked up.
        AppUtils.savePreference(preferences, "os_notification_flag", false); //Set flag

        webView = (WebView) findViewById(R.id.osan_web_view);
        infoText = (TextView) findViewById(R.id.osan_layout_info);
        progressBar = (ProgressBar) findViewById(R.id.osan_progress_bar);
        listView = (ListView) findViewById(R.id.osan_list_view);

        //Update text style
        infoText.setTypeface(AppUtils.getTypeface(this));
    }

    /**
     * Refresh and share stay in the inflated menu but are hidden, so only chat can be chosen among
     * the three.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present

        getMenuInflater().inflate(R.menu.main_menu, menu);

        MenuItem chatMenu = menu.findItem(R.id.main_chat);
        MenuItem refreshMenu = menu.findItem(R.id.main_refresh);
        MenuItem shareMenu = menu.findItem(R.id.main_share);

        //Show the chat menu item
        chatMenu.setVisible(true);

        //Hide menu items
        refreshMenu.setVisible(false);
        shareMenu.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        boolean handled = true;

        // Share and refresh are consumed with no action; ids not listed here go to the superclass,
        // and its result is returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.main_chat:
                try {
                    // The send intent is wrapped in a chooser so the user picks the app; any
                    // exception is only logged and the screen stays as it was.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                    startActivity(Intent.createChooser(intent, "Contact vendor.example"));
                } catch (Exception e) {
                    Log.i("OSANActivity", "main_chat Error: " + e.toString());
                }
                break;
            case R.id.main_share:
                break;
            case R.id.main_refresh:
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // Runs a fresh load every time the activity comes to the foreground, including right after
        // onCreate. Each call makes a new task and nothing cancels an earlier one.
        super.onResume();
        try {
            new LoadNotificationsTask().execute();
        } catch (Exception e) {
            Log.i("OSANActivity", "onResume Error: " + e.toString());
        }
    }

    /**
     * AsyncTask runs onPreExecute, then doInBackground on a worker thread, then onPostExecute on
     * the UI thread. That order makes email set before the background step uses it.
     */
    public class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {
        String email;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            email = preferences.getString("email", "");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //Load the user's notifications
                MessageInbox.inbox = new MessageInbox(context);
                // MessageInbox.inbox was just replaced with a new instance for the whole program.
                // If that or the load throws, the error is only logged and notifications keeps its
                // earlier value.
                notifications = MessageInbox.inbox.loadNotifications(email);
            } catch (Exception e) {
                Log.i("OSANActivity", "doInBackground Error: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress bar is hidden before the result check, so it goes away even when
            // nothing was loaded.
            progressBar.setVisibility(View.GONE);
            try {
                // A null or empty list shows the info text instead. A fresh adapter is built on
                // every successful load rather than updating the old one.
                if (notifications != null && notifications.size() > 0) {
                    adapter = new NotificationAdapter(context, R.layout.notifications_list_item, notifications);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.INVISIBLE);
                } else {
                    infoText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.i("OSANActivity", "onPostExecute Error: " + e.toString());
            }
        }
    }


    public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
        public NotificationAdapter(Context context, int resource, ArrayList<NotificationItem> notifications) {
            super(context, resource, notifications);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            // contentView is non-null when ListView hands back a recycled row. Every view below
            // must therefore be set for each item rather than assumed blank.
            if (contentView == null) {
                LayoutInflater inflater = getLayoutInflater();
                contentView = inflater.inflate(R.layout.notifications_list_item, parent, false);
            }

            // This reads the adapter's own list, so a reload that replaces the activity's
            // notifications field does not move the rows already shown.
            NotificationItem notificationItem = getItem(position);

            if (notificationItem != null) {
                final String title = notificationItem.getTitle();
                final String message = notificationItem.getMessage();
                final String timestamp = notificationItem.getTimestamp();
                final String bigPicture = notificationItem.getBigPicture();
                final String type = notificationItem.getType();
                final String url = notificationItem.getUrl();

                TextView titleText = (TextView) contentView.findViewById(R.id.osan_title);
                TextView messageText = (TextView) contentView.findViewById(R.id.osan_message);
                TextView dateText = (TextView) contentView.findViewById(R.id.osan_date);
                TextView timestampText = (TextView) contentView.findViewById(R.id.osan_timestamp);
                ImageView largeIcon = (ImageView) contentView.findViewById(R.id.osan_large_icon);
                ImageView bigPictureImage = (ImageView) contentView.findViewById(R.id.osan_big_picture);

                //Update text font
                AppUtils.applyFont(titleText, context, true);
                AppUtils.applyFont(messageText, context, false);
                dateText.setTypeface(AppUtils.getTypeface(context), Typeface.ITALIC);
                timestampText.setTypeface(AppUtils.getTypeface(context), Typeface.ITALIC);

                // Both formats use the device's default locale and time zone. For example, 13:05
                // local time is shown as "01:05 PM".
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
                Calendar timestampObj = Calendar.getInstance();
                // timestamp must be a decimal count of milliseconds since the epoch; for anything
                // else parseLong throws NumberFormatException.
                timestampObj.setTimeInMillis(Long.parseLong(timestamp));
                String date = sdfDate.format(timestampObj.getTime());
                String time = sdfTime.format(timestampObj.getTime());

                //Update text
                titleText.setText(title);
                messageText.setText(message);
                timestampText.setText(time);
                dateText.setText(date);

                //Load notification image (big-picture)
                if (AppUtils.isNotEmpty(bigPicture)) {
                    Picasso.with(context)
                            .load(notificationItem.getBigPicture())
                            .into(bigPictureImage);

                    //Show the notification image
                    bigPictureImage.setVisibility(View.VISIBLE);
                } else {
                    bigPictureImage.setVisibility(View.GONE);
                }

                //Handle click event
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url wins over type when it is non-empty and contains "http" or
                        // "www", and it is passed through AppUtils.resolveActionUrl first. A non-empty
                        // url with neither string falls through to the type rules.
                        if (AppUtils.isNotEmpty(url) && (url.contains("http") || url.contains("www"))) {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.resolveActionUrl(url, context)));
                            startActivity(webIntent);
                        } else if (type != null) {
                            Intent intent;
                            // Type tests are case-insensitive substring matches taken in order.
                            // "Order-Reminder" therefore matches the second branch, and a type
                            // containing both "recharge" and "status-reminder" goes to the
                            // recharge screen. Only "status-reminder" opens StatusActivity; every
                            // other type, and a null type, opens CheckCallLogActivity with
                            // "switch-to" set to "recharge-screen".
                            if (type.toLowerCase().contains("recharge")) {
                                intent = new Intent(context, CheckCallLogActivity.class);
                                intent.putExtra("switch-to", "recharge-screen");
                            } else if (type.toLowerCase().contains("order-reminder")) {
                                intent = new Intent(context, CheckCallLogActivity.class);
                                intent.putExtra("switch-to", "recharge-screen");
                            } else if (type.toLowerCase().contains("status-reminder")) {
                                intent = new Intent(context, StatusActivity.class);
                                intent.putExtra("status-reminder", true);
                                intent.putExtra("message", url); // the reminder's full text, kept as its action
                            } else {
                                intent = new Intent(context, CheckCallLogActivity.class);
                                intent.putExtra("switch-to", "recharge-screen");
                            }
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(context, CheckCallLogActivity.class)
                                    .putExtra("switch-to", "recharge-screen"));
                        }
                    }
                });
            }

            return contentView;
        }
    }
}
