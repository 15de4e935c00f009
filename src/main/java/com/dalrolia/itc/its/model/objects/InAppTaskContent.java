/*
 * Gson fills it from an in_app task's content; with no setters, each field stays null when its key
 * is missing from the JSON.
 */
package com.dalrolia.itc.its.model.objects;

/**
 * Content of a task the player completes in the game: what the detail popup shows.
 */
public class InAppTaskContent {
    private String title;
    private String description;
    private String imageUrl;
    private String readMoreUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReadMoreUrl() {
        return readMoreUrl;
    }
}
