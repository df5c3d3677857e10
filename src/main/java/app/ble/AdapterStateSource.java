package app.ble;

/**
 * Source of the stream that reports when the adapter can no longer be used.
 */
public interface AdapterStateSource {
    u6.k_2 getUnusableState();
}
