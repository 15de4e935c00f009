/*
 * Helpers for Robolectric tests of the SDK. server() readies the process and returns the shared
 * StandInServer, and waitUntil pumps the main looper so replies from background threads reach
 * their callbacks. createSdk, forgetWidget and widget build on these to start the SDK, drop its
 * widget and find that widget again. Tests call server() first, because Retrofit and Picasso must
 * be set up before the SDK makes its first request.
 */
package myg.myg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.MYGConnectFinished;
import myg.myg.gamesdk.config.MobileSdkConfig;
import standin.StandInServer;

/** What a device gives for free and a Robolectric test under plain Maven has to do itself. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * The stand-in servers of this process, with the SDK pointed at them. Also makes Retrofit post its callbacks
     * to the main looper as on a device (it picks its Android platform only when java.vm.name is "Dalvik"), and
     * installs Picasso's provider (Robolectric creates no manifest providers). Call in @Before.
     */
    public static StandInServer server() throws IOException {
        // The real VM name is saved here and put back in the finally block, so only the Builder
        // created below sees "Dalvik", even if creating it throws.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // The Builder is created only so Retrofit picks its platform while the property reads
            // "Dalvik"; it is never used.
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "myg.myg.com.squareup.picasso");
        return StandInServer.shared();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is fixed once, before polling starts. The condition is checked before every
        // idle, so a condition that already holds costs only the final idle.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // idle runs everything queued on the main looper; the 5 ms sleep then gives network
            // threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs whatever the same pass queued, so follow-up
        // callbacks have run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MYGMobileSdk.create for the game: true once its config is in, false when none could be had. */
    public static boolean createSdk(Activity game, MobileSdkConfig config) {
        // null means no answer yet; waitUntil polls for the first onSuccess or onFailure.
        AtomicReference<Boolean> ok = new AtomicReference<>();
        MYGMobileSdk.getInstance().create(game, config, new MYGConnectFinished() {
            @Override
            public void onSuccess() {
                ok.set(true);
            }

            @Override
            public void onFailure() {
                ok.set(false);
            }
        });
        waitUntil("config", () -> ok.get() != null);
        // The value is never null here, because a missing answer has already failed inside
        // waitUntil.
        return ok.get();
    }

    /** MYGMobileSdk lives as long as the process: a fresh game start drops its widget, built anew by the next doShowWidget. */
    public static void forgetWidget() throws ReflectiveOperationException {
        // The private field is cleared on the singleton by reflection. If the field is renamed,
        // this throws NoSuchFieldException and fails the @Before.
        Field widget = MYGMobileSdk.class.getDeclaredField("mWidgetManager");
        widget.setAccessible(true);
        widget.set(MYGMobileSdk.getInstance(), null);
    }

    /** The SDK's widget: the last view added to the game activity's content. */
    public static View widget(Activity game) {
        FrameLayout content = game.findViewById(android.R.id.content);
        // Relies on the widget being the last child added; with an empty content view,
        // getChildAt(-1) returns null.
        return content.getChildAt(content.getChildCount() - 1);
    }
}
