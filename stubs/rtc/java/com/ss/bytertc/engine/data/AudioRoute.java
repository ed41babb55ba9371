// Stand-in for the RTC SDK's audio route type (com.ss.bytertc.engine, not on a registry): only what the project uses.
package com.ss.bytertc.engine.data;

public enum AudioRoute {
    AUDIO_ROUTE_SPEAKERPHONE,
    AUDIO_ROUTE_EARPIECE
}
