/*
 * Robolectric tests of the SDK's payment flows against the local test server: the in-app store
 * screen, store purchases handed to IabHelper, resending a purchase report that never arrived, the
 * web payment form, and buying an item from the account balance. Each test connects and signs in
 * through SdkTestBase, then drives MYGMobileSdk and reads whichever callback fired from the shared
 * outcome reference. In store tests, storeHelper must run before openIapScreen, because it puts
 * the helper into MYGMobileSdk's static field. Steps that reuse outcome set it back to null first,
 * because every wait only checks for a non-null value.
 */
package myg.myg.gamesdk.features.payment.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import myg.myg.R;
import myg.myg.TestSupport;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.BuyItemFinished;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.common.OpenWebviewActivity;
import myg.myg.gamesdk.entities.IapProductCache;
import myg.myg.gamesdk.entities.InputPaymentData;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.gamesdk.services.GameServices;
import myg.myg.gamesdk.services.SdkTestBase;
import myg.myg.inapputilities.IabHelper;
import myg.myg.inapputilities.IabResult;
import myg.myg.network.entities.graph.BuyItemData;
import myg.myg.network.entities.graph.PaymentData;
import myg.myg.utils.SharedPref;

public class PaymentTest extends SdkTestBase {
    /** The game's licence key pair; the test signs its own purchase with the private half, as the store would. */
    private static KeyPair licenceKey;
    /**
     * Holds the latest result from paymentFinished, buyItemFinished or resend, whichever ran last;
     * each assertion casts it to the type its expected callback stores.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    /**
     * Each branch stores a different type, so a test can tell success (PaymentData), failure
     * (SdkResult) and close (the string "closed") apart with a single reference.
     */
    private final PaymentFinished paymentFinished = new PaymentFinished() {
        @Override
        public void onInAppPurchaseSuccess(PaymentData paymentData) {
            outcome.set(paymentData);
        }

        @Override
        public void onFailure(SdkResult result) {
            outcome.set(result);
        }

        @Override
        public void onClose() {
            outcome.set("closed");
        }
    };

