/*
 * Holds major, minor and patch numbers, shared by firmware entries and their requirements.
 */
package io.toio.android.update.infra.repository.datasource.local.entity

data class FirmwareVersionJson(
    val major: Int,
    val minor: Int,
    val patch: Int
)
