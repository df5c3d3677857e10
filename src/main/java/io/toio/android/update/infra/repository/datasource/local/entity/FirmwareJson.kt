/*
 * Describes one firmware entry from the update list, with its text, version, hashes and an
 * optional requirement.
 */
package io.toio.android.update.infra.repository.datasource.local.entity

/**
 * Only requirement is nullable and mutable, so it may be absent or set after parsing.
 */
data class FirmwareJson (
    val type: String,
    val date: String,
    val firmware: String,
    val information: FirmwareInformationJson,
    val third_party_information: String,
    val version: FirmwareVersionJson,
    val hash: String,
    val product_id_hash: String,
    var requirement: RequirementJson?
)
