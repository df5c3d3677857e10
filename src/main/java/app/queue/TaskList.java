package app.queue;

import app.ble.BleScanner;

/**
 * Combines indexed task access and BleScanner behavior in one type.
 */
public interface TaskList extends IndexedTaskCollection, BleScanner {
}
