/*
 * Declares the Retrofit form posts to the config host's single listener path: the config fetch,
 * three log posts answered with ServerResult, and the promote list. Every method takes the m value
 * first. Retrofit names each form field from its @Field annotation, so those strings, not the
 * parameter names, are what the server receives.
 */
package myg.myg.network.rest.mobile;

import java.util.List;

import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.mobile.PromoteApp;
import myg.myg.network.entities.mobile.ServerConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The main config host. Like the backup host, one listener takes every request; the "m" field names what is asked
 * (see MobileService's M_ constants). The path is relative, so it resolves under the base URL's path.
 */
public interface APIMobile {
    /**
     * The answer is parsed straight into ServerConfig, including its nested TabGameConfig. The
     * version name and version code are sent as text.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<ServerConfig> getServerConfig(@Field("m") String msg,
                                       @Field("os") String os,
                                       @Field("ClientId") String clientId,
                                       @Field("packagename") String packagename,
                                       @Field("userinfo") String userinfo,
                                       @Field("version_name") String versionName,
                                       @Field("version_code") String versionCode);

    /**
     * actionid is sent as a number in the form, and description as free text.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<ServerResult> sendMygLog(@Field("m") String msg,
                                  @Field("ClientId") String clientId,
                                  @Field("deviceid") String deviceId,
                                  @Field("username") String username,
                                  @Field("actionid") int actionId,
                                  @Field("description") String description);

    /**
     * eventname and eventvalue are free strings chosen by the caller.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<ServerResult> tracking(@Field("m") String msg,
                                @Field("ClientId") String clientId,
                                @Field("deviceid") String deviceId,
                                @Field("username") String username,
                                @Field("eventname") String eventName,
                                @Field("eventvalue") String eventValue);

    /**
     * playtime is sent as text; this interface does not fix its unit.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<ServerResult> sendLogQuitGame(@Field("m") String msg,
                                       @Field("ClientId") String clientId,
                                       @Field("deviceid") String deviceId,
                                       @Field("username") String username,
                                       @Field("playtime") String playTime);

    /**
     * Answers a JSON array of PromoteApp.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<List<PromoteApp>> getPromote(@Field("m") String msg,
                                      @Field("ClientId") String clientId,
                                      @Field("packagename") String packagename);
}
