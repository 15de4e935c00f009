/*
 * Task record read by Gson from the server, with status and readState given defaults in their
 * getters and the typed content parsed lazily from the raw content object. getTaskContent parses
 * once and caches the result in a transient field, which Gson never reads or writes. copy
 * round-trips the record through JSON and then shares the cached content by reference. updateFrom
 * overwrites every field except taskId in place and keeps the cached content unless the other
 * record carries one; it is synchronized together with the content getter and setter.
 */
package com.dalrolia.itc.its.model.objects;

import com.dalrolia.itc.its.model.enums.TaskType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One task as the server sends it. status goes "new", "processing", "complete" (the player did
 * it), "done" (the server confirmed it: the reward can be claimed), "claimed". readState is "new"
 * until the list has shown it, then "read". The content is read into the type's class on first use.
 */
public class TaskDetail {
    public static final String NEW = "new";
    public static final String PROCESSING = "processing";
    public static final String COMPLETE = "complete";
    public static final String DONE = "done";
    public static final String CLAIMED = "claimed";
    /**
     * One Gson shared by all instances, used to parse content and to make copies.
     */
    private static final Gson GSON = new Gson();

    private String taskId;
    private TaskType taskType;
    private String status;
    private String readState;
    private String title;
    private String description;
    private String thumbnail;
    private String endDate;
    private String rewardTitle;
    private String rewardLabel;
    private String rewardDetails;
    private String rewardIcon;
    private JsonObject content;
    /**
     * Transient, so Gson skips it when reading the server's answer and in copy's toJson; it holds
     * the parsed content, which the player's progress may have changed.
     */
    private transient Object taskContent;

    public String getTaskId() {
        return taskId;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public String getStatus() {
        // A missing status counts as new, so buttonAction shows Go and isDone is false.
        return status == null ? NEW : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReadState() {
        return readState == null ? "" : readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getRewardTitle() {
        return rewardTitle;
    }

    public String getRewardLabel() {
        return rewardLabel;
    }

    public String getRewardDetails() {
        return rewardDetails;
    }

    public String getRewardIcon() {
        return rewardIcon;
    }

    /** InAppTaskContent, VideoTaskContent or SurveyTaskContent, by the task's type. */
    public synchronized Object getTaskContent() {
        // Parsed only once, and null while the content or the type is missing. Example: type video
        // with content {"duration":30} gives a VideoTaskContent whose duration is 30 and timeViews
        // 0.
        if (taskContent == null && content != null && taskType != null) {
            taskContent = GSON.fromJson(content, taskType.getContentClass());
        }
        return taskContent;
    }

    public synchronized void setTaskContent(Object taskContent) {
        this.taskContent = taskContent;
    }

    /** Done or claimed: the server has confirmed the task. */
    public boolean isDone() {
        // getStatus maps null to new, so a record with no status is never done.
        return DONE.equals(getStatus()) || CLAIMED.equals(getStatus());
    }

    public TaskDetail copy() {
        // The JSON round trip copies every non-transient field; the parsed content is then shared,
        // so a change to it shows in both records.
        TaskDetail copy = GSON.fromJson(GSON.toJson(this), TaskDetail.class);
        copy.taskContent = taskContent;
        return copy;
    }

    /**
     * Takes every value of other, so the views holding this object see the change. The content
     * already read stays: it holds the player's progress, which the dialogs change in place.
     */
    public synchronized void updateFrom(TaskDetail other) {
        // taskId is not copied, so other should describe the same task as this record.
        taskType = other.taskType;
        status = other.status;
        readState = other.readState;
        title = other.title;
        description = other.description;
        thumbnail = other.thumbnail;
        endDate = other.endDate;
        rewardTitle = other.rewardTitle;
        rewardLabel = other.rewardLabel;
        rewardDetails = other.rewardDetails;
        rewardIcon = other.rewardIcon;
        content = other.content;
        // A record freshly read from the server never has parsed content, so the local progress is
        // kept even though the raw content was replaced, and the new raw content is not parsed
        // while the cache holds a value.
        if (other.taskContent != null) taskContent = other.taskContent;
    }
}
