/*
 * Retries image requests whose path contains /uploads/ across several base URLs and returns the
 * first response whose status is not 5xx. The candidates, in order, are the request's own origin,
 * then each active UrlConfig backup IP over http, then the BackendUrl base. Each attempt copies
 * the original request and changes only the URL, adding a fixed Host header when the target is not
 * the main host. When every candidate fails, the last held 5xx response is returned; otherwise an
 * IOException is thrown.
 */
package telrenix;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import config.BackendUrl;

// 图片全线路容灾：主域 + 全部备份 IP 遍历，首个成功响应直接返回（fail_fast）
// 成功语义：收到 HTTP 响应 status 非 5xx 即算成功（含 4xx）
// 仅对 /uploads/ 图片生效
public final class ImageFailoverInterceptor implements Interceptor {

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();

        // Other paths pass straight through with a single attempt.
        if (!request.url().encodedPath().contains("/uploads/")) {
            return chain.proceed(request);
        }

        final String mainHost = (String) UrlConfig.hostLazy.getValue();
        final HttpUrl url = request.url();
        final String query = url.encodedQuery();
        // Path and query are reused on every host, e.g. path /uploads/a.png with query w=100 gives
        // /uploads/a.png?w=100.
        final String pathWithQuery = url.encodedPath().concat(query == null ? "" : "?".concat(query));

        final List<String> hosts = new ArrayList<>();
        hosts.add(url.scheme() + "://" + url.host() + ":" + url.port());
        for (final IpEntry ip : CollectionsKt.toList(UrlConfig.activeIps)) {
            hosts.add("http://" + ip.host + ":" + ip.port);
        }
        hosts.add(BackendUrl.baseUrl('/'));

        Response lastResponse = null;
        IOException lastIoError = null;

        // LinkedHashSet drops duplicate base URLs while keeping priority order.
        for (final String baseUrl : new LinkedHashSet<>(hosts)) {
            final String target = baseUrl + pathWithQuery;
            HttpUrl targetUrl = null;
            try {
                targetUrl = HttpUrl.parse(target);
            } catch (IllegalArgumentException ignored) {
            }
            // Bases that fail to parse are skipped instead of failing the whole request.
            if (targetUrl == null) continue;

            final Request.Builder builder;
            if (targetUrl.host().equals(mainHost)) {
                // 主域名：保持原始请求头，不改 Host
                builder = request.newBuilder();
                builder.url(targetUrl);
            } else {
                // 备份 IP 场景：强制设置 Host 头
                builder = request.newBuilder();
                builder.url(targetUrl);
                builder.header("Host", "image-host.example");
            }
            final Request failoverRequest = builder.build();

            try {
                final Response response = chain.proceed(failoverRequest);
                final int code = response.code();
                // A 5xx is held as a fallback, and any earlier one is closed, so at most one
                // response stays open.
                if (500 <= code && code < 600) {
                    if (lastResponse != null) {
                        lastResponse.close();
                    }
                    lastResponse = response;
                    continue;
                }
                if (lastResponse != null) {
                    lastResponse.close();
                }
                return response;
            } catch (IOException e) {
                lastIoError = e;
                if (lastResponse != null) {
                    lastResponse.close();
                }
                // An I/O error discards the held 5xx, so if the hosts give 503 and then a timeout,
                // the timeout is what gets thrown.
                lastResponse = null;
            }
        }

        Log.w(
                "ImageFailover",
                "图片所有线路均失败: path=" + pathWithQuery +
                        " ioError=" + (lastIoError != null ? lastIoError.getClass().getSimpleName() : null) +
                        "(" + (lastIoError != null ? lastIoError.getMessage() : null) + ")" +
                        " last5xx=" + (lastResponse != null ? Integer.valueOf(lastResponse.code()) : null)
        );
        if (lastResponse == null) {
            // The generic error covers the case where no candidate produced a request at all.
            throw lastIoError == null ? new IOException("图片加载所有线路均失败") : lastIoError;
        }
        return lastResponse;
    }
}
