package myg.myg.gamesdk.callback;

/**
 * Callback cơ bản của game center
 */
public interface MYGDeleteCallback extends IBaseCallback {
    /**
     * Phương thức được tạo sẽ gọi callback dần cho game
     *
     */
    void onSuccess();
}
