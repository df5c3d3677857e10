/*
 * Callback contract for reporting a cartridge update failure with a cause, an operation type and
 * an optional description.
 */
package io.toio.android.update.presentation.presenter.update.cartridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CartridgeUpdateErrorHandler {
    void updateError(@NonNull String cause, @NonNull String operationType, @Nullable String description);

    public abstract class CartridgeUpdateErrorHandlerDefaults {
        // Replaces the arguments flagged in the bit mask with empty strings
        public static void updateErrorWithDefaults(CartridgeUpdateErrorHandler cartridgeUpdateErrorHandler, String str, String str2, String str3, int i, Object obj) {
            // Bit 2 covers operationType and bit 4 covers description; for example, mask 6 sends
            // updateError(cause, "", ""), and mask 0 passes both strings through. A non-null final
            // argument always throws instead of calling the handler.
            if (obj == null) {
                if ((i & 2) != 0) {
                    str2 = "";
                }
                if ((i & 4) != 0) {
                    str3 = "";
                }
                cartridgeUpdateErrorHandler.updateError(str, str2, str3);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateError");
        }
    }
}
