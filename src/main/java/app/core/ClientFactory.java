package app.core;

import android.view.inputmethod.InputMethodManager;

import base.LazyValue;
import checks.Intrinsics;
import collections.CollectionUtils;
import converters.ConverterAdapter;
import k5.TimestampSource;
import http.HttpClient;
import http.HttpClientBuilder;
import httputil.TimeoutUtil;
import telrenix.ApiClient;
import telrenix.ApiService;
import telrenix.LoggingInterceptor;
import json.JsonConverterFactory;
import lambdas.BaseLambda;
import logging.HeaderRedactionConfig;
import randoms.RandomSource;
import restclient.RetrofitBuilder;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Zero-argument providers selected by {@code kind}: reflective InputMethodManager
 * fields, a random int, an HTTP client, API services and the backend host.
 */
public final class ClientFactory extends BaseLambda implements TimestampSource {

    /**
     * Each factory's kind picks what invoke() returns: 1 a random int, 2 a new HttpClient, 3 and 4
     * an ApiService, 5 the backend host. Kind 0 returns the InputMethodManager fields.
     */
    public static final ClientFactory portFactory = new ClientFactory(1);
    public static final ClientFactory sessionFactory = new ClientFactory(2);
    public static final ClientFactory cacheFactory = new ClientFactory(3);
    public static final ClientFactory secureFactory = new ClientFactory(4);
    public static final ClientFactory hostFactory = new ClientFactory(5);

    /**
     * Fixed at construction; unknown values fall into each switch's default branch.
     */
    public final int kind;

    public ClientFactory(int kind) {
        // Arity 0 for BaseLambda: invoke() takes no arguments.
        super(0);
        this.kind = kind;
    }

