// Stand-in for the RTC SDK's room config (com.ss.bytertc.engine, not on a registry): only what the project uses.
package com.ss.bytertc.engine;

import com.ss.bytertc.engine.type.ChannelProfile;

public final class RTCRoomConfig {
    public final ChannelProfile channelProfile;
    public final String roomExtraInfo;
    /** Publishes the microphone on join. */
    public final boolean isAutoPublish;
    /** Camera video of others is received without subscribeStream. */
    public final boolean isAutoSubscribeVideo;
    public final boolean isAutoSubscribeAudio;
    /** Screen shares of others are received without subscribeStream. */
    public final boolean isAutoSubscribeScreen;

    public RTCRoomConfig(ChannelProfile channelProfile, String roomExtraInfo, boolean isAutoPublish,
                         boolean isAutoSubscribeVideo, boolean isAutoSubscribeAudio, boolean isAutoSubscribeScreen) {
        this.channelProfile = channelProfile;
        this.roomExtraInfo = roomExtraInfo;
        this.isAutoPublish = isAutoPublish;
        this.isAutoSubscribeVideo = isAutoSubscribeVideo;
        this.isAutoSubscribeAudio = isAutoSubscribeAudio;
        this.isAutoSubscribeScreen = isAutoSubscribeScreen;
    }
}
