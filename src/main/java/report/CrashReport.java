/*
 * Holds a report's main fields and a separate extra object; each put rewrites the whole file
 * through the store.
 */
package report;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import store.CrashStore;

/** A crash report: its fields and extras, written to its file again on each change. */
public final class CrashReport {
    public final CrashStore store;
    public final File file;
    public final JSONObject data;
    public final JSONObject extra;

    public CrashReport(CrashStore store, File file, JSONObject data, JSONObject extra) {
        this.store = store;
        this.file = file;
        this.data = data;
        this.extra = extra;
    }

    public void put(String key, String value) throws JSONException, IOException {
        data.put(key, value);
        save();
    }

    public void putExtra(String key, String value) throws JSONException, IOException {
        extra.put(key, value);
        save();
    }

    public void save() throws JSONException, IOException {
        // Copies data by reparsing its text and nests extra under the key extra, so data itself
        // never gains that key; a data field named extra is replaced in the file.
        store.write(file, new JSONObject(data.toString()).put("extra", extra));
    }
}
