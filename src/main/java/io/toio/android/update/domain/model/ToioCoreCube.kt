/*
 * Value holding a cube's name, address and firmware version. Equality compares all three fields.
 */
package io.toio.android.update.domain.model

data class ToioCoreCube(
    val name: String,
    val address: String,
    val version: ToioVersion
                       )
