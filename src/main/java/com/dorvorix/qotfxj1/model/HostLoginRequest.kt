package com.dorvorix.qotfxj1.model

/**
 * The host's account name; the backend answers with a bearer token.
 */
data class HostLoginRequest(
    val account: String
)