    /**
     * Play services are missing under Robolectric, so create() sets up no store helper: set one up as create does.
     * The store is unavailable here, so its setup fails.
     */
    private IabHelper storeHelper() throws Exception {
        // The key pair lives in a static field and is generated only on the first call, so later
        // calls reuse the same pair instead of generating another.
        if (licenceKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            licenceKey = generator.generateKeyPair();
        }
        // The helper gets the Base64 public half as its licence key; the second test shows a
        // purchase whose signature was not made with the private half is refused, so purchases
        // must come from signedPurchase.
        IabHelper helper = new IabHelper(activity, Base64.getEncoder().encodeToString(licenceKey.getPublic().getEncoded()));
        AtomicReference<IabResult> setup = new AtomicReference<>();
        // Setup is given the one product id the purchase tests use; setup::set captures the
        // result, and the assertion demands BILLING_UNAVAILABLE, so this helper fails loudly if
        // billing ever becomes available in the test environment.
        helper.startSetup(Collections.singletonList("standin.gem.60"), setup::set);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, await("setup", setup).getResponse());
        // set is called with a null target, so mIabHelper is a static field and the helper stays
        // installed for the rest of the test.
        Field field = MYGMobileSdk.class.getDeclaredField("mIabHelper");
        field.setAccessible(true);
        field.set(null, helper);
        return helper;
    }

    /** A paid purchase, signed with the game's licence key as the store signs it. */
    private static Purchase signedPurchase(String orderId, String productId, String token) throws Exception {
        // The JSON is built by concatenation, so the ids passed in must not contain quotes or
        // backslashes; purchaseState 0 is the paid state named in the doc comment.
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
        // The signature covers the UTF-8 bytes of exactly this string, and the Purchase is built
        // from the same string, so changing json after signing would make verification fail.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(licenceKey.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /**
     * Passing false as the last InputPaymentData argument leads to PaymentIapActivity, while the
     * web-form test passes true. Robolectric only records started activities, so the intent is
     * taken from the shadow and the activity is built and set up by hand.
     */
    private PaymentIapActivity openIapScreen() {
        MYGMobileSdk.getInstance().doShowPaymentForm(activity, paymentFinished,
                new InputPaymentData("s1", "Server 1", "22000", "r1", "Hero", "note", false));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentIapActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentIapActivity.class, intent).setup().get();
    }

    /**
     * The store is unavailable, so clicking a product ends in the failure callback with that
     * response code, the screen finishes, and the server receives no purchase report.
     */
    @Test
    public void iapScreenListsProductsAndPurchaseFailsWithUnavailableStore() throws Exception {
        connect();
        signIn("buyer01", "secret1");
        storeHelper();
        PaymentIapActivity screen = openIapScreen();
        ListView list = screen.findViewById(R.id.list_view_iap);
        // Makes the ListView create its child views; without this, getChildAt(0) would have no row
        // to read the price from.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        TextView price = list.getChildAt(0).findViewById(R.id.text_view_iap_price);
        assertEquals("22000", price.getText().toString());

        shadowOf(list).performItemClick(0);
        // The click's failure arrives asynchronously, so the test polls rather than asserting
        // straight after the click.
        TestSupport.waitUntil("outcome", () -> outcome.get() != null);
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, ((SdkResult) outcome.get()).getStatus());
        assertTrue(screen.isFinishing());
        assertTrue(server.account.purchaseReports.isEmpty());
    }

    /**
     * First an update whose signature the licence key did not make is refused with
     * IABHELPER_VERIFICATION_FAILED. Then outcome is cleared, the screen is reopened because the
     * refusal ended the previous flow, and a properly signed purchase is reported to the server
     * and succeeds.
     */
    @Test
    public void purchaseMadeByTestIsReportedThenSucceeds() throws Exception {
        connect();
        signIn("buyer02", "secret1");
        IabHelper helper = storeHelper();
        openIapScreen();
        String json = "{\"orderId\":\"GPA.0001\",\"productId\":\"standin.gem.60\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
        // onPurchasesUpdated is called directly, the same way the billing library delivers a
        // purchase update, with an OK result.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // a purchase not signed with the game's licence key is refused before anything is reported
        helper.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "c2lnbmF0dXJl")));
        TestSupport.waitUntil("refusal", () -> outcome.get() != null);
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((SdkResult) outcome.get()).getStatus());
        outcome.set(null);
        openIapScreen();
        helper.onPurchasesUpdated(ok, Collections.singletonList(signedPurchase("GPA.0001", "standin.gem.60", "token-1")));
        TestSupport.waitUntil("outcome", () -> outcome.get() != null);
        PaymentData data = (PaymentData) outcome.get();
        assertEquals("GPA.0001", data.getOrderId());
        // The report carries the signed-in user, the role id "r1" from InputPaymentData, and the
        // packet name the SDK resolved for standin.gem.60.
        Map<String, String> report = server.account.purchaseReports.get(0);
        assertEquals("buyer02", report.get("user"));
        assertEquals("r1", report.get("roleid"));
        assertEquals("60 Gem", report.get("PacketName"));
    }

    /**
     * With dropPurchaseReports set, the report is lost; the SDK answers with status 4000 and keeps
     * the purchase, including order id GPA.0002, in the myg_pref_iap_product_cache preference.
     * Once the server accepts reports again, one resend delivers it. The second resend adds no
     * report, so a delivered entry is not sent again.
     */
    @Test
    public void reportLostInTransportIsKeptThenSentAgainOnce() throws Exception {
        connect();
        signIn("buyer03", "secret1");
        IabHelper helper = storeHelper();
        openIapScreen();
        server.account.dropPurchaseReports = true;
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(signedPurchase("GPA.0002", "standin.gem.300", "token-2")));
        TestSupport.waitUntil("outcome", () -> outcome.get() != null);
        assertEquals(4000, ((SdkResult) outcome.get()).getStatus());
        assertTrue(new SharedPref(activity).getPref("myg_pref_iap_product_cache", "").contains("GPA.0002"));

        server.account.dropPurchaseReports = false;
        resend();
        assertEquals(1, server.account.purchaseReports.size());
        assertEquals("GPA.0002", server.account.purchaseReports.get(0).get("OrderId"));
        assertEquals("r1", server.account.purchaseReports.get(0).get("roleid"));
        resend();
        assertEquals(1, server.account.purchaseReports.size());
    }

    /**
     * Shares outcome with the payment callbacks; a failure is stored as "code error", so the final
     * assertion shows the failure text instead of a bare mismatch.
     */
    private void resend() {
        outcome.set(null);
        GameServices.getInstance().resendIapFailedPayment(new GameServices.IPaymentInappFinished() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(int code, String error) {
                outcome.set(code + " " + error);
            }
        });
        TestSupport.waitUntil("resend", () -> outcome.get() != null);
        assertEquals("ok", outcome.get());
    }

    /**
     * Passing true selects the web form: the started intent carries a page URL under
     * BUNDLE_URL_WEB. Fetching that URL makes the server record the page request with the user and
     * price. Clicking close in OpenWebviewActivity reaches onClose synchronously, so the test
     * checks outcome without waiting.
     */
    @Test
    public void localFormOpensPaymentPageAndCloseReportsIt() throws Exception {
        connect();
        signIn("vnbuyer", "secret1");
        MYGMobileSdk.getInstance().doShowPaymentForm(activity, paymentFinished,
                new InputPaymentData("s1", "Server 1", "50000", "r1", "Hero", "note", true));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String url = intent.getStringExtra(OpenWebviewActivity.BUNDLE_URL_WEB);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream sends the request, and try-with-resources closes the stream once the
        // status has been checked.
        try (InputStream in = page.getInputStream()) {
            assertEquals(200, page.getResponseCode());
        }
        List<Map<String, String>> pages = server.account.paymentPages;
        assertEquals("vnbuyer", pages.get(0).get("user"));
        assertEquals("50000", pages.get(0).get("packetprice"));

        OpenWebviewActivity form = Robolectric.buildActivity(OpenWebviewActivity.class, intent).setup().get();
        form.findViewById(R.id.image_view_close).performClick();
        assertEquals("closed", outcome.get());
    }

    @Test
    public void buyItemReturnsServerData() {
        connect();
        signIn("spender", "secret1");
        // Worked numbers: a balance of 100000 minus an itemprice of 20000 leaves 80000, in both
        // the returned BuyItemData and the server's record.
        server.account.user("spender").balance = 100000;
        Map<String, String> item = new HashMap<>();
        item.put("itemcode", "sword");
        item.put("itemprice", "20000");
        MYGMobileSdk.getInstance().doBuyItem(item, buyItemFinished(),
                new InputPaymentData("s1", "Server 1", "20000", "r1", "Hero", null, true));
        TestSupport.waitUntil("buy", () -> outcome.get() != null);
        BuyItemData data = (BuyItemData) outcome.get();
        assertEquals("sword", data.getItemCode());
        assertEquals(80000, data.getBalance());
        assertEquals(80000, server.account.user("spender").balance);
    }

    /**
     * With no signed-in user, both calls fail before any request is made and report synchronously,
     * so the results are read without waiting: the form gets a message, and doBuyItem gets status
     * -1.
     */
    @Test
    public void paymentWithoutSignedInUserFails() {
        connect();
        MYGMobileSdk.getInstance().doShowPaymentForm(activity, paymentFinished,
                new InputPaymentData("s1", "Server 1", "22000", "r1", "Hero", null, false));
        assertEquals("User is not logged in.", ((SdkResult) outcome.get()).getMessage());
        outcome.set(null);
        MYGMobileSdk.getInstance().doBuyItem(new HashMap<>(), buyItemFinished(),
                new InputPaymentData("s1", "Server 1", "22000", "r1", "Hero", null, false));
        assertEquals(-1, ((SdkResult) outcome.get()).getStatus());
    }

    /**
     * A new callback on every call, writing into the same outcome reference as the payment
     * callbacks.
     */
    private BuyItemFinished buyItemFinished() {
        return new BuyItemFinished() {
            @Override
            public void onSuccess(BuyItemData buyItemData) {
                outcome.set(buyItemData);
            }

            @Override
            public void onFailure(SdkResult result) {
                outcome.set(result);
            }
        };
    }
}
