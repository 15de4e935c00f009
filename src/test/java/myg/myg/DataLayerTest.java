/*
 * Checks the SDK's data-layer rules on top of SdkTestBase's server, activity, connect() and
 * signIn(). The signed-in user is written to preferences, and a session with expires_in 0 still
 * counts as logged in but expired. The server config is reused until its timeExpire passes, which
 * is measured by the server's main-config request count. The debug switch gates SDK logging, HTTP
 * bodies included. enqueueWithRetry resends a call after transport failures and reports a single
 * failure at the end.
 */
package myg.myg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.services.SdkTestBase;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.helper.APIHelper;
import myg.myg.utils.SDKDebug;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/** The rules the data layer keeps: the signed-in user and the config outlive a restart until they expire; retries. */
public class DataLayerTest extends SdkTestBase {

    @Test
    public void signedInUserIsKeptAcrossRestartsUntilItsSessionExpires() {
        connect();
        UserSession session = signIn("keeper01", "secret1");
        // kept in the SDK's preferences file, which a new process reads back
        String stored = activity.getSharedPreferences("myg_sdk_pref", 0).getString("myg_pref_current_user", "");
        assertTrue(stored.contains(session.getAccessToken()));
        assertEquals(session.getAccessToken(), UserCache.getCurrentUser().getUserSession().getAccessToken());
        assertFalse(UserCache.isAccesstokenExpired());

        UserCache expired = new UserCache();
        // expires_in 0 makes a session that is already expired when it is added.
        expired.setUserSession(new Gson().fromJson("{\"access_token\":\"t\",\"expires_in\":0,\"user\":\"u\"}", UserSession.class));
        UserCache.addUser(expired);
        // An expired session still counts as logged in; expiry is reported separately.
        assertTrue(UserCache.isLoggedIn());
        assertTrue(UserCache.isAccesstokenExpired());

        UserCache.logout();
        assertFalse(UserCache.isLoggedIn());
        // With no user at all, isAccesstokenExpired reports true.
        assertTrue(UserCache.isAccesstokenExpired());
    }

    @Test
    public void savedConfigIsUsedUntilItsTimeExpirePasses() {
        connect();
        assertFalse(ServerConfig.isServerConfigExpired());
        // The request count after the first connect; a second connect while the config is valid
        // must not raise it.
        int asked = server.account.mainConfigRequests.get();
        connect();
        assertEquals("a config that has not expired is not asked for again", asked, server.account.mainConfigRequests.get());

        // timeExpire 0 saves a config that is already expired, so the next connect fetches again,
        // giving asked + 1.
        ServerConfig.saveConfig(new Gson().fromJson("{\"gameConfig\":{\"timeExpire\":0}}", ServerConfig.class));
        assertTrue(ServerConfig.isServerConfigExpired());
        connect();
        assertEquals(asked + 1, server.account.mainConfigRequests.get());
    }

    @Test
    public void debugSwitchTurnsSdkLoggingOnAndOff() {
        MYGMobileSdk.getInstance().setDebugEnable(true);
        // Only messages logged while debug is on appear under the "MYGSdk" tag.
        SDKDebug.i("logging on");
        MYGMobileSdk.getInstance().setDebugEnable(false);
        SDKDebug.i("logging off");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MYGSdk")) logged.add(item.msg);
        assertEquals(List.of("logging on"), logged);

        // the main client's request and response bodies go to the SDK log alone, so only while debug is on
        List<String> okHttpLog = new ArrayList<>();
        // Catches java.util.logging records under OkHttpClient's logger name; none of them may
        // contain event bodies.
        Handler platformLog = new Handler() {
            public void publish(LogRecord record) {
                okHttpLog.add(record.getMessage());
            }

            public void flush() {}

            public void close() {}
        };
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(platformLog);
        try {
            connect();
            // Sent with debug off: it must reach the server but appear in neither log.
            MYGMobileSdk.getInstance().tracking(activity, "quiet", "1");
            TestSupport.waitUntil("tracked", () -> server.account.events.stream().anyMatch(e -> "quiet".equals(e.get("eventname"))));
            MYGMobileSdk.getInstance().setDebugEnable(true);
            MYGMobileSdk.getInstance().tracking(activity, "loud", "1");
            // With debug on, the request carrying eventname=loud is expected in the SDK log.
            TestSupport.waitUntil("logged", () -> ShadowLog.getLogsForTag("MYGSdk").stream().anyMatch(i -> i.msg.contains("eventname=loud")));
        } finally {
            // Restored in finally, so a failed wait cannot leave debug on or the handler attached
            // for later tests.
            MYGMobileSdk.getInstance().setDebugEnable(false);
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(platformLog);
        }
        assertFalse(okHttpLog.stream().anyMatch(m -> m.contains("eventname=")));
        assertFalse(ShadowLog.getLogsForTag("MYGSdk").stream().anyMatch(i -> i.msg.contains("eventname=quiet")));
    }

    interface Ping {
        @GET("ping")
        Call<ResponseBody> ping();
    }

    @Test
    public void transportFailureIsSentAgainUpToTheRetryCount() throws Exception {
        // Port 0 picks a free loopback port, with a backlog of 10.
        try (ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            AtomicInteger attempts = new AtomicInteger();
            // Accepts each connection and closes it at once, so every attempt fails at the
            // transport level with no HTTP response, and attempts counts them.
            Thread hangUp = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = socket.accept();
                        attempts.incrementAndGet();
                        s.close();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            });
            hangUp.setDaemon(true);
            hangUp.start();
            Ping ping = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + socket.getLocalPort() + "/")
                    .client(new OkHttpClient.Builder().retryOnConnectionFailure(false).build())
                    .build().create(Ping.class);
            AtomicReference<Throwable> failure = new AtomicReference<>();
            AtomicInteger failures = new AtomicInteger();
            // A retry count of 2 means one first attempt plus two resends, 3 connections in all,
            // with onFailure called once after the last.
            APIHelper.enqueueWithRetry(ping.ping(), 2, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    throw new AssertionError("no response expected");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    failures.incrementAndGet();
                    failure.set(t);
                }
            });
            TestSupport.waitUntil("the last failure", () -> failure.get() != null);
            assertEquals(3, attempts.get());
            assertEquals(1, failures.get());
        }
    }
}
