/*
 * Pairs a type string with the version that a firmware entry requires.
 */
package io.toio.android.update.infra.repository.datasource.local.entity

data class RequirementJson(
    val type: String,
    val version: FirmwareVersionJson
)
