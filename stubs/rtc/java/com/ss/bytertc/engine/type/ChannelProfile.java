// Stand-in for the RTC SDK's room profile (com.ss.bytertc.engine, not on a registry): only what the project uses.
package com.ss.bytertc.engine.type;

public enum ChannelProfile {
    CHANNEL_PROFILE_MEETING_ROOM
}
