package myg.myg.gamesdk;

import android.app.Activity;

import java.util.Map;

import myg.myg.gamesdk.callback.AuthFinished;
import myg.myg.gamesdk.callback.BalanceFinished;
import myg.myg.gamesdk.callback.BuyItemFinished;
import myg.myg.gamesdk.callback.FastLoginFinished;
import myg.myg.gamesdk.callback.MYGActivePhoneFinished;
import myg.myg.gamesdk.callback.MYGConnectFinished;
import myg.myg.gamesdk.callback.MygWidgetCallback;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.callback.ProfileFinished;
import myg.myg.gamesdk.callback.ShowWidgetFinished;
import myg.myg.gamesdk.callback.TransactionFinished;
import myg.myg.gamesdk.config.MobileSdkConfig;
import myg.myg.gamesdk.entities.InputPaymentData;
import myg.myg.gamesdk.services.IGameCenter;
import myg.myg.network.entities.graph.UserProfileData;
import myg.myg.network.rest.graph.IGraphService;

/**
 * Public surface of the SDK for the game. Every method returns void, so all results come back
 * through the callback interfaces or listeners passed in.
 */
public interface IMYGMobileSdk {
    //region Methods

    /**
     * Hàm được dùng để cơ sở game lấy instance, phục vụ cho mục đích đăng ký callbacks, môi trường chạy (prod hoặc dev), ngôn ngữ dùng.
     *
     * @param activity activity
     * @param config   config
     * @param listener listener
     */
    void create(Activity activity, MobileSdkConfig config, MYGConnectFinished listener);

    /**
     * This function be used for submit game log
     *
     * @param activity Context
     * @param actionID    Action id of the log
     * @param description Log message
     */
    void doSendMygLog(Activity activity, int actionID, String description);

    /**
     * Hàm hỗ trợ tracking user, có nghĩa là theo dõi over time level của họ, bossfight, shop usage, social share...
     *
     * @param activity  activity
     * @param eventName
     * @param eventValue
     */
    void tracking(Activity activity, String eventName, String eventValue);

    /**
     * Hàm được dùng để giúp cơ sở game tracking màn hình mà người dùng truy cập.
     *
     * @param screenName Tên màn hình tương ứng với màn hình hiện tại mà game đang hiển thị.
     */
    void trackScreen(String screenName);

    /**
     * Class-based overload of trackScreen. BaseActivity calls it in onCreate with its own runtime
     * class, so every screen that extends BaseActivity is tracked without a hand-written name.
     */
    void trackScreen(Class sourceClass);

    /**
     * Reports through FastLoginFinished, which has only success and failure. Unlike doAuth and
     * AuthFinished, there is no cancel outcome.
     */
    void doFastLogin(Activity activity, FastLoginFinished callback);

    /**
     * Takes no callback, so the caller gets no confirmation that logout completed.
     */
    void doLogout();

    /**
     * A plain flag with no callback or return value.
     */
    void setDebugEnable(boolean isEnabled);

    /**
     * Ui hiển thị để người dùng bắt đầu đăng ký hoặc đăng nhập vào tài khoản của mình. Callback của phương thức này sẽ trả về
     * thông tin người dùng sau khi họ đã đăng nhập thành công.
     *
     * @param activity Activity hiện tại được sử dụng để hiển thị màn hình đăng ký hoặc đăng nhập của mủy.
     * @param from     Mã yêu cầu hiển thị màn hình đăng ký hoặc đăng nhập của mủy.
     * @param callback Callback trả về dữ liệu người dùng sau khi đã đăng nhập.
     */
    void doAuth(Activity activity, int from, AuthFinished callback);

    /**
     * Cho phép đăng ký tài khoản bằng username và password.
     *
     * @param username Tên tài khoản
     * @param password Mật khẩu tài khoản.
     * @param mobile     số điện thoại (có thể sử dụng giá trị null or rỗng)
     * @param inviteCode mã mời (có thể sử dụng giá trị null or rỗng)
     * @param callback Callback trả về dữ liệu người dùng sau khi đã đăng kí.
     */
    void doRegisterWithAccount(String username, String password, String mobile, String inviteCode, IGameCenter.IDoLoginCallback callback);

    /**
     * Cho phép đăng nhập tài khoản bằng username và password.
     *
     * @param username Tên tài khoản
     * @param password Mật khẩu tài khoản.
     * @param callback Callback trả về dữ liệu người dùng sau khi đã đăng nhập.
     */
    void doLoginWithAccount(String username, String password, IGameCenter.IDoLoginCallback callback);

