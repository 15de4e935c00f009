/*
 * Pairs a numeric code with the message. The negative constants mark failures found on the client
 * side; other codes come from the server's answer.
 */
package com.dalrolia.itc.its.utils;

/**
 * An ITS SDK failure: a refused call, a network error or the server's error code and message.
 */
public class SdkException extends Exception {
    public static final int NOT_INITIALIZED = -1;
    public static final int NETWORK_ERROR = -2;
    public static final int BAD_RESPONSE = -3;
    public static final int BAD_REQUEST = -4;

    private final int code;

    public SdkException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
