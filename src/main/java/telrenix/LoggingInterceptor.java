/*
 * Writes one log line before each call goes out and one when it returns or fails, under the tag
 * ApiClient, passing the response or exception on unchanged.
 */
package telrenix;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each backend call: method, URL, then the status code and time taken, or the failure. */
public final class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Log.d("ApiClient", "--> " + request.method() + " " + request.url());
        try {
            // Only IOException is caught, logged and rethrown, so callers see the same failure.
            Response response = chain.proceed(request);
            // Nanoseconds are cut to whole milliseconds, truncating: 1_999_999 ns logs as 1 ms.
            long ms = (System.nanoTime() - start) / 1_000_000L;
            Log.d("ApiClient", "<-- " + response.code() + " " + request.url() + " (" + ms + " ms)");
            return response;
        } catch (IOException e) {
            Log.w("ApiClient", "<-- failed " + request.url() + ": " + e);
            throw e;
        }
    }
}
