/*
 * Holds the account's profile: account name, mobile number, email and the confirm_code
 * verification state, each read through a plain getter.
 */
package myg.myg.network.entities.graph;

/**
 * confirm_code: the state of the mobile number's verification; 2 and 5 are verified.
 */
public class UserProfileData {
    private String account_name;
    private String mobile;
    private String email;
    private int confirm_code;

    public String getAccountName() {
        return account_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public int getConfirmCode() {
        return confirm_code;
    }
}
