/*
 * Serialises a JSON object into a file, creating missing parent folders and replacing any earlier
 * contents.
 */
package store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Writes crash reports as JSON files in the given charset (UTF-8 when null). */
public final class CrashStore {
    public final Charset charset;

    public CrashStore(Charset charset) {
        this.charset = charset != null ? charset : StandardCharsets.UTF_8;
    }

    public void write(File file, JSONObject json) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole text is encoded at once; the stream closes even when the write throws.
            out.write(json.toString().getBytes(charset));
        }
    }
}
