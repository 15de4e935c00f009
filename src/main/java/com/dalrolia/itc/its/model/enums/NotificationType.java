/*
 * Gson maps the JSON string "promotion" to Promotion and reads any other string as null.
 */
package com.dalrolia.itc.its.model.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of notification, as the server names it.
 */
public enum NotificationType {
    @SerializedName("promotion") Promotion
}
