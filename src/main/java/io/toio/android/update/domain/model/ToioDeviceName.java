/*
 * Supplies four fixed name strings as compile-time constants, and the nested Companion has no
 * members and is created once when the class loads.
 */
package io.toio.android.update.domain.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToioDeviceName {

    public static final String TOIO_CORE_CUBE = "toio Core Cube";

    public static final String TOIO_CORE_CUBE_DFU = "toioBLCCb0A";

    public static final String TOIO_CARTRIDGE = "";

    public static final String TOIO_CONSOLE = "";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Callers pass null here, and the marker parameter only gives this constructor a signature
         * separate from the private one.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
