// Stand-in for the RTC SDK's user info (com.ss.bytertc.engine, not on a registry): only what the project uses.
package com.ss.bytertc.engine;

public final class UserInfo {
    private final String uid;
    private final String extraInfo;

    public UserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }

    public String getUid() {
        return uid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
