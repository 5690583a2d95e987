/*
 * One stored push message as the notification centre lists it: title, text, the time it arrived
 * (milliseconds as text), its big picture, its type (the raw "action" value) and its link.
 */
package com.lorlarel.planhound.messages;

public class NotificationItem {
    private String title;
    private String message;
    private String timestamp;
    private String bigPicture;
    private String type;
    private String url;

    public NotificationItem(String title, String message, String timestamp, String bigPicture, String type, String url) {
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.bigPicture = bigPicture;
        this.type = type;
        this.url = url;
    }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public String getTimestamp() { return timestamp; }

    public String getBigPicture() { return bigPicture; }

    public String getType() { return type; }

    public String getUrl() { return url; }
}
