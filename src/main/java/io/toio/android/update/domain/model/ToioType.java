/*
 * Enumerates three kinds, each with a lowercase string key read through getToioType. getEntries
 * returns a Kotlin entries list built once from values(), rather than a fresh array on each call.
 */
package io.toio.android.update.domain.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ToioType {

    CORE_CUBE("cube"),

    CARTRIDGE("cartridge"),

    CONSOLE("console");

    private static final EnumEntries<ToioType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String toioType;

    ToioType(String toioType) {
        this.toioType = toioType;
    }

    public static EnumEntries<ToioType> getEntries() {
        return $ENTRIES;
    }

    public final String getToioType() {
        return toioType;
    }

}
