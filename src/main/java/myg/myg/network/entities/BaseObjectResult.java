/*
 * Base for the account host's reply types; subclasses add a typed _data field where the reply
 * carries a payload.
 */
package myg.myg.network.entities;

/**
 * The envelope of every account host answer: {"_code": 1, "_message": "..."}; only _code 1 is a success.
 */
public class BaseObjectResult {
    private int _code;
    private String _message;

    public int get_code() {
        return _code;
    }

    public String get_message() {
        return _message;
    }
}
