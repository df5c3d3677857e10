/*
 * Serializable record of a failed cartridge update, which toTextString turns into labelled text
 * lines.
 */
package io.toio.android.update.domain.model.analytics

import java.io.Serializable

data class CartridgeFailure(
    val productId: String,
    val firmwareVersion: String,
    val cause: String,
    val operationType: String = "",
    val description: String = ""
): Serializable {
    /**
     * operationType and description default to empty, so their labels still print with nothing
     * after them.
     */
    fun toTextString(): String {
        return "productID: ${productId} \n"+
                "firmwareVersion:  ${firmwareVersion} \n"+
                "ConsolueUpdateFailureCause: ${cause}　\n"+
                "operationType: ${operationType} \n"+
                "description: ${description}　\n"
    }
}
