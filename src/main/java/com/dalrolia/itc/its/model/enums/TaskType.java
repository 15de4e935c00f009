/*
 * Gson reads a task's type string into one of these constants. TaskDetail.getTaskContent then uses
 * the constant's content class to read the raw content object into InAppTaskContent,
 * VideoTaskContent or SurveyTaskContent. An unknown type string reads as null, and that task's
 * content is then never parsed.
 */
package com.dalrolia.itc.its.model.enums;

import com.dalrolia.itc.its.model.objects.InAppTaskContent;
import com.dalrolia.itc.its.model.objects.SurveyTaskContent;
import com.dalrolia.itc.its.model.objects.VideoTaskContent;
import com.google.gson.annotations.SerializedName;

/**
 * Kind of task, as the server names it, with the class its content is read into.
 */
public enum TaskType {
    @SerializedName("in_app") IN_APP(InAppTaskContent.class),
    @SerializedName("video") VIDEO(VideoTaskContent.class),
    @SerializedName("survey") SURVEY(SurveyTaskContent.class);

    /**
     * Fixed per constant; it is passed straight to Gson.fromJson as the target class.
     */
    private final Class<?> contentClass;

    TaskType(Class<?> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<?> getContentClass() {
        return contentClass;
    }
}
