/*
 * Server reply to a device report; every field has a default, so keys missing from the payload
 * still decode.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

@Serializable
data class DeviceReportResponse(
    val ok: Boolean = false,
    val reportId: String? = null,
    val appCount: Int? = null,
    val error: String? = null,
)
