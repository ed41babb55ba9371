/*
 * Keeps the image backup IP list and a volatile index choosing the active entry; the list is
 * parsed once from the backend.backupIps system property or the built-in default. currentBaseUrl
 * turns the index into a base URL, and resolveUrl rebases image URLs onto it.
 */
package telrenix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import config.BackendUrl;

// URL 配置：主域名 + 图片备份 IP 列表 + 当前活跃 IP 索引
// BACKUP_IPS 格式：IP1:port,IP2:port，多个条目用逗号分隔
public final class UrlConfig {

    public static final UrlConfig INSTANCE = new UrlConfig();

    // 图片备份 IP：格式 IP:port，多个用逗号分隔
    private static final String BACKUP_IPS = "203.0.113.10:80";

    public static final List<IpEntry> backupIps = CollectionsKt.listOf(
            new IpEntry("203.0.113.10", 80)
    );

    // 初始化时一次性解析的 IP 列表，无有效项时使用兜底列表
    public static volatile List<IpEntry> activeIps = parseIps(System.getProperty("backend.backupIps", BACKUP_IPS));

    // 当前使用的 IP 索引，-1 表示不使用 IP 列表
    public static volatile int activeIndex = -1;

    public static final kotlin.Lazy hostLazy = kotlin.LazyKt.lazy(app.core.ClientFactory.hostFactory);

    private static List<IpEntry> parseIps(String raw) {
        final List<IpEntry> result = new ArrayList<IpEntry>();
        for (final String entry : StringsKt.split(raw, new char[]{','}, false, 0)) {
            final List<String> parts = StringsKt.split(StringsKt.trim(entry).toString(), new char[]{':'}, false, 0);
            final String first = CollectionsKt.getLastIndex(parts) >= 0 ? parts.get(0) : null;
            String host = first != null ? StringsKt.trim(first).toString() : null;
            if (host == null) {
                host = "";
            }
            // Entries with an empty host, such as blanks between commas or ":8080", are skipped.
            if (host.length() == 0) continue;

            final String second = 1 <= CollectionsKt.getLastIndex(parts) ? parts.get(1) : null;
            Integer port = null;
            if (second != null) {
                port = StringsKt.toIntOrNull(StringsKt.trim(second).toString());
            }
            result.add(new IpEntry(host, port != null ? port : 80));
        }
        // Returning the fallback list instead of an empty one keeps activeIps non-empty at
        // startup.
        if (result.isEmpty()) {
            Log.w("UrlConfig", "parseIps: BACKUP_IPS 无有效项（203.0.113.10:80），使用兜底 IP");
            return backupIps;
        }
        return result;
    }

    // 当前应使用的 base URL
    public static String currentBaseUrl() {
        return activeIndex >= 0 && !activeIps.isEmpty()
            ? "http://" + activeIps.get(activeIndex).host + ":" + activeIps.get(activeIndex).port
            : BackendUrl.baseUrl('/');
    }

    // 把相对路径或完整 URL 中 /uploads/ 之前的部分换成当前 base URL
    public static String resolveUrl(String url) {
        if (StringsKt.isBlank(url)) return url;

        if (StringsKt.startsWith(url, "http", true)) {
            final int tail = url.indexOf("/uploads/");
            if (tail > 0) {
                url = currentBaseUrl() + url.substring(tail);
            }
        } else {
            // Relative input is appended as is, and an IP base has no trailing slash.
            url = currentBaseUrl() + url;
        }
        return url;
    }
}
