/*
 * Gson fills it from a video task's content; both counts are 0 when absent, and setTimeViews
 * changes the cached content that taskUpdate sends back.
 */
package com.dalrolia.itc.its.model.objects;

/**
 * Content of a video task: the page that plays it, the seconds to watch and the seconds watched.
 */
public class VideoTaskContent {
    private String videoUrl;
    private String readMoreUrl;
    private int duration;
    private int timeViews;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getReadMoreUrl() {
        return readMoreUrl;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimeViews() {
        return timeViews;
    }

    public void setTimeViews(int timeViews) {
        this.timeViews = timeViews;
    }
}
