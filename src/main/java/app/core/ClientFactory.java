/*
 * Lazily evaluated providers chosen by an integer kind, so that one class can back several
 * zero-argument factories. invoke switches on the kind: reflective InputMethodManager field
 * lookup, a random int of at least 65536, a plain OkHttp client, two Retrofit ApiService builds
 * that differ only in timeouts, and host extraction from the backend base URL. Each call builds a
 * new object; nothing is cached here.
 */
package app.core;

import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import telrenix.ApiService;
import telrenix.LoggingInterceptor;
import config.BackendUrl;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Zero-argument providers selected by {@code kind}: reflective InputMethodManager
 * fields, a random int, an HTTP client, API services and the backend host.
 */
public final class ClientFactory extends Lambda implements Function0 {

    /**
     * Shared instances for kinds 1 to 5; a kind-0 provider must be constructed directly.
     */
    public static final ClientFactory portFactory = new ClientFactory(1);
    public static final ClientFactory sessionFactory = new ClientFactory(2);
    public static final ClientFactory roomApiFactory = new ClientFactory(3);
    public static final ClientFactory uploadApiFactory = new ClientFactory(4);
    public static final ClientFactory hostFactory = new ClientFactory(5);

    public final int kind;

    public ClientFactory(int kind) {
        // Arity 0 for Lambda: invoke() takes no arguments.
        super(0);
        this.kind = kind;
    }

    /**
     * Kind 3 gets short timeouts (5s connect and read, 30s write) and no call timeout. Any other
     * kind gets 5s connect, 60s read and write, and a 120s cap on the whole call.
     */
    public final ApiService buildApiService() {
        switch (kind) {
            case 3: {
                Retrofit.Builder retrofitBuilder;
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                LoggingInterceptor interceptor = new LoggingInterceptor();
                // OkHttp runs application interceptors in the order they are added, so
                // LoggingInterceptor runs before the HTTP logger.
                builder.addInterceptor(interceptor);
                HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor();
                httpLogging.level(HttpLoggingInterceptor.Level.BASIC);
                // Header names match case-insensitively, so "cookie" and "Cookie" count as the same
                // header.
                httpLogging.redactHeader("Authorization");
                httpLogging.redactHeader("Cookie");
                builder.addInterceptor(httpLogging);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.connectTimeout(5L, timeUnit);
                builder.readTimeout(5L, timeUnit);
                builder.writeTimeout(30L, timeUnit);
                OkHttpClient httpClient = builder.build();
                retrofitBuilder = new Retrofit.Builder();
                // Retrofit rejects a base URL without a trailing slash, which is why "/" is
                // appended.
                retrofitBuilder.baseUrl(BackendUrl.baseUrl('/') + "/");
                retrofitBuilder.client(httpClient);
                Gson gson = new Gson();
                GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
                retrofitBuilder.addConverterFactory(converterFactory);
                ApiService service = retrofitBuilder.build().create(ApiService.class);
                // Throws if Retrofit returns null rather than handing back a null service.
                Intrinsics.checkNotNullExpressionValue(service, "create(...)");
                return service;
            }
            default: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                LoggingInterceptor interceptor = new LoggingInterceptor();
                builder.addInterceptor(interceptor);
                HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor();
                httpLogging.level(HttpLoggingInterceptor.Level.BASIC);
                httpLogging.redactHeader("Authorization");
                httpLogging.redactHeader("Cookie");
                builder.addInterceptor(httpLogging);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkNotNullParameter(timeUnit, "unit");
                builder.connectTimeout(5L, timeUnit);
                builder.readTimeout(60L, timeUnit);
                builder.writeTimeout(60L, timeUnit);
                builder.callTimeout(120L, timeUnit);
                OkHttpClient httpClient = builder.build();
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.baseUrl(BackendUrl.baseUrl('/') + "/");
                retrofitBuilder.client(httpClient);
                Gson gson = new Gson();
                GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
                retrofitBuilder.addConverterFactory(converterFactory);
                ApiService service = retrofitBuilder.build().create(ApiService.class);
                Intrinsics.checkNotNullExpressionValue(service, "create(...)");
                return service;
            }
        }
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ServedViewFields servedViewFields;
                try {
                    // If any of the three fields is absent, getDeclaredField throws
                    // NoSuchFieldException and the whole result becomes FALLBACK, never a partial
                    // set; only that exception is caught.
                    Field servedView = InputMethodManager.class.getDeclaredField("mServedView");
                    servedView.setAccessible(true);
                    Field nextServedView = InputMethodManager.class.getDeclaredField("mNextServedView");
                    nextServedView.setAccessible(true);
                    Field handlerField = InputMethodManager.class.getDeclaredField("mH");
                    handlerField.setAccessible(true);
                    // The handler field is passed first, before the two served-view fields.
                    servedViewFields = new ServedViewFields(handlerField, servedView, nextServedView);
                } catch (NoSuchFieldException e) {
                    servedViewFields = ServedViewFields.FALLBACK;
                }
                return servedViewFields;
            }
            case 1: {
                // nextInt(2147418112) gives 0..2147418111, so adding 65536 yields
                // 65536..2147483647, which tops out exactly at Integer.MAX_VALUE without overflow.
                return Random.Default.nextInt(2147418112) + 65536;
            }
            case 2:
                // A new client with default settings on every call.
                return new OkHttpClient();
            case 3:
                return buildApiService();
            case 4:
                return buildApiService();
            default: {
                try {
                    URI url = new URI(BackendUrl.baseUrl('/'));
                    String hostValue = url.getHost();
                    return (hostValue != null) ? hostValue : "backend.example";
                } catch (Exception ex) {
                    return "backend.example";
                }
            }
        }
    }
}
