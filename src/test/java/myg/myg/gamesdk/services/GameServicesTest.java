/*
 * Robolectric tests of MYGMobileSdk, GameServices and GameCenter against the local test server:
 * fetching config with fallback to the backup host, fast login, register and login with an
 * MD5-hashed password, OAuth sign-up and sign-in, token-authenticated services, balance, profile
 * and history, revalidating a cached session, and event logging with promoted apps. Each call's
 * callback writes into an AtomicReference that await polls until non-null, so one reference is
 * reused across steps by setting it back to null between them.
 */
package myg.myg.gamesdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.TestSupport;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.BalanceFinished;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.callback.ProfileFinished;
import myg.myg.gamesdk.callback.TransactionFinished;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.entities.UserOAuth;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.helper.UserProfileHelper;
import myg.myg.network.entities.graph.BalanceData;
import myg.myg.network.entities.graph.TransactionHistoryData;
import myg.myg.network.entities.graph.UserProfileData;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.rest.APIClient;
import myg.myg.network.rest.graph.APIGraph;
import myg.myg.utils.MD5;
import standin.AccountHost;

public class GameServicesTest extends SdkTestBase {

    /**
     * With the main host up, exactly one config request goes there and none to the backup, and
     * both the domain server and the SDK endpoint become the server base URL.
     */
    @Test
    public void createGetsConfigFromMainHost() {
        connect();
        assertEquals(1, server.account.mainConfigRequests.get());
        assertEquals(0, server.account.backupConfigRequests.get());
        assertEquals(server.baseUrl(), ServerConfig.getConfig().getGameConfig().getDomainServer());
        assertEquals(server.baseUrl(), MYGMobileSdk.getInstance().getMobileSdkConfig().getEndPoint());
    }

    /**
     * With the main host down, create asks the backup host once and still ends up with the client
     * secret configured.
     */
    @Test
    public void createTurnsToBackupWhenMainFails() {
        server.account.mainDown = true;
        connect();
        assertEquals(1, server.account.backupConfigRequests.get());
        assertEquals(AccountHost.CLIENT_SECRET, MYGMobileSdk.getInstance().getMobileSdkConfig().getClientSecret());
    }

    /**
     * An unknown client id makes createSdk return false after one request to the backup host, so
     * the backup is tried once before create gives up.
     */
    @Test
    public void createReportsFailureWhenNoHostKnowsTheGame() {
        MobileSdkConfig config = new MobileSdkConfig();
        config.setClientId("unknown-game");
        assertFalse(TestSupport.createSdk(activity, config));
        assertEquals(1, server.account.backupConfigRequests.get());
    }

    /**
     * setUpHost gives each test a new ANDROID_ID, so the first fast login creates an account (user
     * type 6). After logout, the same device signs into the same user with a new access token, and
     * the account is still unlinked.
     */
    @Test
    public void fastLoginSignsNewDeviceUpThenKnownDeviceIn() {
        connect();
        UserSession first = fastLogin();
        assertEquals(6, UserCache.getCurrentUser().getUserType());
        MYGMobileSdk.getInstance().doLogout();
        UserSession second = fastLogin();
        assertEquals(first.getUser(), second.getUser());
        assertTrue(!first.getAccessToken().equals(second.getAccessToken()));
        assertFalse(second.getIsLinked());
    }

    /**
     * The server stores MD5.crypt of the password. A wrong password reaches onFailure as "-2 wrong
     * username or password". A correct login becomes UserCache's current session with user type 0.
     */
    @Test
    public void accountRegisterThenLoginWithMd5Password() {
        connect();
        AtomicReference<Object> result = new AtomicReference<>();
        GameCenter.getInstance().doRegister("player01", "secret1", "0900000000", null, loginCallback(result));
        assertEquals("player01", ((UserSession) await("register", result)).getUser());
        assertEquals(MD5.crypt("secret1"), server.account.user("player01").password);

        result.set(null);
        GameCenter.getInstance().doLogin("player01", "wrong-pass", loginCallback(result));
        assertEquals("-2 wrong username or password", await("wrong login", result));

        result.set(null);
        GameCenter.getInstance().doLogin("player01", "secret1", loginCallback(result));
        UserSession session = (UserSession) await("login", result);
        assertEquals(session.getAccessToken(), UserCache.getCurrentUser().getUserSession().getAccessToken());
        assertEquals(0, UserCache.getCurrentUser().getUserType());
    }

