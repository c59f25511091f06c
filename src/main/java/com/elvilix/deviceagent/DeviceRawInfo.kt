/*
 * Carries device identification and storage details as one serializable value record.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

/**
 * All fields lack defaults, so decoding requires every one to be present.
 */
@Serializable
data class DeviceRawInfo(
    val manufacturer: String,
    val model: String,
    val androidVersion: String,
    val sdkInt: Int,
    val totalStorageGb: String
)
