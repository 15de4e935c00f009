package myg.myg.gamesdk.callback;

import myg.myg.gamesdk.result.SdkResult;
import myg.myg.network.entities.graph.UserProfileData;

/**
 * Callback trả về thông tin người dùng sau khi đăng nhập thành công
 */
public interface ProfileFinished {
    /**
     * The UserProfileData delivered here is the type showActivePhone takes as input.
     */
    void onSuccess(UserProfileData data);

    void onFailure(SdkResult result);
}
