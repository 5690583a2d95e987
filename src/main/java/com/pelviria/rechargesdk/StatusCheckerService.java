/*
 * Polls the server for the status of each recharge order stored in the local "OrderDB" database
 * and posts a notification with the result. Each start loads the pending orders and, if the
 * network is up, starts one background poll per order. Each poll's result is handled on the main
 * thread, where it either raises the order's retry count or records the new status and calls
 * completeOrder, and then notifies. A shared counter stops the service once every poll of that
 * start has reported back, and START_NOT_STICKY keeps the system from restarting it on its own.
 */
package com.pelviria.rechargesdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelviria.rechargesdk.connector.RechargeStatusPoller;
import com.pelviria.rechargesdk.recharge.StatusActivity;
import com.pelviria.rechargesdk.recharge.RechargeStatus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class StatusCheckerService extends Service {
    ArrayList<RechargeStatus> pendingOrders = new ArrayList<>();
    private SQLiteDatabase database;
    private OrderDatabase orderStore;
    private NotificationManager notificationManager;

    /**
     * Maps a status string to an icon, ignoring case. "failure" and "success" get their own
     * drawables, and every other value, including an empty one, gets the incomplete icon. A null
     * status throws NullPointerException.
     */
    public int statusToResource(String status) {
        int resource;
        if (status.equalsIgnoreCase("Failure")) {
            resource = AppResources.DrawableResources.failure;
        } else if (status.equalsIgnoreCase("success")){
            resource = AppResources.DrawableResources.success;
        } else {
            resource = AppResources.DrawableResources.incomplete;
        }
        return resource;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // The database is opened only to load orders and is closed at once; each poll result
        // reopens it when it needs to write.
        database = this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
        orderStore = new OrderDatabase(this);
        orderStore.loadOrders(database);
        database.close();
        pendingOrders = orderStore.orders;
        // With no stored orders the service asks to stop. The loop below then starts no poll, so
        // the counter never reaches its stop call.
        if (pendingOrders.size() == 0) {
            stopSelf();
        }
        if (AppUtils.isNetworkAvailable( this )) {
            // A one-element array lets the anonymous tasks decrement a shared count. onPostExecute
            // runs on the main thread, so the decrements never overlap. For three orders the count
            // goes 3, 2, 1, 0, and the service stops on the third result.
            final int[] remainingPolls = {pendingOrders.size()};
            for (final RechargeStatus rechargeStatus : pendingOrders) {
                notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                System.currentTimeMillis();
                new AsyncTask<Void, Void, RechargeStatusPoller>() {
                    @Override
                    protected RechargeStatusPoller doInBackground(Void... params) {
                        RechargeStatusPoller rechargeStatusPoller = new RechargeStatusPoller(rechargeStatus.orderId, StatusCheckerService.this);
                        try {
                            rechargeStatusPoller.fetch();
                            return rechargeStatusPoller;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(RechargeStatusPoller poller) {
                        // The count drops before the null check, so a failed poll still counts and
                        // the service stops even when the last fetch threw.
                        if (--remainingPolls[0] == 0) {
                            stopSelf(startId);
                        }
                        if (poller != null) {
                            String previousStatus = rechargeStatus.status;
                            String currentStatus = poller.status;
                            String title = "Recharge of  " + rechargeStatus.title;
                            int retryCount = rechargeStatus.retryCount;
                            Intent intent = new Intent(StatusCheckerService.this, StatusActivity.class);
                            // An unchanged status on an order in retry mode "2" only bumps the
                            // stored retry count while that count is at most 15. For example, a
                            // count of 15 becomes 16; on the next unchanged result 16 fails the
                            // test and the order takes the else branch.
                            if (previousStatus.equalsIgnoreCase(currentStatus)
                                    && rechargeStatus.retryMode.equalsIgnoreCase("2")
                                    && retryCount <= 15) {
                                retryCount++;
                                try {
                                if (database == null || !database.isOpen()) {
                                    database = StatusCheckerService.this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                                }
                                orderStore = new OrderDatabase(StatusCheckerService.this);
                                orderStore.updateRetryCount(database, rechargeStatus.orderId, retryCount);
                                    database.close();
                                } catch (SQLiteCantOpenDatabaseException dbe) {
                                    database =  StatusCheckerService.this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                                    orderStore.updateRetryCount(database, rechargeStatus.orderId, retryCount);
                                    database.close();
                                }
                            } else {
                                // A changed status, any other retry mode or a count above 15
                                // copies the poller's fields onto the order and passes the order
                                // id to completeOrder.
                                rechargeStatus.setStatus(currentStatus);
                                rechargeStatus.setMessage(poller.message);
                                rechargeStatus.setDetail(poller.detail);
                                rechargeStatus.setStatusCode(poller.statusId);
                                try {
                                    if (database == null) {
                                        database = StatusCheckerService.this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                                    }
                                    database =  StatusCheckerService.this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                                    orderStore = new OrderDatabase( StatusCheckerService.this );
                                    orderStore.completeOrder(database, rechargeStatus.orderId);
                                    database.close();
                                } catch (SQLiteCantOpenDatabaseException dbe) {
                                    database = StatusCheckerService.this.openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
                                    orderStore.completeOrder(database,  rechargeStatus.orderId);
                                    database.close();
                                }

                            }
                            intent.putExtra("status", rechargeStatus);
                            intent.putExtra("notifier", "notify");
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableResources.planhound_logo_2013);

                            statusToResource(rechargeStatus.status);
                            String message = rechargeStatus.status;

                            // The notification id is the digits after the first twelve characters
                            // of the order id; for example, a suffix of "0042" gives 42. An id of
                            // twelve or fewer characters, or a non-numeric suffix, throws here.
                            int orderNumber = Integer.parseInt(rechargeStatus.orderId.substring(12,
                                    rechargeStatus.orderId.length()));
                            // The same number is the request code, and FLAG_UPDATE_CURRENT
                            // replaces the extras of an earlier pending intent for that order with
                            // this status.
                            PendingIntent pendingIntent = PendingIntent.getActivity(StatusCheckerService.this, orderNumber,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new NotificationCompat.Builder(
                                    StatusCheckerService.this)
                                    .setContentIntent(pendingIntent).setLargeIcon(bitmap).
                                            setSmallIcon(AppResources.DrawableResources.ic_recommendations_small_icon)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(rechargeStatus.status))
                                    .setAutoCancel(true).setContentTitle(title).setContentText(message).build();
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            // Cancelling and then notifying with the order's id leaves one
                            // notification per order, showing its latest status.
                            notificationManager.cancel(orderNumber);
                            notificationManager.notify(orderNumber, notification);
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                    }
                }.execute(new Void[0]);
            }
            // This runs as soon as the polls are started, before any result arrives; each result
            // creates its own OrderDatabase.
            orderStore.close();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }


}