    /**
     * Type 2 signs up once with user type TYPE_GOOGLE; the same call again signs into the same
     * user instead of creating another. The last call checks that a null email still produces a
     * session.
     */
    @Test
    public void oauthLoginSignsUpOnceThenSignsIn() {
        connect();
        AtomicReference<Object> result = new AtomicReference<>();
        MYGMobileSdk.getInstance().doLoginOAuth(2, "an.player@gmail.com", "token", "An", "g-42", loginCallback(result));
        UserSession first = (UserSession) await("oauth sign-up", result);
        assertEquals(UserOAuth.TYPE_GOOGLE, UserCache.getCurrentUser().getUserType());
        result.set(null);
        MYGMobileSdk.getInstance().doLoginOAuth(2, "an.player@gmail.com", "token", "An", "g-42", loginCallback(result));
        assertEquals(first.getUser(), ((UserSession) await("oauth login", result)).getUser());

        // a Google account without an email signs in under its id
        result.set(null);
        MYGMobileSdk.getInstance().doLoginOAuth(2, null, "token", "Bao", "g-43", loginCallback(result));
        assertTrue(await("oauth without email", result) instanceof UserSession);
    }

    /** The account's services, asked for with its token on the graph client the SDK builds. */
    @Test
    public void accountServicesAreAskedWithTheToken() throws Exception {
        connect();
        UserSession session = signIn("player01", "secret1");
        // The graph client is built on the domain server from the fetched config, the same host
        // the SDK talks to; get_code 1 marks an accepted token.
        APIGraph api = APIClient.getGraphClient(activity, MYGMobileSdk.getInstance().getServerConfig().getGameConfig().getDomainServer())
                .create(APIGraph.class);
        assertEquals(1, api.getAccountService(session.getAccessToken()).execute().body().get_code());
    }

    @Test
    public void balanceProfileAndHistoryComeFromServer() {
        connect();
        signIn("richplayer", "secret1");
        // The balance and a history entry are written straight into the server's user record, so
        // the three calls below must return exactly those values.
        AccountHost.User user = server.account.user("richplayer");
        user.balance = 50000;
        JsonObject entry = new JsonObject();
        entry.addProperty("trans_id", "T1");
        entry.addProperty("description", "Nạp thẻ");
        entry.addProperty("amount", 50000);
        user.history.add(entry);

        AtomicReference<Object> result = new AtomicReference<>();
        GameServices.getInstance().doGetBalance(new BalanceFinished() {
            @Override
            public void onSuccess(BalanceData data) {
                result.set(data);
            }

            @Override
            public void onFailure(SdkResult r) {
                result.set(r);
            }
        });
        assertEquals(50000, ((BalanceData) await("balance", result)).getBalance());

        result.set(null);
        GameServices.getInstance().doGetProfile(new ProfileFinished() {
            @Override
            public void onSuccess(UserProfileData data) {
                result.set(data);
            }

            @Override
            public void onFailure(SdkResult r) {
                result.set(r);
            }
        });
        UserProfileData profile = (UserProfileData) await("profile", result);
        assertEquals("richplayer", profile.getAccountName());
        // This matches the mobile number SdkTestBase.signIn registers every user with; the fetched
        // profile also becomes UserProfileHelper's current profile.
        assertEquals("0901234567", profile.getMobile());
        assertEquals(profile, UserProfileHelper.getCurrentProfile());

        result.set(null);
        GameServices.getInstance().doGetTransactionHistory(new TransactionFinished() {
            @Override
            public void onSuccess(List<TransactionHistoryData> data) {
                result.set(data);
            }

            @Override
            public void onFailure(SdkResult r) {
                result.set(r);
            }
        });
        List<?> history = (List<?>) await("history", result);
        assertEquals("T1", ((TransactionHistoryData) history.get(0)).getTransId());
    }

