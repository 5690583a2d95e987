/*
 * Fetches the signed-in user's connections from the server, attaches a matching phone-contact name
 * and photo to each number, and saves the batch to the local database. onStartCommand reads the
 * stored token and queues one Volley GET. Its response listener stores the billing period, then
 * for each connection calls getContactUri, then getContactName and getContactPhoto, before
 * building a ConnectionDetails. Each connection's values pass through instance fields that every
 * loop iteration overwrites, so a connection must be fully read before the next one starts. The
 * service stops itself after a successful save, a parse error or a network error.
 */
package com.lorlarel.planhound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionsSyncService extends Service{

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RequestQueue requestQueue;
    boolean syncSucceeded;
    /**
     * Scratch values for the connection being parsed; each iteration of the response loop
     * reassigns them before they are copied into a new ConnectionDetails.
     */
    String contactName = "", subscriberNumber = "", searchType = "", uniqueProviderId = "", accountNo = "", regionId = "", lastRechargeAt = "", token = "", hotBillDate = "", rechargeHistory = "", rechargeStatusLabel = "";
    /**
     * This field and the four below hold one recharge history entry at a time while the inner loop
     * builds its ConnectionRechargeHistory.
     */
    public String rechargeAmount ="";
    public String packBenefitType = "";
    public String packId = "";
    public String packName = "";
    public boolean packHotBill = false;
    byte[] contactPhoto = null;
    Boolean connectionType = true, hotBill = false;
    int lastBalance= 0, lastPaidAmount = 0, hotBillAmount = 0, hotBillStatus = 0;
    /**
     * Rebuilt from scratch on every response; it is cleared first so a repeated start does not
     * append the same connections twice.
     */
    ArrayList<ConnectionDetails> connections = new ArrayList<>();
    ConnectionDetails connectionDetails = null;

    /**
     * Resolves a phone number to a contact URI through the PhoneLookup filter URI, or returns null
     * when no contact matches (res stays -1) or the lookup throws.
     */
    public Uri getContactUri(String number){
        Uri uri;
        long res = -1;

        Cursor cursor;
        try
        {
            // Encodes the number so characters such as '+' or '#' stay inside a single path
            // segment of the lookup URI.
            String encodedNumber = Uri.encode(number);

            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

            // When several contacts share the number, each row overwrites res, so the ID of the
            // last row is the one returned.
            while (cursor.moveToNext())
            {
                res = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();

            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(res));
            if (uri!=null && res != -1){
                return uri;
            }
        }
        catch (Exception e)
        {
            Log.i("connections", "ConnectionsFragment checkUserFromContact  Error: " + e.toString());
        }
        return null;
    }

    /**
     * Reads the display name from the first row of the contact. Names longer than 13 characters
     * are cut and marked, e.g. "Alexandra Johnson" (17 characters) becomes "Alexandra Joh..".
     */
    public String getContactName(Uri uri){
        String contactName = null;
        Cursor cursor;
        try
        {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst())
            {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (contactName != null && contactName.length() > 13){
                    contactName = contactName.substring(0, 13);
                    contactName = contactName + "..";
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
        }
        // Returns "" instead of null, so the caller can call equalsIgnoreCase on the result
        // directly.
        if(contactName == null){
            contactName = "";
        }
        return contactName;
    }

    /**
     * Decodes the contact's photo stream into a Bitmap and re-encodes it as PNG bytes. Returns
     * null when the contact has no photo, decoding fails or an exception is thrown.
     */
    public byte[] getContactPhoto(Uri uri){
        byte[] bitmapdata = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream inputStream;
        BufferedInputStream bufferedInputStream;
        Bitmap bitmap = null;

        try
        {
            inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),uri);
            if(inputStream!=null)
            {
                bufferedInputStream = new BufferedInputStream(inputStream);
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                if(inputStream != null)
                    inputStream.close();
                if(bufferedInputStream != null)
                    bufferedInputStream.close();
            }
        }
        catch (Exception e)
        {
            Log.i("connections", "ConnectionsFragment checkImageFromContacts  Error: " + e.toString());
        }

        if (bitmap!=null){
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bitmapdata = bos.toByteArray();
        }

        return bitmapdata;
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets context here, which the contact helpers above depend on, so they work only after a
     * start command. The request queue is created once and reused across later start commands.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        token = preferences.getString("token", "");
        // An empty token means no signed-in user: no request is queued and the service does not
        // stop itself here.
        if (!token.equalsIgnoreCase("")){
            String connectionsUrl = AppConfig.baseUrl + "/syncapi/get_connections.json?auth_token=" + token;

            StringRequest getConnections = new StringRequest(Request.Method.GET, connectionsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    connections.clear();
                    if (response != null && !response.equalsIgnoreCase("")){
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null && jsonObject.has("app_info")){
                                JSONObject appInfo = jsonObject.getJSONObject("app_info");
                                String billingFromDate = appInfo.optString("billing_period_from", "");
                                String billingToDate = appInfo.optString("billing_period_to", "");
                                if (billingFromDate != null && billingToDate != null){
                                    if (!billingFromDate.equalsIgnoreCase("") && !billingToDate.equalsIgnoreCase("")){
                                        // Server billing dates are stored only when both are
                                        // non-empty and the user has not chosen their own billing
                                        // period.
                                        boolean usersetBillingFromDate = preferences.getBoolean("user_set_billing_period", false);
                                        if (!usersetBillingFromDate){
                                            editor.putString("billing_period_from", billingFromDate);
                                            editor.putString("billing_period_to", billingToDate);
                                            editor.commit();
                                        }
                                    }
                                }
                            }

                            if (jsonObject != null && jsonObject.has("connections")){
                                JSONArray connectionsArray = jsonObject.getJSONArray("connections");

                                // An empty connections array skips the loop and the save below
                                // entirely.
                                if(connectionsArray!=null && connectionsArray.length() > 0){
                                    for(int i=0;i<connectionsArray.length();i++)
                                    {
                                        JSONObject connections_data = connectionsArray.getJSONObject(i);
                                        subscriberNumber = connections_data.optString("number_sub_id");
                                        Uri contactUri = getContactUri(subscriberNumber);
                                        if(contactUri!=null)
                                        {
                                            contactName = getContactName(contactUri);
                                            // A photo is fetched only when a non-empty name was
                                            // found; otherwise contactPhoto is reset so the
                                            // previous connection's photo is not reused.
                                            if(!contactName.equalsIgnoreCase("")){
                                                contactPhoto = getContactPhoto(contactUri);
                                            }
                                            else {
                                                contactPhoto = null;
                                            }
                                        }
                                        else {
                                            contactName = "";
                                            contactPhoto = null;
                                        }
                                        subscriberNumber = connections_data.optString("number_sub_id");
                                        searchType = connections_data.optString("search_type");
                                        uniqueProviderId = connections_data.optString("unique_provider_id");
                                        regionId = connections_data.optString("region_id");
                                        connectionType = connections_data.optBoolean("connection_type", true);
                                        accountNo = connections_data.optString("account_no", "");
                                        lastRechargeAt = connections_data.optString("last_recharge_at", "");
                                        lastBalance = connections_data.optInt("last_balance", 0);
                                        lastPaidAmount = connections_data.optInt("last_paid_amount", 0);
                                        hotBillAmount = connections_data.optInt("hot_bill_amount", 0);
                                        hotBillDate = connections_data.optString("hot_bill_date", "");
                                        // When the server flags a hot bill and gives a date,
                                        // AppUtils.isHotBillActive decides from that date;
                                        // otherwise the raw flag is used as is.
                                        if (!hotBillDate.equalsIgnoreCase("") && connections_data.optBoolean("hot_bill", false)){
                                            hotBill = AppUtils.isHotBillActive(hotBillDate);
                                        }
                                        else {
                                            hotBill = connections_data.optBoolean("hot_bill", false);
                                        }
                                        hotBillStatus = connections_data.optInt("hot_bill_status", 0);
                                        // Keeps the raw recharge_history value as JSON text. The
                                        // same array is also parsed into rechargeHistoryList
                                        // below.
                                        rechargeHistory = connections_data.optString("recharge_history", "");
                                        final ArrayList<ConnectionRechargeHistory> rechargeHistoryList = new ArrayList<>();
                                        rechargeHistoryList.clear();
                                        if(connections_data.has("recharge_history")){
                                            JSONArray rechargeHistoryArray = connections_data.getJSONArray("recharge_history");
                                            if(rechargeHistoryArray != null && rechargeHistoryArray.length()>0){
                                                for(int j=0;j<rechargeHistoryArray.length();j++){
                                                    JSONObject rechargeHistoryObj = rechargeHistoryArray.getJSONObject(j);
                                                    rechargeAmount = rechargeHistoryObj.optString("amount");
                                                    packBenefitType = rechargeHistoryObj.optString("pack_benefit_type");
                                                    packId = rechargeHistoryObj.optString("pack_id");
                                                    packName = rechargeHistoryObj.optString("pack_name");
                                                    packHotBill = rechargeHistoryObj.optBoolean("hot_bill", false);

                                                    // Each history entry is tagged with the connection's
                                                    // subscriber number.
                                                    rechargeHistoryList.add(new ConnectionRechargeHistory(subscriberNumber, rechargeAmount, packBenefitType, packId, packName, packHotBill));
                                                }
                                            }
                                        }

                                        connectionDetails = new ConnectionDetails(contactName, contactPhoto, subscriberNumber, searchType, uniqueProviderId, accountNo, regionId,
                                                connectionType, lastRechargeAt, lastBalance, lastPaidAmount, hotBillAmount, hotBillDate, hotBill, hotBillStatus, rechargeHistory, rechargeHistoryList);
                                        connections.add(connectionDetails);

                                        // AppConfig.savedNumbers collects each synced number once;
                                        // the contains check keeps it free of duplicates across
                                        // loops and repeated syncs.
                                        if(!AppConfig.savedNumbers.contains(subscriberNumber)){
                                            AppConfig.savedNumbers.add(subscriberNumber);
                                        }
                                    }

                                    // Saves the whole batch in one call. On success the service
                                    // stops; on failure it re-sends its own start intent, which
                                    // triggers another onStartCommand and a fresh fetch.
                                    if(connections != null && !connections.isEmpty() && connections.size() > 0){
                                        DatabaseHelper saver = new DatabaseHelper(context);
                                        syncSucceeded = saver.saveConnections(connections);
                                        if (syncSucceeded){
                                            ConnectionsSyncService.this.stopSelf();
                                        }
                                        else {
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        }
                        catch (JSONException je){
                            Log.i("connections", " getJSON onResponse, JSONException: " + je.toString());
                            ConnectionsSyncService.this.stopSelf();
                        }
                        catch (Exception e){
                            Log.i("connections", " getJSON onResponse, Exception: " + e.toString());
                            ConnectionsSyncService.this.stopSelf();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // Called once the request fails after its retry; the service stops without
                // touching the stored connections.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("connections", " volley error: " + error.toString());
                    ConnectionsSyncService.this.stopSelf();
                }
            });
            // 30 second initial timeout and at most one retry.
            getConnections.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            requestQueue.add(getConnections);
        }

        // START_STICKY lets the system recreate the service after it is killed; the intent is then
        // redelivered as null.
        return START_STICKY;
    }

    /**
     * Stopping the queue keeps pending requests from being dispatched after destruction; nulling
     * it makes the next onStartCommand build a new queue.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
