/*
 * Robolectric tests of the floating widget and user page on ScreenTest's game activity: whether
 * the widget shows (disabled by server config, needs a signed-in user), clicking, dragging and
 * dropping it on the trash, hiding on logout, and the user page's logout and switch-account
 * buttons reaching MygWidgetCallback. widgetEvents records callback calls in order as
 * "logout:user" or "switch:user", so tests compare the whole list and also catch extra calls. The
 * invite test checks the intents each invite-page button starts.
 */
package myg.myg.gamesdk.features.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.MygWidgetCallback;
import myg.myg.gamesdk.entities.UserCache;
import myg.myg.gamesdk.features.ScreenTest;
import myg.myg.gamesdk.features.auth.AuthActivity;
import myg.myg.gamesdk.features.auth.LoginFragment;
import myg.myg.gamesdk.features.invite.InviteFragment;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserSession;
import myg.myg.utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class UserWidgetTest extends ScreenTest {
    /**
     * Stays empty until a callback fires; the switch test polls it to know the login on
     * AuthActivity has finished.
     */
    private final List<String> widgetEvents = new ArrayList<>();
    private final MygWidgetCallback callback = new MygWidgetCallback() {
        @Override
        public void onSwitchUser(UserSession userSession) {
            widgetEvents.add("switch:" + userSession.getUser());
        }

        @Override
        public void onLogout(UserSession userSession) {
            widgetEvents.add("logout:" + userSession.getUser());
        }
    };

    /**
     * doShowWidget reports synchronously through result::set, since the result is read straight
     * away. Status 1 means the widget was added, and the test then waits for a non-zero width so
     * that drag coordinates land on a laid-out view. On failure there is no widget to wait for.
     */
    private SdkResult showWidget() {
        AtomicReference<SdkResult> result = new AtomicReference<>();
        MYGMobileSdk.getInstance().doShowWidget(game, callback, result::set);
        if (result.get().getStatus() == 1) {
            TestSupport.waitUntil("laid out", () -> widget().getWidth() > 0);
        }
        return result.get();
    }

    private View widget() {
        return TestSupport.widget(game);
    }

    /** The trash is the view added to the game's content just before the widget. */
    private View trash() {
        // Depends on insertion order: trash and widget are the last two children of the content
        // FrameLayout, so index count-2 is the trash only while the widget is added right after
        // it.
        FrameLayout content = game.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 2);
    }

    /** Drags the widget by (dx, dy), checking the trash shows meanwhile. */
    private void drag(float dx, float dy) {
        // The touch starts 5 px inside the widget's top-left corner. DOWN, MOVE and UP share
        // downTime t and advance 50 ms each. The trash must be visible during the move and
        // invisible again after release.
        View w = widget();
        float x = w.getX() + 5, y = w.getY() + 5;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        assertEquals(View.VISIBLE, trash().getVisibility());
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        assertEquals(View.INVISIBLE, trash().getVisibility());
    }

    private UserActivity openUserPage() {
        MYGMobileSdk.getInstance().doShowUserPage(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    @Test
    public void widgetIsTurnedOffByTheServer() {
        // With assistiveTouch false in the game config, showWidget returns -1 and the server's
        // message.
        server.account.game().config.addProperty("assistiveTouch", false);
        connect();
        signIn("player01", "secret01");
        SdkResult result = showWidget();
        assertEquals(-1, result.getStatus());
        assertEquals("Widget turn off by server", result.getMessage());
    }

    @Test
    public void widgetNeedsASignedInUser() {
        connect();
        SdkResult result = showWidget();
        assertEquals(-1, result.getStatus());
        assertEquals("User is not logged in.", result.getMessage());
    }

    /**
     * A click starts UserActivity. drag(100, 60) moves x by 100 (within 0.5) and saves the new y
     * as a long; for example, y 200.0 is stored as 260. The second drag uses dx = trash centre x
     * minus widget centre x (likewise for y), so the widget's centre lands on the trash's centre
     * and the widget goes GONE. doHideWidget and doLogout each also hide a shown widget.
     */
    @Test
    public void widgetShowsOpensTheUserPageMovesAndHides() {
        connect();
        signIn("player01", "secret01");
        assertEquals(1, showWidget().getStatus());
        assertEquals(View.VISIBLE, widget().getVisibility());

        widget().performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), page.getComponent().getClassName());

        float x = widget().getX(), y = widget().getY();
        drag(100, 60);
        assertEquals(x + 100, widget().getX(), 0.5f);
        assertEquals((long) (y + 60), new SharedPref(game).getPref("myg_pref_widget_y", 0L));

        View t = trash();
        drag(t.getX() + t.getWidth() / 2f - widget().getX() - widget().getWidth() / 2f,
                t.getY() + t.getHeight() / 2f - widget().getY() - widget().getHeight() / 2f);
        assertEquals(View.GONE, widget().getVisibility());

        showWidget();
        MYGMobileSdk.getInstance().doHideWidget();
        assertEquals(View.GONE, widget().getVisibility());
        showWidget();
        MYGMobileSdk.getInstance().doLogout();
        assertEquals(View.GONE, widget().getVisibility());
    }

    /**
     * Everything here is synchronous: logout reports "logout:player01" through the widget
     * callback, clears UserCache, hides the widget and finishes the page.
     */
    @Test
    public void userPageLogoutReachesTheWidgetCallback() {
        connect();
        signIn("player01", "secret01");
        showWidget();
        UserActivity page = openUserPage();
        assertEquals("player01", ((TextView) page.findViewById(R.id.text_view_user_name)).getText().toString());
        page.findViewById(R.id.button_logout).performClick();
        assertEquals(List.of("logout:player01"), widgetEvents);
        assertFalse(UserCache.isLoggedIn());
        assertEquals(View.GONE, widget().getVisibility());
        assertTrue(page.isFinishing());
    }

    /**
     * Switch account signs the user out and starts AuthActivity. Logging in as player02 there
     * finishes asynchronously, and the only event recorded is "switch:player02", with no logout
     * event for the switch.
     */
    @Test
    public void userPageSwitchAccountReachesTheWidgetCallback() {
        connect();
        signIn("player01", "secret01");
        server.account.addUser("player02", "secret02", "");
        showWidget();
        openUserPage().findViewById(R.id.button_switch_account).performClick();
        assertFalse(UserCache.isLoggedIn());

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        View login = page(Robolectric.buildActivity(AuthActivity.class, intent).setup().get(), LoginFragment.class);
        ((EditText) login.findViewById(R.id.edit_text_username)).setText("player02");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("secret02");
        login.findViewById(R.id.button_login).performClick();
        TestSupport.waitUntil("switched", () -> !widgetEvents.isEmpty());
        assertEquals(List.of("switch:player02"), widgetEvents);
    }

    /**
     * button_invite starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the page link
     * as text. The other buttons start view intents whose data strings are checked; the gift-code
     * link is the server base URL plus "store/standin.giftcode".
     */
    @Test
    public void invitePageButtonsOpenTheirLinks() {
        connect();
        signIn("player01", "secret01");
        UserActivity page = openUserPage();
        View invite = page(page, InviteFragment.class);

        invite.findViewById(R.id.button_invite).performClick();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.facebook.com/standin.game.page", share.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.button_fanpage).performClick();
        assertEquals("fb://page/standin.game.page", shadowOf(page).getNextStartedActivity().getDataString());
        invite.findViewById(R.id.button_group).performClick();
        assertEquals("standin.game.group", shadowOf(page).getNextStartedActivity().getDataString());
        invite.findViewById(R.id.button_giftcode).performClick();
        assertEquals(server.baseUrl() + "store/standin.giftcode", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