    /**
     * With no signed-in user, doGetBalance fails synchronously with -1, so result is read without
     * waiting; onSuccess stays empty because it must not run.
     */
    @Test
    public void accountDataWithoutSignedInUserFailsWithoutAsking() {
        connect();
        AtomicReference<SdkResult> result = new AtomicReference<>();
        GameServices.getInstance().doGetBalance(new BalanceFinished() {
            @Override
            public void onSuccess(BalanceData data) {
            }

            @Override
            public void onFailure(SdkResult r) {
                result.set(r);
            }
        });
        assertEquals(-1, result.get().getStatus());
    }

    /**
     * doAuth type 0 with a cached session returns that same token. After expireSessions the server
     * refuses it: the failure carries -401 and the cached current user is cleared.
     */
    @Test
    public void cachedSessionIsConfirmedOrDropped() {
        connect();
        UserSession session = signIn("cachedone", "secret1");
        AtomicReference<Object> result = new AtomicReference<>();
        AuthFinished auth = new AuthFinished() {
            @Override
            public void onSuccess(UserSession s) {
                result.set(s);
            }

            @Override
            public void onFailure(SdkResult r) {
                result.set(r);
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }
        };
        MYGMobileSdk.getInstance().doAuth(activity, 0, auth);
        assertEquals(session.getAccessToken(), ((UserSession) await("auth", result)).getAccessToken());

        server.account.expireSessions();
        result.set(null);
        MYGMobileSdk.getInstance().doAuth(activity, 0, auth);
        assertEquals(-401, ((SdkResult) await("refused auth", result)).getStatus());
        assertNull(UserCache.getCurrentUser());
    }

    @Test
    public void logsAndPromotedAppsGoThroughConfigHost() {
        // btnGame is enabled and one promoted app is added before connect, so the config the SDK
        // loads already includes them; getListPromoteApps later holds exactly that app.
        server.account.game().config.getAsJsonObject("buttons").getAsJsonObject("btnGame").addProperty("enabled", true);
        JsonObject app = new JsonObject();
        app.addProperty("name", "Other game");
        app.addProperty("packageName", "other.game");
        server.account.game().promoteApps.add(app);
        connect();
        MYGMobileSdk.getInstance().doSendMygLog(activity, 7, "level up");
        MYGMobileSdk.getInstance().onDestroy();
        // Events are delivered asynchronously, so the test waits for the log, tracking and
        // quitgame events (at least three) and for the promoted-app list before asserting.
        TestSupport.waitUntil("events", () -> server.account.events.size() >= 3
                && MYGMobileSdk.getInstance().getListPromoteApps() != null);
        assertEquals(1, MYGMobileSdk.getInstance().getListPromoteApps().size());
        Map<String, String> log = find("log");
        assertEquals("7", log.get("actionid"));
        assertEquals("level up", log.get("description"));
        assertEquals("open_app", find("tracking").get("eventname"));
        assertTrue(find("quitgame").containsKey("playtime"));
    }

    private Map<String, String> find(String m) {
        // Returns the first event whose "m" field matches, and throws AssertionError if there is
        // none, so a missing event fails the test by name.
        return server.account.events.stream().filter(e -> m.equals(e.get("m"))).findFirst().orElseThrow(AssertionError::new);
    }

    private UserSession fastLogin() {
        AtomicReference<Object> result = new AtomicReference<>();
        MYGMobileSdk.getInstance().doFastLogin(activity, new FastLoginFinished() {
            @Override
            public void onSuccess(UserSession data) {
                result.set(data);
            }

            @Override
            public void onFailure(SdkResult r) {
                // A failure is stored as "status message", so the UserSession cast below throws
                // and shows that the fast login failed.
                result.set(r.getStatus() + " " + r.getMessage());
            }
        });
        return (UserSession) await("fast login", result);
    }
}
