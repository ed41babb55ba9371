package telrenix;

import a6.g0_2;
import a6.m0_2;
import a6.w_2;
import a6.x_2;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;

import s5.h_2;

import z4.l_2;

// 图片全线路容灾：主域 + 全部备份 IP 遍历，首个成功响应直接返回（fail_fast）
// 成功语义：收到 HTTP 响应 status 非 5xx 即算成功（含 4xx）
// 仅对 /uploads/ 图片生效
public final class ImageFailoverInterceptor implements x_2 {

    @Override
    public final m0_2 a(f6.f_2 chain) throws IOException {
        final androidx.appcompat.widget.x_2 request = chain.e;

        // Requests that fail this check go straight down the chain with no failover and no
        // retries.
        if (!h_2.f1(((w_2) request.b).b(), "/uploads/")) {
            return chain.b(request);
        }

        final String mainHost = (String) UrlConfig.hostLazy.getValue();
        final w_2 url = (w_2) request.b;
        final String query = url.d();
        // A null query adds no '?': "/a.jpg" with query "w=1" gives "/a.jpg?w=1", and with null
        // gives "/a.jpg".
        final String pathWithQuery = url.b().concat(query == null ? "" : "?".concat(query));

        a5.b_2 hosts = new a5.b_2();
        // The request's own base is added first, so it is always tried before any IP entry.
        hosts.add(url.a + "://" + url.d + ":" + url.e);
        for (final IpEntry ip : (List<IpEntry>) l_2.m1(UrlConfig.activeIps)) {
            hosts.add("http://" + ip.host + ":" + ip.port);
        }
        hosts.add(h_2.I1('/'));
        // 构建为只读列表，无元素时换成空实例
        if (hosts.l != null) {
            throw new IllegalStateException();
        }
        hosts.g();
        hosts.k = true;
        if (hosts.j <= 0) {
            hosts = a5.b_2.n;
        }

        m0_2 lastResponse = null;
        IOException lastIoError = null;

        // Copying into a LinkedHashSet drops repeated bases and keeps the order they were added
        // in.
        for (final String baseUrl : (List<String>) l_2.m1(new LinkedHashSet<>(hosts))) {
            final String target = baseUrl + pathWithQuery;
            w_2 targetUrl = null;
            try {
                targetUrl = com.apm.lite.d_2.k(target);
            } catch (IllegalArgumentException ignored) {
            }
            // A base that yields no usable URL is skipped instead of failing the whole request.
            if (targetUrl == null) continue;

            final g0_2 builder;
            if (e5.b_2.p(targetUrl.d, mainHost)) {
                // 主域名：保持原始请求头，不改 Host
                builder = new g0_2(request);
                builder.a_3 = targetUrl;
            } else {
                // 备份 IP 场景：强制设置 Host 头
                builder = new g0_2(request);
                builder.a_3 = targetUrl;
                builder.c("Host", "image-host.example");
            }
            final androidx.appcompat.widget.x_2 failoverRequest = builder.a();

            try {
                final m0_2 response = chain.b(failoverRequest);
                final int code = response.k;
                // A 5xx is held as a fallback and the next base is tried. Only the newest one
                // stays open; older ones are closed.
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
                // The held 5xx is closed and dropped here, so if the last attempt throws, the
                // request ends with an exception.
                lastIoError = e;
                if (lastResponse != null) {
                    lastResponse.close();
                }
                lastResponse = null;
            }
        }

        Log.w(
                "ImageFailover",
                "图片所有线路均失败: path=" + pathWithQuery +
                        " ioError=" + (lastIoError != null ? lastIoError.getClass().getSimpleName() : null) +
                        "(" + (lastIoError != null ? lastIoError.getMessage() : null) + ")" +
                        " last5xx=" + (lastResponse != null ? Integer.valueOf(lastResponse.k) : null)
        );
        // With no 5xx held, the last IOException is rethrown. A generic one is thrown only when no
        // attempt reached the chain.
        if (lastResponse == null) {
            throw lastIoError == null ? new IOException("图片加载所有线路均失败") : lastIoError;
        }
        // The caller receives the last 5xx still open and must close it.
        return lastResponse;
    }
}
