// Stand-in for the RTC SDK's camera id (com.ss.bytertc.engine, not on a registry): only what the project uses.
package com.ss.bytertc.engine.data;

public enum CameraId {
    CAMERA_ID_FRONT,
    CAMERA_ID_BACK
}
