/*
 * Holds one participant's identity and media state; by default the user is remote, audio on, video
 * off, and not screen sharing.
 */
package com.dorvorix.qotfxj1.model

data class MeetingUser(
    val uid: String,
    val nickname: String,
    val isLocal: Boolean = false,
    val isVideoOn: Boolean = false,
    val isAudioOn: Boolean = true,
    val streamId: String? = null,
    val isScreenShare: Boolean = false
)
