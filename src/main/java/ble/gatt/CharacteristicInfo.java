/*
 * Parses one notification value into the fields that match its leading type byte: a status for
 * type 0x01, an offset and CRC for type 0x04, or an operation status and type for 0x05. Fields for
 * any other type keep their defaults, so a reader must check type before trusting any of them.
 */
package ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicInfo {
    public final int type;

    public int offset;
    public int crc;

    public Status status;

    public int operationStatus;
    public int operationType;

    public enum Status {
        OK,
        ERROR,
        DUPLICATE,
    }

    public CharacteristicInfo(BluetoothGattCharacteristic notification) {
        // The type is read from the first byte.
        type = getType(notification);

        switch (type) {
            case 0x01:
                // A byte other than 1, 2 or 3 at index 1 matches no case, so status stays null.
                switch (notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)) {
                    case 1:
                        status = Status.DUPLICATE;
                        break;

                    case 2:
                        status = Status.OK;
                        break;

                    case 3:
                        status = Status.ERROR;
                        break;
                }
                break;

            case 0x04:
                // getIntValue reads UINT16 values little-endian, so bytes 1-2 give offset and
                // bytes 3-4 give crc.
                offset = notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                crc = notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
                break;

            case 0x05:
                operationStatus = notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                operationType = notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                break;
        }
    }

    public static int getType(BluetoothGattCharacteristic notification) {
        return notification.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
    }
}
