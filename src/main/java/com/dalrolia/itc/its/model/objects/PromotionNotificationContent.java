/*
 * Filled by Gson from a notification's content object; every getter turns a missing field into "",
 * so views can set the texts directly and test for no link with isEmpty.
 */
package com.dalrolia.itc.its.model.objects;

/**
 * Content of a promotion: title, image, HTML body and an optional link. Missing text reads as "".
 */
public class PromotionNotificationContent {
    private String title;
    private String imageUrl;
    private String content;
    private String readMoreUrl;

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getReadMoreUrl() {
        return readMoreUrl == null ? "" : readMoreUrl;
    }
}
