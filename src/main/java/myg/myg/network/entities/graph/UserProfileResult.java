/*
 * A BaseObjectResult subtype whose payload is one UserProfileData, returned by get_data.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class UserProfileResult extends BaseObjectResult {
    private UserProfileData _data;

    public UserProfileData get_data() {
        return _data;
    }
}
