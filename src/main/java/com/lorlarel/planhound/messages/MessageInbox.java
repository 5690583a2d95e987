/*
 * The stored push messages (the notification centre's store), kept in a small SQLite table so that
 * each new instance sees what earlier ones added. inbox is the instance the program shares and
 * userEmail the signed-in user's email, the recipient under which messages are stored and read.
 */
package com.lorlarel.planhound.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class MessageInbox extends SQLiteOpenHelper {
    public static MessageInbox inbox;
    public static String userEmail;

    private static final String TABLE = "messages";

    public MessageInbox(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, "message_inbox.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, sender TEXT, recipient TEXT,"
                + " title TEXT, message TEXT, image_url TEXT, big_picture_url TEXT, action TEXT, action_text TEXT,"
                + " created TEXT, read INTEGER, visible INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addMessage(String sender, String recipient, String title, String message, String imageUrl,
                           String bigPictureUrl, String action, String actionText, String created, int read, int visible) {
        ContentValues values = new ContentValues();
        values.put("sender", sender);
        values.put("recipient", recipient == null ? "" : recipient);
        values.put("title", title);
        values.put("message", message);
        values.put("image_url", imageUrl);
        values.put("big_picture_url", bigPictureUrl);
        values.put("action", action);
        values.put("action_text", actionText);
        values.put("created", created);
        values.put("read", read);
        values.put("visible", visible);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The visible messages stored for this email, newest first. */
    public ArrayList<NotificationItem> loadNotifications(String email) {
        ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"title", "message", "created", "big_picture_url", "action_text", "action"},
                "recipient = ? AND visible = 1", new String[]{email == null ? "" : email}, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                items.add(new NotificationItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
