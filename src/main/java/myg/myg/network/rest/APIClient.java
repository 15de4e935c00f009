/*
 * Builds and caches the Retrofit instances for three hosts: the main config host, the backup
 * config host and a caller-given base URL. Each getter builds its instance on its first call, with
 * Gson converting response bodies and an OkHttp client whose connect, write and read timeouts are
 * all TIME_OUT seconds. Every later call returns that same instance. Only the main config client
 * logs traffic and sets connection-failure retry explicitly. All three getters write to the shared
 * mOkHttpClient field.
 */
package myg.myg.network.rest;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import myg.myg.utils.SDKDebug;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {
    /**
     * Each of the three stays null until its getter first runs and is then kept for the rest of
     * the process; nothing here clears them.
     */
    private static Retrofit retrofitMobile = null;
    private static Retrofit retrofitMobileBackup = null;
    private static Retrofit retrofitGraph = null;
    /**
     * In seconds and applied to each phase separately, so a call can wait up to 60 seconds to
     * connect and then up to 60 more for each stalled read or write.
     */
    private static final int TIME_OUT = 60;
    /**
     * Overwritten by the first call of each getter, so it holds the client built most recently
     * rather than any one host's.
     */
    private static OkHttpClient mOkHttpClient;
    /**
     * Settings (Java system properties) myg.config.url and myg.config.backup.url point a run at other hosts.
     */
    private static final String BASE_URL_MOBILE = System.getProperty("myg.config.url", "https://config.example");
    private static final String BASE_URL_MOBILE_BACKUP = System.getProperty("myg.config.backup.url", "https://config-backup.example/");

    public static Retrofit getMobileClient(Context context) throws KeyManagementException,
            CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException
    {
        // Built once; later calls skip this block, so the host is the system property as read when
        // the class loaded.
        if (retrofitMobile == null) {
            // Only the main client logs. Level.BODY writes full request and response headers and
            // bodies to the SDK log, which writes only while debug is on.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(SDKDebug::d);
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(BASE_URL_MOBILE)
                    .addConverterFactory(GsonConverterFactory.create());

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .retryOnConnectionFailure(true);

            mOkHttpClient = httpClient.build();
            retrofitMobile = builder
                    .client(mOkHttpClient)
                    .build();
        }
        return retrofitMobile;
    }

    public static Retrofit getMobileClientBackup(Context context) throws KeyManagementException,
            CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException
    {
        // Built like the main client but without the logging interceptor, so backup traffic does
        // not reach the SDK log.
        if (retrofitMobileBackup == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(BASE_URL_MOBILE_BACKUP)
                    .addConverterFactory(GsonConverterFactory.create());

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS);

            mOkHttpClient = httpClient.build();
            retrofitMobileBackup = builder.client(mOkHttpClient).build();
        }
        return retrofitMobileBackup;
    }

    /**
     * baseUrl counts only on the first call: once retrofitGraph exists, later calls get it back
     * whatever URL they pass. Retrofit throws IllegalArgumentException for a base URL whose path
     * doesn't end in a slash.
     */
    public static Retrofit getGraphClient(Context context, String baseUrl)
            throws CertificateException, KeyStoreException, IOException,
            KeyManagementException, NoSuchAlgorithmException
    {
        if (retrofitGraph == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create());
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS);

            mOkHttpClient = httpClient.build();
            retrofitGraph = builder.client(mOkHttpClient).build();
        }
        return retrofitGraph;
    }
}
