package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;

/**
 * Callback cơ bản của game center
 */
public interface MYGCallback {
    /**
     * Hàm trung gian, được tạo để xử lý các lỗi không xác định khi gọi tới api
     *
     * @param result
     */
    void onFailure(SdkResult result);
}
