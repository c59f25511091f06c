/*
 * Bundles one device report into a serializable payload of identity strings, installed apps,
 * system, network, volume and raw details.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

/**
 * Only platform and volumes have defaults, so every other field must be supplied when
 * constructing.
 */
@Serializable
data class DeviceReportRequest(
    val platform: String = "android",
    val deviceLabel: String,
    val hostname: String,
    val osInfo: String,
    val installedApps: List<InstalledApp>,
    val system: SystemInfo,
    val network: NetworkInfo,
    val volumes: List<VolumeInfo> = emptyList(),
    val raw: DeviceRawInfo
)
