package util;

import java.util.Map;

/** The app's fields sent along with logs. */
public final class AppInfo {
    public final Map<String, String> data;

    public AppInfo(Map<String, String> data) {
        this.data = data;
    }
}
