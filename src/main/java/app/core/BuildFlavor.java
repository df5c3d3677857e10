/*
 * Build variants, each paired with a lower-case string that getValue() returns for comparison
 * against build names.
 */
package app.core;

public enum BuildFlavor {
    MOCK("mock"),
    DEVELOP("dev"),
    DEBUG("debug"),
    RELEASE("release"),
    CHINA("china");

    private final String value;

    BuildFlavor(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
