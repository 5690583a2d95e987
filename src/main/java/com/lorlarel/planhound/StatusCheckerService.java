/*
 * Checks the status of saved recharge orders and posts a notification for each order whose check
 * gets a reply. onStartCommand loads the orders from the private "OrderDB" database. When the
 * network is up, it starts one AsyncTask per order. Each task's onPostExecute either raises the
 * order's retry count or records its new status, then notifies. The pendingChecks field counts
 * unfinished tasks, and the service stops itself when it reaches zero.
 */
package com.lorlarel.planhound;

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

import com.lorlarel.planhound.api.StatusRequest;
import com.lorlarel.planhound.recharge.RechargeOrder;
import com.lorlarel.planhound.recharge.StatusActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class StatusCheckerService extends Service {

	private SQLiteDatabase database;
	ArrayList<RechargeOrder> recharges = new ArrayList<RechargeOrder>();
	private NotificationManager notificationManager;
	private OrderStore orderStore;
	/**
	 * Counts checks that have started but not finished; each start command adds to it and
	 * onPostExecute decrements it, both on the main thread.
	 */
	private int pendingChecks;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The database stays open only long enough to load the orders; each later write reopens
		// it.
		database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
		orderStore = new OrderStore(this);
		orderStore.loadOrders(database);
		database.close();
		recharges = orderStore.orders;
		// stopSelf does not return, so with no orders the code below still runs and adds nothing
		// to pendingChecks.
		if(recharges.size() == 0)
			this.stopSelf();
		if(AppUtils.isNetworkAvailable(this)){
			pendingChecks += recharges.size();
			for(final RechargeOrder order : recharges){
				notificationManager = (NotificationManager) this
						.getApplicationContext().getSystemService(
								Context.NOTIFICATION_SERVICE);
				long when = System.currentTimeMillis();
					new AsyncTask<Void, Void, StatusRequest>(){
	
						@Override
						protected StatusRequest doInBackground(Void... params) {
							// The fetch runs off the main thread; if it throws JSONException or
							// IOException the task yields null and no notification is posted.
							StatusRequest response = new StatusRequest(order.orderId, StatusCheckerService.this);
							try {
								response.fetch();
								return response;
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(StatusRequest result){
							if(result != null){
								String notificationText = null;
								String newStatus = result.status;
								String currentStatus = order.status;
								String title = "Recharge of  " + order.target;
								int retryCount = order.retryCount;
								Intent returnIntent = new Intent(StatusCheckerService.this, StatusActivity.class);
								// Unchanged status: count another check instead of updating the order
								if (currentStatus.equalsIgnoreCase(newStatus) && order.orderState.equalsIgnoreCase("2") && retryCount <= 15){
									retryCount++;
									try{
										if(database==null || !database.isOpen())
											database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
										orderStore = new OrderStore(StatusCheckerService.this);
										orderStore.updateRetryCount(database, order.orderId, retryCount);
										database.close();
									}catch (SQLiteCantOpenDatabaseException e){
										database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
										orderStore.updateRetryCount(database, order.orderId, retryCount);
										database.close();
									}
								} else {
									order.setStatus(newStatus);
									order.setMessage(result.message);
									order.setReference(result.reference);
									try{
										if(database==null)
											database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
										database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
										orderStore = new OrderStore(StatusCheckerService.this);
										orderStore.completeOrder(database, order.orderId);
										database.close();
									}catch (SQLiteCantOpenDatabaseException e){
										database = openOrCreateDatabase("OrderDB", MODE_PRIVATE, null);
										orderStore.completeOrder(database, order.orderId);
										database.close();
									}
								}
								returnIntent.putExtra("status", order);
								returnIntent.putExtra("notifier", "notify");
								Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.planhound_logo_2013);
								int icon1 = getStatusIcon(order.status);
								notificationText = order.status;
								// The id is the orderId after its first 12 characters, parsed as
								// an int; for example, 12 characters followed by "0457" give 457.
								// The id is also the PendingIntent request code, so each order
								// keeps its own intent, and FLAG_UPDATE_CURRENT refreshes its
								// extras.
								int notificationID = Integer.parseInt(order.orderId.substring(12, order.orderId.length()));
								PendingIntent mNotifyPlaintPendingIntent = PendingIntent.getActivity(
										StatusCheckerService.this, notificationID, returnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								Notification notification = new android.support.v4.app.NotificationCompat.Builder(StatusCheckerService.this)
									.setContentIntent(mNotifyPlaintPendingIntent)
									.setLargeIcon(icon)
									.setSmallIcon(R.drawable.ic_recommendations_small_icon)
									.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(order.status))
									.setAutoCancel(true)
									.setContentTitle(title)
									.setContentText(notificationText)
									.build();
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								// Cancelling and then posting under the same id replaces any
								// earlier notification for this order.
								notificationManager.cancel(notificationID);
								notificationManager.notify(notificationID, notification);
							}
							// The count drops even when the result is null, so failed fetches
							// still let the service stop.
							if(--pendingChecks == 0)
								stopSelf();
						}
					}.execute();
			}
			orderStore.close();
		}
		else if(pendingChecks == 0)
			this.stopSelf();
		// 2 is Service.START_NOT_STICKY, so the system does not recreate the service after killing
		// it unless start intents are pending.
		return 2;
	}

	/**
	 * Matches case-insensitively; any status other than failure or success maps to the incomplete
	 * icon.
	 */
	public int getStatusIcon(String status){
		if(status.equalsIgnoreCase("Failure"))
			return R.drawable.failure;
		else if(status.equalsIgnoreCase("success"))
			return R.drawable.success;
		else
			return R.drawable.incomplete;
	}
}
