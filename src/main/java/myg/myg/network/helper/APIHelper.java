/*
 * Wraps a Retrofit call so that transport failures are retried by recursion. Each round enqueues a
 * fresh clone, because a Retrofit call can run only once.
 */
package myg.myg.network.helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APIHelper {
    /**
     * Enqueues the call; on a transport failure sends a clone of it again, up to retryCount more times, then
     * reports the last failure. A response, whatever its code, ends the retries.
     */
    public static <T> void enqueueWithRetry(Call<T> call, int retryCount, Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callback.onResponse(c, response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                if (retryCount > 0) {
                    // Example: retryCount 2 allows three sends. The counter drops to 1, then to 0,
                    // and the third failure goes to the callback.
                    enqueueWithRetry(c.clone(), retryCount - 1, callback);
                } else {
                    callback.onFailure(c, t);
                }
            }
        });
    }
}
