/*
 * Holds one firmware entry's text in three languages; Moshi maps the "zh-CN" key to zh_CN.
 */
package io.toio.android.update.infra.repository.datasource.local.entity

import com.squareup.moshi.Json

data class FirmwareInformationJson (
    val ja: String,
    val en: String,
    @Json(name = "zh-CN") val zh_CN: String
)
