/*
 * Serializable network snapshot; each property has a default, so missing fields decode as empty,
 * null or false.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

@Serializable
data class NetworkInfo(
    val ipAddresses: List<String> = emptyList(),
    val macAddresses: List<String> = emptyList(),
    val activeSSID: String? = null,
    val dnsServers: List<String> = emptyList(),
    val vpnActive: Boolean = false,
)
