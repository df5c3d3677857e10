/*
 * Holds one process-wide enabled flag, false until set; the field is static, so the singleton and
 * every caller share it.
 */
package config;

public final class LogSettings {
    public static final LogSettings INSTANCE = new LogSettings();

    private static boolean enabled;

    private LogSettings() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }
}
