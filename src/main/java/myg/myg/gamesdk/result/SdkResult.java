package myg.myg.gamesdk.result;

/**
 * Status code and message given to the game's failure callbacks, set only by the constructor; the
 * status is a server or billing code, or -1 when nobody is signed in.
 */
public class SdkResult {
    private int status;
    private String message;

    public SdkResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SdkResult{status=" + status + ", message='" + message + "'}";
    }
}
