/*
 * Receives GATT events for one DfuClient and turns device responses into the next transfer step.
 * It reports progress, errors and completion as local broadcasts. Notifications on the 0003
 * characteristic carry a response type: 0x01 answers a block header, 0x04 carries the device's
 * offset and CRC for the last body, and 0x05 reports an operation type with its status.
 * Confirmations of writes to the data characteristic chain the remaining body slices and then the
 * CRC request. Every characteristic write confirmation releases the command queue so the next
 * write can run. Service discovery enables notifications and starts the transfer timer.
 */
package app.dfu2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.errors.RetryLimitException;
import app.gatt.CommandQueue;
import app.gatt.GattCallbackDispatcher;
import ble.gatt.CharacteristicInfo;
import ble.gatt.CharacteristicUuids;
import logging.Logger;

import java.util.UUID;

public final class GattCallback extends BluetoothGattCallback {
    /**
     * Set when notifications are enabled and read at the final completion to log the elapsed time.
     */
    private long startTime;
    private long endTime;
    /**
     * Adds a fixed 4096 for each acknowledged block, not the block's actual length; it is used
     * only in the completion log.
     */
    private long bytesSent;

    private Context context;
    private DfuClient client;
    /**
     * Mismatches since the last CRC match, shared across resends of the same packet.
     */
    private int retryCount;

    GattCallback(DfuClient client, Context context) {
        super();
        this.client = client;
        this.context = context;
    }

