/*
 * ApiManager calls exactly one of the two methods per request, on its its-api thread.
 */
package com.dalrolia.itc.its.inteface;

import com.dalrolia.itc.its.utils.SdkException;

/**
 * Result of an ITS server update that returns no data. Called on a background thread.
 */
public interface ISdkNotificationUpdateListener {
    void onSuccess();

    void onError(SdkException error);
}