    /**
     * Kind 3 gets short read and write timeouts and no call timeout; every other kind gets long
     * timeouts plus a 120 s cap on the whole call.
     */
    public final ApiService buildApiService() {
        switch (kind) {
            case 3: {
                RetrofitBuilder retrofitBuilder;
                LazyValue lazyInstance = ApiClient.lazyInstance;
                HttpClientBuilder builder = new HttpClientBuilder();
                LoggingInterceptor interceptor = new LoggingInterceptor();
                builder.interceptors.add(interceptor);
                HeaderRedactionConfig headerRedactionConfig = new HeaderRedactionConfig();
                headerRedactionConfig.level = 1;
                // Case-insensitive ordering, so "cookie" and "Cookie" count as the same header and
                // are never added twice.
                Comparator comparator = String.CASE_INSENSITIVE_ORDER;
                Intrinsics.checkExpressionNotNull(comparator, "CASE_INSENSITIVE_ORDER");
                // Each header goes into a fresh set that is then assigned back; the earlier set
                // object is never mutated.
                TreeSet treeSet = new TreeSet(comparator);
                CollectionUtils.copyInto(headerRedactionConfig.headersToRedact, treeSet);
                treeSet.add("Authorization");
                headerRedactionConfig.headersToRedact = treeSet;
                TreeSet treeSet2 = new TreeSet(comparator);
                CollectionUtils.copyInto(headerRedactionConfig.headersToRedact, treeSet2);
                treeSet2.add("Cookie");
                headerRedactionConfig.headersToRedact = treeSet2;
                builder.interceptors.add(headerRedactionConfig);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkParameterNotNull(timeUnit, "unit");
                // 5 seconds becomes 5000 ms; timeouts are stored in milliseconds.
                builder.connectTimeoutMillis = TimeoutUtil.toMillis(5L, timeUnit);
                builder.readTimeoutMillis = TimeoutUtil.toMillis(5L, timeUnit);
                // A write may run 30 s, six times longer than the connect and read limits.
                builder.writeTimeoutMillis = TimeoutUtil.toMillis(30L, timeUnit);
                HttpClient httpClient = new HttpClient(builder);
                retrofitBuilder = new RetrofitBuilder();
                retrofitBuilder.prepare();
                retrofitBuilder.client = httpClient;
                JsonConverterFactory jsonConverterFactory = new JsonConverterFactory();
                ConverterAdapter converterAdapter = new ConverterAdapter(jsonConverterFactory);
                ((List) retrofitBuilder.converterFactories).add(converterAdapter);
                Object o = retrofitBuilder.build().create();
                Intrinsics.checkExpressionNotNull(o, "create(...)");
                return (ApiService) o;
            }
            default: {
                LazyValue lazyInstance = ApiClient.lazyInstance;
                HttpClientBuilder builder = new HttpClientBuilder();
                LoggingInterceptor interceptor = new LoggingInterceptor();
                builder.interceptors.add(interceptor);
                HeaderRedactionConfig headerRedactionConfig = new HeaderRedactionConfig();
                headerRedactionConfig.level = 1;
                Comparator comparator = String.CASE_INSENSITIVE_ORDER;
                Intrinsics.checkExpressionNotNull(comparator, "CASE_INSENSITIVE_ORDER");
                TreeSet treeSet = new TreeSet(comparator);
                CollectionUtils.copyInto(headerRedactionConfig.headersToRedact, treeSet);
                treeSet.add("Authorization");
                headerRedactionConfig.headersToRedact = treeSet;
                TreeSet treeSet2 = new TreeSet(comparator);
                CollectionUtils.copyInto(headerRedactionConfig.headersToRedact, treeSet2);
                treeSet2.add("Cookie");
                headerRedactionConfig.headersToRedact = treeSet2;
                builder.interceptors.add(headerRedactionConfig);
                TimeUnit timeUnit = TimeUnit.SECONDS;
                Intrinsics.checkParameterNotNull(timeUnit, "unit");
                builder.connectTimeoutMillis = TimeoutUtil.toMillis(5L, timeUnit);
                builder.readTimeoutMillis = TimeoutUtil.toMillis(60L, timeUnit);
                builder.writeTimeoutMillis = TimeoutUtil.toMillis(60L, timeUnit);
                // Overall limit across connect, write and read; a call can time out at 120 s even
                // when no single phase does.
                builder.callTimeoutMillis = TimeoutUtil.toMillis(120L, timeUnit);
                HttpClient httpClient = new HttpClient(builder);
                RetrofitBuilder retrofitBuilder = new RetrofitBuilder();
                retrofitBuilder.prepare();
                retrofitBuilder.client = httpClient;
                JsonConverterFactory jsonConverterFactory = new JsonConverterFactory();
                ConverterAdapter converterAdapter = new ConverterAdapter(jsonConverterFactory);
                ((List) retrofitBuilder.converterFactories).add(converterAdapter);
                Object o = retrofitBuilder.build().create();
                Intrinsics.checkExpressionNotNull(o, "create(...)");
                return (ApiService) o;
            }
        }
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ServedViewFields servedViewFields;
                try {
                    // All three lookups must succeed; if any field is missing, FALLBACK is
                    // returned instead of a partial result.
                    Field field = InputMethodManager.class.getDeclaredField("mServedView");
                    field.setAccessible(true);
                    Field field2 = InputMethodManager.class.getDeclaredField("mNextServedView");
                    field2.setAccessible(true);
                    Field field3 = InputMethodManager.class.getDeclaredField("mH");
                    field3.setAccessible(true);
                    servedViewFields = new ServedViewFields(field3, field, field2);
                } catch (NoSuchFieldException e) {
                    servedViewFields = ServedViewFields.FALLBACK;
                }
                return servedViewFields;
            }
            case 1: {
                RandomSource.DEFAULT.getClass();
                // nextInt(2147418112) yields 0..2147418111, so the result lies in
                // 65536..2147483647 and never overflows past Integer.MAX_VALUE.
                return RandomSource.backing.getRandom().nextInt(2147418112) + 65536;
            }
            // A new client on every call; nothing is cached here.
            case 2:
                return new HttpClient();
            case 3:
                return buildApiService();
            case 4:
                return buildApiService();
            default: {
                try {
                    URI url = new URI("https://backend.example/");
                    String hostValue = url.getHost();
                    // URI.getHost() returns null when the authority is not a valid server host, so
                    // the literal name is used instead.
                    return (hostValue != null) ? hostValue : "backend.example";
                } catch (Exception ex) {
                    return "backend.example";
                }
            }
        }
    }
}
