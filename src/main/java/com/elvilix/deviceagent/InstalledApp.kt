package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

// ─── Data Classes ─────────────────────────────────────────────────────────────

@Serializable
data class InstalledApp(
    val name: String,
    val version: String? = null,
    val publisher: String? = null,
    val bundleId: String? = null,
    val path: String? = null,
    val installedAt: String? = null
)
