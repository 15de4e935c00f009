/*
 * A mutable bean holding three strings with plain getters and setters; nothing is validated, so
 * each getter returns null until its setter has run.
 */
package myg.myg.gamesdk.config;

/**
 * The game's client id and secret; the end point (account host) and secret are copied in from the server config.
 */
public class MobileSdkConfig {
    private String clientId;
    private String clientSecret;
    private String endPoint;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
