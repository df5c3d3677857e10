/*
 * Immutable description of one available firmware update. It is Serializable, so serializing it
 * also requires ToioVersion and ToioType to be serializable.
 */
package io.toio.android.update.domain.model

import java.io.Serializable

data class FirmwareUpdateInfo(
    val resourceId: Int,
    val name: String,
    val date: String,
    val version: ToioVersion,
    val message: String,
    val type: ToioType,
    val firmware: String,
    val information: String,
    val thirdPartyInfo: String,
    val hash: String,
    val productIdHash: String
                             ) : Serializable
