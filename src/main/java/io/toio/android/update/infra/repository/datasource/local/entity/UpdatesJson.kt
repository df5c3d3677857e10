/*
 * Wraps the top-level updates array as a list of firmware entries.
 */
package io.toio.android.update.infra.repository.datasource.local.entity

data class UpdatesJson(
    val updates: List<FirmwareJson>
)
