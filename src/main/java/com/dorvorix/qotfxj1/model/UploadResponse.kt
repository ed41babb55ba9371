package com.dorvorix.qotfxj1.model

/**
 * Where an uploaded file is served: a path under /uploads/ or a full URL.
 */
data class UploadResponse(
    val url: String?
)