    /**
     * Cho phép đăng nhập tài khoản bằng tài khoản Facebook hoặc Google đã đăng nhập.
     *
     * @param oauthType     UserOAuth.TYPE_FACEBOOK hoặc UserOAuth.TYPE_GOOGLE; loại khác bị bỏ qua
     * @param email         email (có thể sử dụng giá trị null or rỗng)
     * @param oauthToken    token (không được gửi)
     * @param oauthFullname họ tên
     * @param oauthId       id của tài khoản
     * @param callback Callback trả về dữ liệu người dùng sau khi đã đăng nhập.
     */
    void doLoginOAuth(int oauthType, String email, String oauthToken, String oauthFullname, String oauthId, IGameCenter.IDoLoginCallback callback);

    /**
     * Takes only the activity. No callback reports when the user page is closed.
     */
    void doShowUserPage(Activity activity);

    /**
     * Hỗ trợ hiển thị biểu mẫu thanh toán đến người dùng.
     * Biểu mẫu sẽ xử lý toàn bộ quá trình xử lý của một giao dịch.
     * Callback của phương thức này sẽ trả về thông tin thanh toán cuối cùng của người dùng. Nếu thanh toán người dùng thành công,
     * lúc này cơ sở game cần giao vật phẩm đến người dùng.
     *
     * @param activity  activity
     * @param inputPaymentData  thông tin thanh toán; isVN mở trang thanh toán nội địa khi cấu hình game cho phép
     * @param paymentFinished kết quả
     */
    void doShowPaymentForm(Activity activity, PaymentFinished paymentFinished, InputPaymentData inputPaymentData);

    /**
     * Hỗ trợ lấy số dư tài khoản người dùng.
     * Số dư sẽ được lấy về qua callback.
     *
     * @param callback Callback sẽ trả về dữ liệu số dư của user.
     */
    void doGetBalance(BalanceFinished callback);

    /**
     * Takes the activity whose onStart is being forwarded to the SDK.
     */
    void onStart(Activity activity);

    /**
     * Takes the activity whose onStop is being forwarded to the SDK.
     */
    void onStop(Activity activity);

    /**
     * Unlike onStart and onStop, this takes no activity.
     */
    void onDestroy();

    /**
     * Hỗ trợ lấy thông tin người dùng.
     * Thông tin người dùng được trả về qua callback, giúp cơ sở game có thể quản lý thông tin của
     * người chơi một cách nhanh chóng và dễ dàng .
     *
     * @param callback Callback sẽ chứa thông tin người chơi.
     */
    void doGetProfile(ProfileFinished callback);

    /**
     * extra is a free-form string map sent with the purchase data. There is no Activity parameter.
     * As in doShowPaymentForm, the callback comes before the payment data, and the result arrives
     * only as success or failure.
     */
    void doBuyItem(Map<String, String> extra, BuyItemFinished callback, InputPaymentData ioPaymentData);

    /**
     * Hỗ trợ lấy lịch sử giao dịch của người dùng.
     * Thông tin lịch sử thanh toán được trả về qua callback, giúp cơ sở game có thể quản lý thông tin của
     * người chơi một cách nhanh chóng và dễ dàng .
     *
     * @param callback Callback sẽ chứa toàn bộ lịch sử giao dịch của người dùng.
     */
    void doGetTransactionHistory(TransactionFinished callback);

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Hỗ trợ hiển thị Widget MYG. Widget sẽ hiển thị tài khoản người chơi đã đăng nhập được lưu trong máy và tự động đăng nhập
     * cho người chơi. Đồng thời hỗ trợ chuyển đổi tài khoản đăng nhập.
     *
     * @param activity       activity
     * @param widgetCallback widgetCallback
     * @param showWidgetFinished showWidgetFinished
     */
    void doShowWidget(Activity activity, MygWidgetCallback widgetCallback, ShowWidgetFinished showWidgetFinished);

    /**
     * Hỗ trợ ẩn Widget MYG khỏi màn hình.
     */
    void doHideWidget();

    /**
     * show dialog link acount to device
     *
     * @param listener listener
     */
    void showLinkAccountDialog(MYGActivePhoneFinished listener);

    /**
     * Needs profile data up front; ProfileFinished.onSuccess from doGetProfile supplies this type.
     * The listener type comes from the network layer rather than the callback package.
     */
    void showActivePhone(UserProfileData data, IGraphService.ISubmitMobile listener);

    //endregion
}
