/*
 * Serializable record of a successful cube update; toTextString returns one labelled firmware
 * line.
 */
package io.toio.android.update.domain.model.analytics

import java.io.Serializable

data class CubeSuccess(val firmwareVersion: String): Serializable {
    fun toTextString(): String {
        return "firmwareVersion: ${firmwareVersion}"
    }
}
