/*
 * One-shot gate held in a static flag that starts true. consumeEnabled() returns true once and
 * clears the flag; it keeps returning false until enable() sets the flag again.
 */
package app.core;

public final class ShakeDetector {
    public static final ShakeDetector INSTANCE = new ShakeDetector();
    private static boolean enabled = true;

    private ShakeDetector() {
    }

    public final boolean consumeEnabled() {
        if (enabled) {
            enabled = false;
            return true;
        }
        return false;
    }

    public final void enable() {
        enabled = true;
    }
}
