/*
 * A case as the portal returns it in JSON; discipline may be absent.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

@Serializable
data class CaseInfo(
    val caseNumber: String,
    val clientName: String,
    val title: String,
    val discipline: String? = null
)
