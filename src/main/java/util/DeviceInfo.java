package util;

import java.util.Map;

/** The device's fields sent along with logs. */
public final class DeviceInfo {
    public final Map<String, String> data;

    public DeviceInfo(Map<String, String> data) {
        this.data = data;
    }
}
