/*
 * Returns one fixed characteristic UUID, parsing it from its string form on each call.
 */
package ble.gatt;

import java.util.UUID;

public abstract class CharacteristicUuids {
    public static UUID getDataCharacteristicUuid() {
        return UUID.fromString("440e0002-361f-4562-a4f0-8b40475d5d43");
    }
}
