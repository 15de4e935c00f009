/*
 * Declares the single Retrofit call to the backup config host, a form-encoded POST whose reply
 * Gson parses into ServerConfig.
 */
package myg.myg.network.rest.backup;

import myg.myg.network.entities.mobile.ServerConfig;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIMobileBackup {
    /**
     * No leading slash, so the path resolves under the backup base URL's own path; a null argument
     * is left out of the form.
     */
    @FormUrlEncoded
    @POST("sdk/listener.ashx")
    Call<ServerConfig> getServerConfigBackup(@Field("m") String msg,
                                             @Field("os") String os,
                                             @Field("ClientId") String clientId,
                                             @Field("packagename") String packagename,
                                             @Field("userinfo") String userinfo,
                                             @Field("version_name") String versionName,
                                             @Field("version_code") String versionCode);
}
