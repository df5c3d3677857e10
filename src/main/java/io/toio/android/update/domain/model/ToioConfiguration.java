/*
 * Holds fixed integer codes and one key string as compile-time constants on the outer class. The
 * nested Companion has no members and exists only as the single instance created when the class
 * loads.
 */
package io.toio.android.update.domain.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ToioConfiguration {

    /**
     * These static final primitives are inlined by javac into the classes that read them, so
     * changing a value means rebuilding every one of those classes.
     */
    public static final int CUBE_FUNCTION_BUTTON = 0x01;

    public static final int FW_VERSION = 0x02;

    public static final int GET_BD_ADDRESS = 0x08;

    public static final int CERTIFICATION_2 = 0x20;

    public static final int BOOTLOADER = 0x21;

    public static final int CUBE_BUTTON_PRESS = 0x80;

    public static final int CERTIFICATION2_RESULT_ID = 0xA0;

    public static final int DFU_TRANSITION2_RESULT_ID = 0xA1;

    public static final int RESULT_SUCCESS = 0x00;

    public static final String CERTIFICATION_KEY = "6rF0wK8PiIlUjFRt1SMehFhIaEmOiGG1OzVaC1wM7KWsQHhkUweIbPFTjgerDRLDAXFSvnKPhECMsnsg0E8fi2Mt2mpSQDOOdJTs1UQ8N/bkjD/Y8qWyg/hkOkVy7lOQzfjOJ2tXfJPiTaBg5B0svw==";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
