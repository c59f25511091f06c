/*
 * Holds optional device hardware and runtime details as plain strings; every property defaults to
 * null, so kotlinx.serialization can decode input that lacks any of them.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

@Serializable
data class SystemInfo(
    val manufacturer: String? = null,
    val model: String? = null,
    val serialNumber: String? = null,
    val cpu: String? = null,
    val memoryTotal: String? = null,
    val architecture: String? = null,
    val uptime: String? = null,
    val timezone: String? = null
)
