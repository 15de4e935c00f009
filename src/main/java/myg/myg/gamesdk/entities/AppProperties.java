/*
 * Gson maps the two JSON keys onto the fields by their SerializedName. The getters turn a missing
 * key into an empty string, while toString prints the raw values, including null.
 */
package myg.myg.gamesdk.entities;

import com.google.gson.annotations.SerializedName;

/**
 * META-INF/app.properties of the game: {"channel_id": "...", "ref_code": "..."}.
 */
public class AppProperties {
    @SerializedName("channel_id")
    private String channelID;
    @SerializedName("ref_code")
    private String refCode;

    public String getChannelID() {
        return channelID == null ? "" : channelID;
    }

    public String getRefCode() {
        return refCode == null ? "" : refCode;
    }

    @Override
    public String toString() {
        return "AppProperties{channelID='" + channelID + "', refCode='" + refCode + "'}";
    }
}
