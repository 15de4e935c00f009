/*
 * Fetches server config from the backup host through a lazily created singleton. getInstance
 * builds the Retrofit client via APIClient.getMobileClientBackup on first use and keeps the
 * generated APIMobileBackup proxy in a static field. A checked setup exception is logged and
 * recorded in a flag rather than thrown. getServerConfigBackup checks that flag, then enqueues the
 * request and maps a null body, a transport failure or a parsed ServerConfig to the matching
 * callback method.
 */
package myg.myg.network.rest.backup;

import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.network.rest.graph.IGraphService.IGetServerConfigCallback;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.rest.APIClient;
import myg.myg.network.rest.graph.GraphService;
import myg.myg.utils.SDKDebug;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MobileBackup implements IMobileBackup {
    /**
     * volatile so a thread that sees it non-null outside the lock also sees the fully built
     * instance.
     */
    private static volatile MobileBackup mInstance = null;
    private static APIMobileBackup mApiMobile = null;
    private static boolean isServiceCannotSetup = false;

    /**
     * mInstance is assigned once the client is built, so no caller sees it earlier, and a setup
     * exception still returns an instance. Only the listed checked exceptions are caught, and they
     * set isServiceCannotSetup, which nothing here resets.
     */
    public static MobileBackup getInstance() {
        if (mInstance == null) {
            // The lock is GraphService's class object, not MobileBackup's; the second null check
            // inside it keeps two racing first calls from building two clients.
            synchronized (GraphService.class) {
                if (mInstance == null) {
                    try {
                        // The context comes through MYGMobileSdk's current activity, so a null
                        // activity here throws NullPointerException, which the catch below does
                        // not cover.
                        Retrofit retrofit = APIClient.getMobileClientBackup(MYGMobileSdk.getInstance().getActivity().getApplicationContext());
                        mApiMobile = retrofit.create(APIMobileBackup.class);
                    }
                    catch (KeyManagementException
                            | CertificateException
                            | KeyStoreException
                            | NoSuchAlgorithmException
                            | IOException e)
                    {
                        SDKDebug.e("setup mobile service failed: " + Log.getStackTraceString(e));
                        isServiceCannotSetup = true;
                    }
                    mInstance = new MobileBackup();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void getServerConfigBackup(String msg, String os, String clientId, String packagename,
                                      String userinfo, String versionName, String versionCode,
                                      String versionNumber, String signature,
                                      final IGetServerConfigCallback getServerConfigCallback)
    {
        // On a failed setup the callback gets CODE_SERVICE_SETUP_FAILED on the calling thread and
        // no request is built.
        if (checkServiceFirst(getServerConfigCallback)) {
            return;
        }
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread.
        mApiMobile
                .getServerConfigBackup(msg, os, clientId, packagename, userinfo, versionName, versionCode)
                .enqueue(new Callback<ServerConfig>() {
            @Override
            public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                // Retrofit converts only 2xx bodies, so an HTTP error status also arrives here
                // with a null body and is reported as CODE_RESULT_NULL, not CODE_RESPONSE_FAIL.
                if (response.body() == null) {
                    getServerConfigCallback.onFailure(IBaseCallback.CODE_RESULT_NULL, "body data null");
                    return;
                }
                SDKDebug.i("time expire: " + response.body().getGameConfig().getTimeExpire());
                getServerConfigCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ServerConfig> call, Throwable t) {
                // Reached for network errors, timeouts and failures to parse the body, not for an
                // HTTP error status.
                SDKDebug.w("onFailure: " + t.toString());
                getServerConfigCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "retrofit callback failure: " + t.toString());
            }
        });
    }

    /**
     * Returns true when the caller must stop; with a null callback nobody is told, but the call
     * still stops.
     */
    private boolean checkServiceFirst(IBaseCallback baseCallback) {
        if (isServiceCannotSetup) {
            if (baseCallback != null) {
                baseCallback.onFailure(IBaseCallback.CODE_SERVICE_SETUP_FAILED, IBaseCallback.MSG_SERVICE_SETUP_FAILED);
            }
            return true;
        }
        return false;
    }
}
