/*
 * Receives notifications as a connection starts, stops, becomes ready or fails.
 */
package app.ble2;

public interface ConnectionListener {
        void onStart();
        void onStop();
        void onReady();
        void onFailed();
    }
