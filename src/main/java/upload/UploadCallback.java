package upload;

import org.json.JSONObject;

/** Sends a log description to the log endpoint. */
public interface UploadCallback {
    void uploadLog(JSONObject json);
}
