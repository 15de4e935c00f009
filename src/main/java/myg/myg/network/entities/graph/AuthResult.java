/*
 * An envelope reply whose _data carries a UserSession; check the code before reading it.
 */
package myg.myg.network.entities.graph;


import myg.myg.network.entities.BaseObjectResult;

public class AuthResult extends BaseObjectResult {
    private UserSession _data;

    public UserSession get_data() {
        return _data;
    }
}
