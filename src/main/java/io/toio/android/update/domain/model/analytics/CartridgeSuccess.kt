/*
 * Serializable record of a successful cartridge update, which toTextString renders as two labelled
 * lines.
 */
package io.toio.android.update.domain.model.analytics

import java.io.Serializable

data class CartridgeSuccess(
    val productId: String,
    val firmwareVersion: String
): Serializable {
    fun toTextString(): String {
        return "productId : ${productId} \n"+
                " firmwareVersion: ${firmwareVersion}"
    }
}
