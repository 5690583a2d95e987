/*
 * Handles incoming FCM data messages, acting only on those that carry a "komparify" or "ireff"
 * key. For each one it creates the notification channel on Android O and later, fills in the
 * title, text and optional big text or big picture, and picks what a tap opens from the "action"
 * value. It then posts the notification and stores the message in MessageInbox. MessageInbox's
 * static userEmail and inbox are reset from default preferences on every message before they are
 * used.
 */
package com.lorlarel.planhound.remote;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.pelviria.rechargesdk.recharge.StatusActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.CheckCallLogActivity;
import com.lorlarel.planhound.R;
import com.lorlarel.planhound.messages.MessageInbox;
import com.lorlarel.planhound.recharge.UserNumber;

import java.util.Calendar;

public class MyFcmListenerService extends FirebaseMessagingService {

    private SharedPreferences prefs;

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel id passed to the builder below. Creating a channel
            // whose id already exists does not add a duplicate, so running this on every message
            // is harmless.
            NotificationChannel mChannel = new NotificationChannel("komparify_fcm_channel", "komparify_fcm_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("All messages.");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        createChannel();

        prefs = PreferenceManager.getDefaultSharedPreferences(MyFcmListenerService.this);

        // userEmail is set before the inbox is created and later becomes the recipient of the
        // stored row.
        MessageInbox.userEmail = prefs.getString("email", "");
        MessageInbox.inbox = new MessageInbox(MyFcmListenerService.this);

        // Messages without a data payload fall through and nothing is shown or stored.
        if (remoteMessage.getData().size() > 0) {
            String komparify = remoteMessage.getData().get("komparify");
            String ireff = remoteMessage.getData().get("ireff");

            // Only the presence of either key counts; its value is never read.
            if (komparify != null || ireff != null) {

                String sender = remoteMessage.getFrom();
                String recipient = MessageInbox.userEmail;

                String title = remoteMessage.getData().get("title");
                String message = remoteMessage.getData().get("text");
                String testmessage = remoteMessage.getData().get("message");
                String bigText = remoteMessage.getData().get("bigText");
                String imageUrl = remoteMessage.getData().get("largeIcon");
                String bigPictureUrl = remoteMessage.getData().get("bigPicture");
                String actionText = remoteMessage.getData().containsKey("action") ? remoteMessage.getData().get("action") : "";
                // actionText keeps the raw "action" value ("" without one) for the keyword checks
                // below. action is the resolved URL, used for links and storage.
                String action = AppUtils.resolveActionUrl(remoteMessage.getData().get("action"), MyFcmListenerService.this);
                // Milliseconds since the epoch as text, stored as the inbox row's creation time.
                String created = String.valueOf(Calendar.getInstance().getTimeInMillis());

                // "text" takes priority, and "message" is used only when "text" is empty; for
                // example, a payload with only message = "Hi" shows "Hi".
                if (AppUtils.isNotEmpty(message) == false && AppUtils.isNotEmpty(testmessage)) {
                    message = testmessage;
                }

                // The app logo is decoded here and used as the large icon.
                Bitmap smallIconBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.planhound_logo_2013);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyFcmListenerService.this);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFcmListenerService.this, "komparify_fcm_channel");
                builder.setSmallIcon(R.drawable.ic_recommendations_small_icon);
                builder.setLargeIcon(smallIconBitmap);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setTicker(title);
                builder.setAutoCancel(true);

