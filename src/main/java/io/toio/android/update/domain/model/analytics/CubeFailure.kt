/*
 * Serializable record of a failed cube update whose cause is a DfuErrorType, printed through its
 * label().
 */
package io.toio.android.update.domain.model.analytics

import java.io.Serializable

import dfu.DfuErrorType

data class CubeFailure(
    val firmwareVersion: String,
    val cause: DfuErrorType,
    val dfuErrorCode: String = "",
    val dfuErrorMessage: String? ="",
    val description: String = ""
): Serializable {
    fun toTextString(): String {
        return "firmwareVersion:  ${firmwareVersion} \n"+
                "CubeUpdateFailureCause: ${cause.label()}　\n"+
                "dfuErrorCode: ${dfuErrorCode} \n"+
                "dfuErrorMessage: ${dfuErrorMessage}　\n"+
                "description: ${description}　\n"
    }
}
