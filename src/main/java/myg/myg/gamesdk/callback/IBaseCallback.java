package myg.myg.gamesdk.callback;

/**
 * Callback cơ bản của game center
 */
public interface IBaseCallback {
    /**
     * domain bị null hoặc rỗng
     */
    String DOMAIN_EMPTY = "Domain is empty!";
    /**
     * App id bị null hoặc rỗng
     */
    String CLIENT_ID_EMPTY = "Client id is empty!";
    /**
     * App secret bị null hoặc rỗng
     */
    String CLIENT_SECRET_EMPTY = "Client secret is empty!";
    /**
     * Code client thành công
     */
    int CODE_SUCCESS = 1;
    /**
     * Lỗi do param trống khi gọi api
     */
    int CODE_PARAM_EMPTY = 4444;

    /**
     * Không kết nối được server
     */
    int CODE_RESULT_NULL = 4001;

    /**
     * Dữ liệu trả về bị null
     */
    int CODE_RESULT_DATA_NULL = 4003;

    /**
     * Lỗi response
     */
    int CODE_RESPONSE_FAIL = 4000;

    /**
     * The only negative code here. Keep it distinct from the positive 4xxx client codes.
     */
    int CODE_BLOCK_LOGIN = -48;
    /**
     * Sits outside the 4000–4011 range used by the other client codes.
     */
    int CODE_LOGIN_OAUTH_FAILED = 4999;

    String MSG_OBJECT_NULL = "Connect success, but object data null.";

    /**
     * Codes 4009–4011 each have a MSG_ string with a matching name. Keep these pairs in sync when
     * adding codes.
     */
    int CODE_NETWORK_OFFLINE = 4009;
    String MSG_NETWORK_OFFLINE = "Internet is offline.";
    String SERVER_ERROR = "Failed. Please, check data from server.";

    int CODE_SERVER_CONFIG_NULL = 4010;
    String MSG_SERVER_CONFIG_NULL = "Server config is null. Cannot retrieve data.";

    int CODE_SERVICE_SETUP_FAILED = 4011;
    String MSG_SERVICE_SETUP_FAILED = "Http client setup failed, something is wrong.";

    /**
     * Phương thức được tạo để xử lý các lỗi không xác định khi gọi tới api
     *
     * @param code    mã lỗi
     * @param message nội dung lỗi trả về
     */
    void onFailure(int code, String message);
}
