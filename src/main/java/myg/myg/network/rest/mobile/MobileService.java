/*
 * Builds the Retrofit APIMobile client once, on the first getInstance call, from the SDK
 * activity's application context, and turns each call's outcome into IBaseCallback codes. Setup
 * errors are caught and remembered in isServiceCannotSetup, but the singleton is still created.
 * Every later call first runs checkServiceFirst, which fails requests that have a callback with
 * the setup code and silently drops log posts. Config and promote requests report to their
 * callbacks, while the three log posts share one logging callback whose result nobody reads. Each
 * request sends its M_ constant as the m field.
 */
package myg.myg.network.rest.mobile;

import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.IBaseCallback;
import myg.myg.network.entities.ServerResult;
import myg.myg.network.entities.mobile.PromoteApp;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.rest.APIClient;
import myg.myg.network.rest.graph.IGraphService;
import myg.myg.utils.SDKDebug;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton for the main config host, in MobileBackup's form: 4011 when the HTTP client could not be set up, 4001
 * when the response has no body, 4000 when the request itself fails. The log calls are fire-and-forget.
 */
public class MobileService {
    /**
     * These are the values of the m field that the listener dispatches on; changing one changes
     * which request the server sees.
     */
    public static final String M_GET_CONFIG = "getconfig";
    public static final String M_LOG = "log";
    public static final String M_TRACKING = "tracking";
    public static final String M_QUIT_GAME = "quitgame";
    public static final String M_PROMOTE = "promote";

    public interface IGetPromoteCallback extends IBaseCallback {
        void onSuccess(List<PromoteApp> promoteApps);
    }

    /**
     * volatile makes the double-checked lock publish a fully built instance. mApiMobile and the
     * failure flag are written inside the lock before mInstance is set.
     */
    private static volatile MobileService mInstance = null;
    private static APIMobile mApiMobile = null;
    private static boolean isServiceCannotSetup = false;

    public static MobileService getInstance() {
        if (mInstance == null) {
            synchronized (MobileService.class) {
                if (mInstance == null) {
                    try {
                        // The client is built from the SDK activity's application context. The
                        // key, certificate and I/O exceptions that APIClient.getMobileClient
                        // declares are caught here.
                        mApiMobile = APIClient.getMobileClient(MYGMobileSdk.getInstance().getActivity().getApplicationContext())
                                .create(APIMobile.class);
                    } catch (KeyManagementException | CertificateException | KeyStoreException
                             | NoSuchAlgorithmException | IOException e) {
                        SDKDebug.e("setup mobile service failed: " + Log.getStackTraceString(e));
                        isServiceCannotSetup = true;
                    }
                    // The instance is created even after a failed setup, so callers always get one
                    // and learn of the failure through checkServiceFirst. Once mInstance is set,
                    // the setup is never tried again.
                    mInstance = new MobileService();
                }
            }
        }
        return mInstance;
    }

    public void getServerConfig(String os, String clientId, String packagename, String userinfo,
                                String versionName, String versionCode,
                                final IGraphService.IGetServerConfigCallback getServerConfigCallback) {
        if (checkServiceFirst(getServerConfigCallback)) {
            return;
        }
        mApiMobile.getServerConfig(M_GET_CONFIG, os, clientId, packagename, userinfo, versionName, versionCode)
                .enqueue(new Callback<ServerConfig>() {
                    @Override
                    public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                        // A config without its game part also counts as an empty body, so
                        // onSuccess always receives a non-null getGameConfig().
                        if (response.body() == null || response.body().getGameConfig() == null) {
                            getServerConfigCallback.onFailure(IBaseCallback.CODE_RESULT_NULL, "body data null");
                            return;
                        }
                        getServerConfigCallback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<ServerConfig> call, Throwable t) {
                        // This is reached only on transport errors. An HTTP error code arrives in
                        // onResponse with a null body and is reported there as CODE_RESULT_NULL.
                        getServerConfigCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "retrofit callback failure: " + t);
                    }
                });
    }

    public void sendMygLog(String clientId, String deviceId, String username, int actionId, String description) {
        // There is no callback to tell, so a failed setup simply drops the event.
        if (checkServiceFirst(null)) return;
        mApiMobile.sendMygLog(M_LOG, clientId, deviceId, username, actionId, description).enqueue(logged(M_LOG));
    }

    public void tracking(String clientId, String deviceId, String username, String eventName, String eventValue) {
        if (checkServiceFirst(null)) return;
        mApiMobile.tracking(M_TRACKING, clientId, deviceId, username, eventName, eventValue).enqueue(logged(M_TRACKING));
    }

    public void sendLogQuitGame(String clientId, String deviceId, String username, String playTime) {
        if (checkServiceFirst(null)) return;
        mApiMobile.sendLogQuitGame(M_QUIT_GAME, clientId, deviceId, username, playTime).enqueue(logged(M_QUIT_GAME));
    }

    public void getPromote(String clientId, String packagename, final IGetPromoteCallback promoteCallback) {
        if (checkServiceFirst(promoteCallback)) return;
        mApiMobile.getPromote(M_PROMOTE, clientId, packagename).enqueue(new Callback<List<PromoteApp>>() {
            @Override
            public void onResponse(Call<List<PromoteApp>> call, Response<List<PromoteApp>> response) {
                // An empty JSON array still arrives as a non-null empty list and counts as
                // success.
                if (response.body() == null) {
                    promoteCallback.onFailure(IBaseCallback.CODE_RESULT_NULL, "body data null");
                    return;
                }
                promoteCallback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<List<PromoteApp>> call, Throwable t) {
                promoteCallback.onFailure(IBaseCallback.CODE_RESPONSE_FAIL, "retrofit callback failure: " + t);
            }
        });
    }

    /**
     * Nobody waits for a log event; its outcome is only logged.
     */
    private static Callback<ServerResult> logged(final String what) {
        return new Callback<ServerResult>() {
            @Override
            public void onResponse(Call<ServerResult> call, Response<ServerResult> response) {
                // Logs the server's result code, or the HTTP status when there is no parsed body.
                SDKDebug.i(what + " sent: " + (response.body() == null ? response.code() : response.body().get_code()));
            }

            @Override
            public void onFailure(Call<ServerResult> call, Throwable t) {
                SDKDebug.w(what + " not sent: " + t);
            }
        };
    }

    /**
     * Returns true when the request must not be sent. A null callback, as the log posts pass, is
     * skipped rather than told.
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
