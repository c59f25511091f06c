/*
 * Serializable storage volume record; sizes are optional strings, external defaults to false.
 */
package com.elvilix.deviceagent

import kotlinx.serialization.Serializable

@Serializable
data class VolumeInfo(
    val name: String,
    val sizeTotal: String? = null,
    val sizeFree: String? = null,
    val isExternal: Boolean = false
)