    /**
     * The percentage is truncated: 37 of 120 gives 30.83, sent as 30. With done and total both 0,
     * the double division gives NaN and the int cast turns it into 0.
     */
    private void broadcastProgress() {
        int done = client.getDoneChunks();
        int total = client.getTotalChunks();
        String message = String.format("current progress = %d (%d/%d)",
                (int) ((double) done / total * 100),
                done,
                total
        );
        Logger.info(message);

        Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_REGION_PROGRESS");
        broadcastIntent.putExtra("io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.EXTRA_PROGRESS", (int) ((double) done / total * 100));
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            // Only responses on the control characteristic are handled; any other characteristic
            // is logged and ignored.
            if (!characteristic.getUuid().toString().equals("440e0003-361f-4562-a4f0-8b40475d5d43")) {
                Logger.error("response from unknown chr");
                return;
            }
            Logger.debug("ble_uuid");
            CharacteristicInfo info = new CharacteristicInfo(characteristic);
            Logger.debug("response type " + info.type);

            // The error broadcast does not end handling; the switch below still runs for this
            // response.
            if (info.operationStatus == 3){
                Logger.error("response returns FAILED");
                Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR");
                broadcastIntent.putExtra("cause", DfuStatus.WRITE_CHARACTERISTIC_FAILED.getCode());
                broadcastIntent.putExtra("operation_type", "");
                broadcastIntent.putExtra("description", "MugDfuProtocol.ResultStatus.RES_ERR");
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            }



            switch (info.type) {
                case 0x01:
                    // Block response. OK moves on to the block data, DUPLICATE skips to the next
                    // chunk, and any other status stops the flow.
                    broadcastProgress();
                    if (info.status == CharacteristicInfo.Status.OK) {
                        Logger.debug("block send ok");
                        client.sendBlockData();
                        return;
                    }
                    if (info.status == CharacteristicInfo.Status.DUPLICATE) {
                        Logger.info("skip this block");
                        client.sendNextBlock();
                        return;
                    }
                    Logger.warn("onCharacteristicChanged other status " + info.status);
                    return;
                case 0x04:
                    Logger.debug("crc response");
                    PacketManager packetManager = client.packetManager;
                    // A CRC response with no PacketManager, such as a repeat after a match, is
                    // reported as an error and changes nothing.
                    if (packetManager == null) {
                        Logger.info("disconnected?");
                        Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR");
                        broadcastIntent.putExtra("cause", DfuStatus.OTHERES.getCode());
                        broadcastIntent.putExtra("operation_type", "");
                        broadcastIntent.putExtra("description", "mPacketManager == null");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        return;
                    }
                    // Both values must match: the offset is the number of bytes sliced so far, and
                    // the CRC covers those same bytes.
                    if (packetManager.getOffset() == info.offset && client.packetManager.getCrc() == info.crc) {
                        // Acknowledges the finished body with its own type. The device's type 0x05
                        // response then picks the next step.
                        boolean result = client.sendOperationComplete(client.packetManager.getType());
                        // Cleared after a match, so a repeated CRC response reports an error
                        // instead of completing twice. The next packet gets its own retries.
                        client.packetManager = null;
                        retryCount = 0;
                        if (!result) {
                            Logger.error("op complete error");
                        }
                        return;
                    } else {
                        String message = String.format("crc value error: $%x, $%x vs $%x, $%x", client.packetManager.getOffset(), client.packetManager.getCrc(), info.offset, info.crc);
                        Logger.error(message);
                        // retryCount counts the mismatches since the last match. Once it reaches 5,
                        // the next mismatch throws instead of resending.
                        if (retryCount >= 5) {
                            // The catch below rethrows it, so it leaves this callback.
                            throw new RetryLimitException();
                        }
                        // Each resend also broadcasts VERIFY_CRC_FAILED, so listeners see every
                        // retry and not only the final failure.
                        client.resendPacket();
                        retryCount++;
                        Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR");
                        broadcastIntent.putExtra("cause", DfuStatus.VERIFY_CRC_FAILED.getCode());
                        String description = String.format("crc value error: $%x, $%x vs $%x, $%x", client.packetManager.getOffset(), client.packetManager.getCrc(), info.offset, info.crc);
                        broadcastIntent.putExtra("description", description);
                        broadcastIntent.putExtra("operation_type", "");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        return;
                    }
                // Operation complete. operationType selects the finished operation and operationStatus its
                // status.
                case 0x05:
                    Logger.debug("completed op type " + info + ".mOperationType  " + info + ".mOperationStatus");
                    switch (info.operationType) {
                        // Statuses 1 and 2 both begin the first region. Any other status
                        // broadcasts an error and sends nothing further.
                        case 0x1:
                            if (info.operationStatus == 1 || info.operationStatus == 2) {
                                Logger.info("At this point we can send our region data");
                                client.sendNextRegion();
                            } else {
                                Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_ERROR");
                                broadcastIntent.putExtra("cause", DfuStatus.RES_ERROR_OPERATION_COMPILE.getCode());
                                broadcastIntent.putExtra("operation_type", "operationType");
                                broadcastIntent.putExtra("description", "MugDfuProtocol.ResultStatus.RES_ERR");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                            }
                            break;
                        // The span-end code sent by sendSpanEnd comes back here, and status 1
                        // moves on to the next entry.
                        case 0x4:
                            if (info.operationStatus == 1) {
                                Logger.debug("send region sumary start");
                                client.sendNextRegion();
                                Logger.debug("send region sumary end");
                            }
                            break;
                        // An acknowledged block moves on to the next chunk. Any other status stops
                        // the flow here.
                        case 0x3:
                            if (info.operationStatus == 1) {
                                Logger.debug("send the next block");
                                bytesSent += 4 * 1024;
                                client.sendNextBlock();
                            }
                            break;
                        case 0x2:
                            // Status 2 starts sending this entry's chunks. Status 1 skips its
                            // chunks, reports progress and moves on to the next entry.
                            if (info.operationStatus == 2) {
                                Logger.info("start sending the blocks");
                                client.sendNextBlock();
                            }
                            if (info.operationStatus == 1) {
                                broadcastProgress();
                                Logger.info("already have this block, send next region");
                                client.sendNextRegion();
                            }
                            break;
                        case 0x5:
                            // Answers the region-complete code. Elapsed time is split into whole
                            // minutes and seconds: 125000 ms gives 125 s, shown as 2 m 5 s.
                            if (info.operationStatus == 1) {
                                Logger.info("ALL COMPLETE!");
                                endTime = System.currentTimeMillis();
                                long intervalSecond = (endTime - startTime) / 1000;
                                long minute = intervalSecond / 60;
                                long second = intervalSecond % 60;
                                String completeTaken = String.format(bytesSent + " bytes sent, %d [m] %d [s] taken" , minute, second);
                                Logger.info(completeTaken);

                                Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_DFU_DONE");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                            }
                            break;
                    }
            }
        } catch (Throwable t) {
            // The generic cast makes the compiler treat a checked exception as unchecked. Any
            // Throwable, including RetryLimitException, leaves this override unchanged even though
            // the override declares none.
            throw rethrow(t);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only writes to the data characteristic, as given by CharacteristicUuids, can chain a
        // follow-up. Control writes fall through to the release.
        if (characteristic.getUuid().compareTo(CharacteristicUuids.getDataCharacteristicUuid()) == 0) {
            DfuClient.State state = client.getState();
            if (state != null) {
                switch (state) {
                    case STATE_SEND_DATA:
                        // A failed slice write queues nothing more, so the body stops until
                        // something else restarts it.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Logger.debug("send data success");
                            PacketManager packetManager = client.packetManager;
                            if (packetManager != null) {
                                // After the last slice, the CRC request goes out instead of
                                // another slice.
                                if (packetManager.isDone()) {
                                    client.sendCrc();
                                } else {
                                    client.sendDataPacket();
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Runs for every characteristic write, successful or not, so the queue can execute the
        // next command.
        client.getConnection().getCommandQueue().releaseCommand();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Logger.debug("status change disconnected");
            // Status 8: the connection timed out.
            if (status == 8) {
                Logger.warn("status change disconnected timeout ");
                Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_CONNECTION");
                broadcastIntent.putExtra("io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.EXTRA_CONNECTION_STATE", newState);
                broadcastIntent.putExtra("io.toio.android.readUpdateFile.cartridge.ble.client.mugdfu.EXTRA_CONNECTION_STATUS", status);
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            }
        }

        // The base class is called in every case, after any broadcast.
        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        String message = String.format("services discovered %d", status);
        Logger.info(message);
        // On failure, no service is set and nothing is queued, so the transfer cannot start.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        client.setService(gatt.getService(UUID.fromString("440e0001-361f-4562-a4f0-8b40475d5d43")));

        CommandQueue queue = client.getConnection().getCommandQueue();
        GattCallbackDispatcher connection = client.getConnection();
        queue.enqueue(new CommandQueue.Command(connection) {
            @Override
            public boolean execute() {
                Logger.info("setting notifications");
                // Data slices are written without a response, and their confirmations still drive
                // the chain in onCharacteristicWrite.
                client.service.getCharacteristic(UUID.fromString("440e0002-361f-4562-a4f0-8b40475d5d43")).setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                BluetoothGattCharacteristic ch = client.service.getCharacteristic(UUID.fromString("440e0003-361f-4562-a4f0-8b40475d5d43"));
                BluetoothGattDescriptor descriptor = null;
                if (ch != null) {
                    descriptor = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                }
                // With no descriptor, the command fails and the found broadcast is never sent.
                if (descriptor == null) {
                    Logger.info("no descriptor found");
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (dispatcher.getGatt() == null) {
                    return false;
                }
                // A failed descriptor write is only logged. The notification step still runs, and
                // its result alone decides success.
                if (!dispatcher.getGatt().writeDescriptor(descriptor)) {
                    Logger.error("descriptor write error");
                }
                if (!dispatcher.getGatt().setCharacteristicNotification(ch, true)) {
                    Logger.error("set rx notification failed");
                    return false;
                }
                // The found broadcast goes out only after both the descriptor and notification
                // steps were attempted. The transfer it starts is timed from here.
                startTime = System.currentTimeMillis();
                Intent broadcastIntent = new Intent("io.toio.android.romupdatetool.intents.ACTION_CLIENT_FOUND");
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                return true;
            }
        });
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown as it is. The return
        // type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
