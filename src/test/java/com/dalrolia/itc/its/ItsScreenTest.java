/*
 * Tests the task screen end to end under Robolectric against a test server reached through
 * TestSupport, whose its part holds the tasks and promotions. setUp resets that data, builds a
 * plain host activity and waits for ITSSdk's init callback. openScreen then starts the task screen
 * from the intent ITSSdk fires and waits until both pages' lists match the server's counts and
 * their loading icons are gone. Tests seed tasks or promotions on the server and act through list
 * rows, dialogs and view models. They poll server fields with TestSupport.waitUntil, because
 * results arrive asynchronously.
 */
package com.dalrolia.itc.its;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrolia.itc.its.inteface.iTSListener;
import com.dalrolia.itc.its.model.objects.TaskDetail;
import com.dalrolia.itc.its.utils.SdkException;
import com.dalrolia.itc.its.view.task.ItsTaskActivity;
import com.dalrolia.itc.its.view.task.component.TaskDetailFactory;
import com.dalrolia.itc.its.view.task.component.TaskListItemAdapter;
import com.dalrolia.itc.its.view.task.component.taskdetail.DialogSurveyView;
import com.dalrolia.itc.its.viewmodel.TaskViewModel;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.TestSupport;
import standin.ItsHost;
import standin.StandInServer;

