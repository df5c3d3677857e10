/*
 * Callback with a single onDone method, taking no arguments and returning nothing.
 */
package update;

public interface ActionCallback {
    void onDone();
}
