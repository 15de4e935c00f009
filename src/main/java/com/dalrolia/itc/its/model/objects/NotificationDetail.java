/*
 * Gson fills the fields by their names, except sendtDate, which the annotation maps to the key
 * sendDate. getReadState turns a missing state into "", so comparisons with "new" or "read" need
 * no null check. setReadState lets the client move the state locally once a notification has been
 * shown or opened.
 */
package com.dalrolia.itc.its.model.objects;

import com.dalrolia.itc.its.model.enums.NotificationType;
import com.google.gson.annotations.SerializedName;

/**
 * One notification as the server sends it. readState goes "new" (not shown yet), "seen" (shown
 * in the list), "read" (opened).
 */
public class NotificationDetail {
    private String notificationId;
    private NotificationType notificationType;
    private String readState;
    /**
     * Without this annotation Gson would look for the key sendtDate and leave the field null.
     */
    @SerializedName("sendDate")
    private String sendtDate;
    private PromotionNotificationContent content;

    public String getNotificationId() {
        return notificationId;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getReadState() {
        return readState == null ? "" : readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getSendtDate() {
        return sendtDate;
    }

    public PromotionNotificationContent getNotificationContent() {
        return content;
    }
}