/** ITS screens (issue 10) against the stand-in ITS server. */
@RunWith(RobolectricTestRunner.class)
public class ItsScreenTest {
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The empty-list test counts on this to start with no seeded tasks.
        server.its.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean ready = new AtomicBoolean();
        // An init error becomes an AssertionError carrying the SDK's message, and new-task notices
        // are ignored.
        ITSSdk.getInstance().initSdk(game, ItsHost.CLIENT_ID, ItsHost.SECRET_KEY, new JSONObject(), new iTSListener() {
            @Override
            public void OnInitializeSuccess() {
                ready.set(true);
            }

            @Override
            public void onInitializeError(SdkException e) {
                throw new AssertionError(e.getMessage());
            }

            @Override
            public void onNotifyNewTask(int taskId) {
            }
        });
        // Every ITSSdk call in the tests needs this init to have finished first.
        TestSupport.waitUntil("init", ready::get);
    }

    private static JsonObject content(String... nameValues) {
        // Builds a JsonObject from name, value pairs, so content("event", "level_up") gives
        // {"event":"level_up"}. The arguments must come in pairs.
        JsonObject o = new JsonObject();
        for (int i = 0; i < nameValues.length; i += 2) o.addProperty(nameValues[i], nameValues[i + 1]);
        return o;
    }

    /** The screen as ITSSdk opens it, with both lists loaded. */
    private ItsTaskActivity openScreen() throws Exception {
        ITSSdk.getInstance().showTaskScreen(game);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // screen itself from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ItsTaskActivity.class.getName(), intent.getComponent().getClassName());
        ItsTaskActivity screen = Robolectric.buildActivity(ItsTaskActivity.class, intent).setup().get();
        // Fragment index 0 is the task page and index 1 the promotion page. The wait also covers
        // the moment before the fragments have views.
        TestSupport.waitUntil("lists", () -> list(screen, 0) != null && list(screen, 1) != null
                && list(screen, 0).getAdapter().getCount() == server.its.tasks.size()
                && list(screen, 1).getAdapter().getCount() == server.its.promotions.size()
                && loadingDone(screen, 0) && loadingDone(screen, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the lists' double-tap guards
        return screen;
    }

    private static View page(ItsTaskActivity screen, int index) {
        return screen.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static ListView list(ItsTaskActivity screen, int index) {
        View page = page(screen, index);
        // This is null while the fragment has no view yet, which lets the wait in openScreen keep
        // polling instead of throwing.
        return page == null ? null : page.findViewById(R.id.lvItemList);
    }

    private static boolean loadingDone(ItsTaskActivity screen, int index) {
        return page(screen, index).findViewById(R.id.ivloadingIcon).getVisibility() == View.GONE;
    }

    private static TextView row(ListView list, int position, int id) {
        // Inflates a fresh row with no convertView, so the text reflects the adapter's current
        // data each time it is polled.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void screenShowsTasksAndPromotionsAndMarksNewOnesReadOrSeen() throws Exception {
        String task = server.its.addTask("video", "Watch the trailer", new JsonObject()).get("taskId").getAsString();
        String promo = server.its.addPromotion("Double gems", "<p>x2</p>").get("notificationId").getAsString();
        ItsTaskActivity screen = openScreen();

        // "Go" is the button text for a new task; the claim test shows "Claim" for a done one.
        assertEquals("Watch the trailer", row(list(screen, 0), 0, R.id.tvTitle).getText().toString());
        assertEquals("Go", row(list(screen, 0), 0, R.id.buttonAction).getText().toString());
        // Opening the screen is what marks new items: the task's readState becomes read and the
        // promotion's becomes seen, without any tap.
        TestSupport.waitUntil("marked", () -> server.its.taskField(task, "readState").equals("read")
                && server.its.promotionReadState(promo).equals("seen"));
    }

    @Test
    public void emptyListShowsItsEmptyText() throws Exception {
        ItsTaskActivity screen = openScreen();
        View page = page(screen, 0);
        // No task is seeded, so page 0 has an empty adapter and shows its empty view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llEmptyView).getVisibility());
        assertEquals("No missions yet", ((TextView) page.findViewById(R.id.tvEmptyViewLabel)).getText().toString());
    }

    @Test
    public void claimingADoneTaskChangesItOnServerAndListAndShowsTheReward() throws Exception {
        JsonObject seeded = server.its.addTask("in_app", "Reach level 5", content("event", "level_up"));
        String id = seeded.get("taskId").getAsString();
        ITSSdk.getInstance().levelUp("u1", "s1", "r1", 5); // the server's rule: the named event does the task
        // The screen opens only after the server marks the task done, so its first row already
        // offers Claim.
        TestSupport.waitUntil("done", () -> server.its.taskField(id, "status").equals("done"));
        ItsTaskActivity screen = openScreen();
        ListView list = list(screen, 0);
        View button = list.getAdapter().getView(0, null, list).findViewById(R.id.buttonAction);
        assertEquals("Claim", ((TextView) button).getText().toString());

        button.performClick();
        // The claim must reach the server and also refresh the row in place, since the same list
        // is polled.
        TestSupport.waitUntil("claimed", () -> server.its.taskField(id, "status").equals("claimed")
                && row(list, 0, R.id.buttonAction).getText().toString().equals("Claimed"));
        // The reward sheet is found by its fragment tag.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("rewardBottomSheet"));
    }

    /** A row the list recycles shows its own task's gift, not the one the row showed before. */
    @Test
    public void recycledRowDropsThePreviousGiftImage() {
        JsonObject withIcon = server.its.addTask("video", "A", new JsonObject());
        // Points the gift icon at a packaged drawable through an android.resource URI, so loading
        // the image needs no network.
        withIcon.addProperty("rewardIcon", "android.resource://" + game.getPackageName() + "/" + R.drawable.its_icon_new);
        JsonObject plain = server.its.addTask("video", "B", new JsonObject());
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ListView list = new ListView(game);
        TaskListItemAdapter adapter = new TaskListItemAdapter(game, java.util.List.of(
                gson.fromJson(withIcon, TaskDetail.class), gson.fromJson(plain, TaskDetail.class)), null, null);
        View row = adapter.getView(0, null, list);
        ImageView gift = row.findViewById(R.id.tvGiftImage);
        // The layout's own drawable is kept to detect when the loaded icon replaces it.
        android.graphics.drawable.Drawable layoutGift = gift.getDrawable();
        TestSupport.waitUntil("icon", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // past Picasso's batch delay
            return gift.getDrawable() != layoutGift;
        });
        // Reuses row 0's view as the convertView for task B, which has no rewardIcon, as a list
        // does when scrolling.
        adapter.getView(1, row, list);
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if binding B resets the image to the default gift drawable instead of
        // keeping A's loaded icon.
        assertEquals(R.drawable.gss_ic_fl_gift, shadowOf(gift.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void claimRefusedByServerRestoresTheTask() {
        String id = server.its.addTask("video", "Watch", new JsonObject()).get("taskId").getAsString();
        TaskDetail task = new com.google.gson.Gson().fromJson(server.its.tasks.get(id), TaskDetail.class);
        // The view model is built straight from the task JSON stored on the server, with no screen
        // needed.
        TaskViewModel vm = new TaskViewModel(task);
        AtomicReference<String> restored = new AtomicReference<>();
        vm.setCallbackListener(new Listener() {
            @Override
            public void onRestoreWhenError(TaskDetail taskDetail) {
                restored.set(taskDetail.getStatus());
            }
        });
        vm.claimTask("");
        TestSupport.waitUntil("restore", () -> restored.get() != null);
        // The restored status is "new" both in the view model's callback and on the server, so a
        // refused claim changes neither.
        assertEquals("new", restored.get());
        assertEquals("new", server.its.taskField(id, "status"));
    }

    /** Shows the task's dialog over the screen; answers its content view. */
    private View showDialog(ItsTaskActivity screen, String id) {
        TaskDetail task = new com.google.gson.Gson().fromJson(server.its.tasks.get(id), TaskDetail.class);
        TaskViewModel vm = new TaskViewModel(task);
        // The dialog is made from the view model and shown through TaskDetailViewInterface, then
        // polled until its view exists.
        DialogFragment dialog = (DialogFragment) TaskDetailFactory.createDialog(vm);
        ((com.dalrolia.itc.its.view.task.component.taskdetail.TaskDetailViewInterface) dialog).showDialog(screen, vm);
        TestSupport.waitUntil("dialog", () -> dialog.getView() != null);
        return dialog.getView();
    }

    @Test
    public void videoCountdownCompletesTheVideoTask() throws Exception {
        // The video task has a 3-second duration and points at the server's video page; content
        // sets both fields.
        String id = server.its.addTask("video", "Watch", content("videoUrl", server.baseUrl() + "its/video", "duration", "3"))
                .get("taskId").getAsString();
        View view = showDialog(openScreen(), id);
        WebView web = view.findViewById(R.id.htmldialog_webview);
        // Robolectric does not load pages, so the test calls the WebViewClient callbacks itself to
        // simulate the load finishing.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl() + "its/video");
        // A failed sub-resource, here a favicon, must not close the dialog, which the last
        // assertion checks.
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource(server.baseUrl() + "favicon.ico"), null);
        // Finishing the page load moves the task to processing on the server.
        TestSupport.waitUntil("processing", () -> server.its.taskField(id, "status").equals("processing"));
        // Advancing the main looper 4 seconds runs past the 3-second countdown, after which the
        // task becomes done and the label reads Completed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestSupport.waitUntil("done", () -> server.its.taskField(id, "status").equals("done"));
        assertEquals("Completed", ((TextView) view.findViewById(R.id.htmldialog_textview)).getText().toString());
        assertTrue("a sub-resource's failure leaves the dialog open", web.isAttachedToWindow());
    }

    /** A failed image or script of the page, not the page itself. */
    private static WebResourceRequest subResource(String url) {
        // isForMainFrame returning false is what marks this failure as not the page's; the other
        // methods return fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void surveyAndInAppDialogsMoveTheirTasks() throws Exception {
        String url = server.baseUrl() + "its/survey";
        String survey = server.its.addTask("survey", "Survey", content("surveyUrl", url)).get("taskId").getAsString();
        // The in-app task's title is checked on its dialog later.
        String inApp = server.its.addTask("in_app", "Enter game", content("title", "Enter", "imageUrl", "")).get("taskId").getAsString();
        ItsTaskActivity screen = openScreen();

        WebView web = showDialog(screen, survey).findViewById(R.id.survey_webview);
        // Page start and finish are simulated as in the video test.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource(server.baseUrl() + "favicon.ico"), null);
        assertTrue("a sub-resource's failure leaves the survey open", web.isAttachedToWindow());
        // the page calls the bridge, which runs on a thread of its own
        AtomicReference<Throwable> bridgeError = new AtomicReference<>();
        // The bridge object is fetched by the name the page script uses, ItsJavaScriptInterface.
        Thread bridge = new Thread(() -> ((DialogSurveyView.SurveyJavaScriptInterface) shadowOf(web)
                .getJavascriptInterface("ItsJavaScriptInterface")).onSurveyTaskComplete("{}"));
        // Any exception on that thread is captured and asserted null, because an uncaught one
        // would not fail the test otherwise.
        bridge.setUncaughtExceptionHandler((t, e) -> bridgeError.set(e));
        bridge.start();
        // join waits for the bridge call to return before the error check.
        bridge.join();
        assertNull(bridgeError.get());
        TestSupport.waitUntil("survey complete", () -> server.its.taskField(survey, "status").equals("complete"));
        // Completing the survey closes its dialog, so the WebView leaves the window, and the
        // server records submitForm in the task's progress.
        assertFalse(web.isAttachedToWindow());
        assertTrue(server.its.tasks.get(survey).getAsJsonObject("progress").get("submitForm").getAsBoolean());

        View inAppView = showDialog(screen, inApp);
        assertEquals("Enter", ((TextView) inAppView.findViewById(R.id.notificaion_title)).getText().toString());
        // Closing the in-app notice is what moves its task to final on the server.
        inAppView.findViewById(R.id.notification_closeButton).performClick();
        TestSupport.waitUntil("in-app final", () -> server.its.tasks.get(inApp).has("final"));
    }

    @Test
    public void promotionOpensItsDetailAndIsMarkedRead() throws Exception {
        String promo = server.its.addPromotion("Double gems", "<p>x2</p>").get("notificationId").getAsString();
        ItsTaskActivity screen = openScreen();
        ListView list = list(screen, 1);
        // performItemClick runs the list's item listener as a tap on the first promotion would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.waitUntil("read", () -> server.its.promotionReadState(promo).equals("read"));
        // The detail dialog is found by its fragment tag and shows the seeded title.
        DialogFragment detail = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DialogPromotionDetail");
        assertEquals("Double gems", ((TextView) detail.getView().findViewById(R.id.news_title)).getText().toString());
    }

    /** TaskCallbackListener with nothing to do but what a test overrides. */
    private abstract static class Listener implements TaskViewModel.TaskCallbackListener {
        /**
         * onRestoreWhenError is the one callback left undefined here, so each anonymous subclass
         * must supply it.
         */
        public void onComplete(TaskDetail taskDetail, String taskId) {}
        public void onClaim(TaskDetail taskDetail, String taskId) {}
        public void onProcessing(TaskDetail taskDetail) {}
        public void onDone(TaskDetail taskDetail, String taskId) {}
        public void onFinal(TaskDetail taskDetail, String taskID) {}
    }
}
