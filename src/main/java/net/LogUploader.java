/*
 * Writes the JSON to logFile, appends each field as an encoded query parameter, then POSTs the
 * same bytes as application/json; the result is whether the server answered 200.
 */
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Posts a log description to the endpoint, the fields as query; it is kept in logFile first so a failed upload leaves it. */
public final class LogUploader {
    private LogUploader() {
    }

    public static boolean upload(String endpoint, String json, File logFile, Map<String, String> fields) {
        try {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = new FileOutputStream(logFile)) {
                out.write(body);
            }
            StringBuilder url = new StringBuilder(endpoint);
            // Starts the query with a question mark, or with an ampersand when endpoint already
            // has a query; e.g. endpoint /log?v=1 with field b=x gives /log?v=1&b=x.
            char sep = endpoint.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : fields.entrySet()) {
                // Keys and values are form-encoded; a null value is sent as the text null.
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Any other status, including other 2xx codes, counts as failure.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // An exception at any step, from the file write to the network, yields false.
            return false;
        }
    }
}
