package com.dorvorix.qotfxj1.model

/**
 * The bearer token the later host calls send as "Bearer <token>".
 */
data class HostLoginResponse(
    val token: String
)
