/*
 * Gathers Bluetooth UUID strings as compile-time constants: the cube service and its
 * characteristics, plus two DFU service identifiers. The nested Companion holds nothing.
 */
package io.toio.android.update.domain.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToioUuid {

    // キューブ
    public static final String TOIO_CORE_CUBE_SERVICE_UUID = "10B20100-5B3B-4571-9508-CF3EFCD7BBAE";

    /**
     * The cube service and characteristic UUIDs differ only in their first group and share the
     * suffix -5B3B-4571-9508-CF3EFCD7BBAE.
     */
    public static final String TOIO_CORE_CUBE_BUTTON_UUID = "10B20107-5B3B-4571-9508-CF3EFCD7BBAE";

    public static final String TOIO_CORE_CUBE_BATTERY_CHAR_UUID = "10B20108-5B3B-4571-9508-CF3EFCD7BBAE";

    public static final String TOIO_CORE_CUBE_LED_CHAR_UUID = "10B20103-5B3B-4571-9508-CF3EFCD7BBAE";

    public static final String TOIO_CORE_CUBE_CONFIG_CHAR_UUID = "10B201FF-5B3B-4571-9508-CF3EFCD7BBAE";

    /**
     * Written in the Bluetooth base UUID form, so only the 16-bit value fe59 in the first group
     * sets it apart. It is lowercase while the cube entries are uppercase, which matters only for
     * plain string comparison, since UUID.fromString accepts both.
     */
    public static final String TOIO_CORE_CUBE_DFU_SERVICE_UUID = "0000fe59-0000-1000-8000-00805f9b34fb";

    // カートリッジ
    public static final String TOIO_CARTRIDGE_DFU_SERVICE_UUID = "440e0001-361f-4562-a4f0-8b40475d5d43";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
