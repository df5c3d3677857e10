/*
 * Lets callers observe the value that marks the adapter as unusable.
 */
package app.ble;

import io.reactivex.Observable;

public interface AdapterStateSource {
    Observable getUnusableState();
}