                // Only one style is kept: when both bigText and bigPicture are present, the
                // picture style set below replaces this text style.
                if (AppUtils.isNotEmpty(bigText)) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setBigContentTitle(title);
                    bigTextStyle.bigText(bigText);
                    builder.setStyle(bigTextStyle);
                }

                if (AppUtils.isNotEmpty(bigPictureUrl)) {
                    Bitmap bitmap = null;
                    try {
                        // Picasso's get() loads synchronously on this service's worker thread. If
                        // the load fails, bitmap stays null and the picture style is still
                        // applied.
                        bitmap = Picasso.with(MyFcmListenerService.this).load(bigPictureUrl).get();

                    } catch (Exception e) {
                    }

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(message);
                    bigPictureStyle.bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle);
                }

                Intent openIntent;
                // A resolved action containing "http" or "www" opens in a view intent. Otherwise
                // the raw actionText is checked in lower case, in this order: recharge,
                // order-reminder, status-reminder, then the fallback. Because of that order, a
                // value such as "recharge-order-reminder" takes the plain recharge branch.
                if (AppUtils.isNotEmpty(action) && (action.contains("http") || action.contains("www"))) {
                    openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                    // Every branch uses request code 0 with FLAG_UPDATE_CURRENT, so a newer
                    // notification's extras replace those of the pending intent already issued.
                    builder.setContentIntent(PendingIntent.getActivity(MyFcmListenerService.this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else if (actionText.toLowerCase().contains("recharge")) {
                    openIntent = new Intent(MyFcmListenerService.this, CheckCallLogActivity.class);
                    openIntent.putExtra("switch-to", "recharge-screen");
                    builder.setContentIntent(PendingIntent.getActivity(MyFcmListenerService.this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else if (actionText.toLowerCase().contains("order-reminder")) {
                    String type = remoteMessage.getData().get("type");
                    String number = remoteMessage.getData().get("number");
                    // String.valueOf turns a missing operator or recharge_value into the text
                    // "null", while type, number and operatorname stay null.
                    String operator = String.valueOf(remoteMessage.getData().get("operator"));
                    String operatorname = remoteMessage.getData().get("operatorname");
                    String rechargevalue = String.valueOf(remoteMessage.getData().get("recharge_value"));
                    UserNumber userNumber = new UserNumber(type, number, operator, operatorname, rechargevalue);
                    openIntent = new Intent(MyFcmListenerService.this, CheckCallLogActivity.class);
                    openIntent.putExtra("switch-to", "recharge-screen");
                    openIntent.putExtra("number", userNumber);
                    openIntent.putExtra("contains_number", true);
                    builder.setContentIntent(PendingIntent.getActivity(MyFcmListenerService.this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else if (actionText.toLowerCase().contains("status-reminder")) {
                    openIntent = new Intent(MyFcmListenerService.this, StatusActivity.class);
                    openIntent.putExtra("status-reminder", true);
                    // The extra is set before message is rewritten below, so the status screen
                    // gets the message as it was before the split.
                    openIntent.putExtra("message", message);
                    // The inbox row keeps the reminder's full text as its action, for the status
                    // screen it opens.
                    action = testmessage;
                    try {
                        // Expects colon-separated text with at least three parts: "a:b:c" gives
                        // "c". Fewer parts or a null testmessage throws, which is logged, and
                        // message is left as it was. The notification text is already set, so only
                        // the inbox row sees the new value.
                        String[] mesgPart = testmessage.split(":");
                        message = mesgPart[2];
                    } catch (Exception ex) {
                        Log.i("MyFcmListenerService", "Exception: " + ex.toString());
                    }
                    builder.setContentIntent(PendingIntent.getActivity(MyFcmListenerService.this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    openIntent = new Intent(MyFcmListenerService.this, CheckCallLogActivity.class);
                    openIntent.putExtra("switch-to", "recharge-screen");
                    builder.setContentIntent(PendingIntent.getActivity(MyFcmListenerService.this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }

                // The fixed id 0 makes each new notification replace the one shown before.
                notificationManager.notify(0, builder.build());

                // The row stores both the resolved action and the raw actionText.
                if (MessageInbox.inbox != null) {
                    MessageInbox.inbox.addMessage(sender, recipient, title, message,
                            imageUrl, bigPictureUrl, action, actionText, created, 0, 1);
                }
            }
        }
    }
}
