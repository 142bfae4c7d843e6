/*
 * Feeds byte payloads to two write-callback subclasses through onDataSent and onDataReceived and
 * records in one list what each override is handed. The assertions expect a single byte 0 or 1 to
 * arrive as a state or a value, and any other byte or length to arrive as invalid data reported
 * with its size; sent and received payloads are treated alike.
 */
package com.uq.blelibrary.callback;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;

/**
 * One byte 0 or 1 is a state; anything else is invalid data.
 */
public class WriteCallbacksTest {
    /**
     * JUnit builds a new test instance for each method, so each test starts with an empty list.
     */
    private final List<String> seen = new ArrayList<>();

    private final BleWriteCallback write = new BleWriteCallback() {
        @Override
        public void onWriteStateChanged(BluetoothDevice device, boolean result) {
            seen.add("state " + result);
        }

        @Override
        public void onInvalidDataReceived(BluetoothDevice device, Data data) {
            // Recording the size lets the assertions tell an out-of-range single byte from a
            // payload that is too long.
            seen.add("invalid " + data.size());
        }

        @Override
        public void onRequestFailed(BluetoothDevice device, int status) {
        }

        @Override
        public void onRequestCompleted(BluetoothDevice device) {
        }
    };

    private final BleWriteSuccessCallback writeSuccess = new BleWriteSuccessCallback() {
        @Override
        public void onWriteData(BluetoothDevice device, Data data) {
            seen.add("data " + data.getIntValue(Data.FORMAT_UINT8, 0));
        }

        @Override
        public void onInvalidDataReceived(BluetoothDevice device, Data data) {
            seen.add("invalid " + data.size());
        }
    };

    @Test
    public void writeCallbackTurnsOneByteIntoAState() {
        // Trace: 01 gives true, 00 gives false, 02 is one byte but out of range, and 01 00 is two
        // bytes.
        write.onDataSent(null, new Data(new byte[]{1}));
        write.onDataReceived(null, new Data(new byte[]{0}));
        write.onDataSent(null, new Data(new byte[]{2}));
        write.onDataReceived(null, new Data(new byte[]{1, 0}));
        assertEquals(List.of("state true", "state false", "invalid 1", "invalid 2"), seen);
    }

    @Test
    public void writeSuccessCallbackHandsOnTheByte() {
        writeSuccess.onDataSent(null, new Data(new byte[]{1}));
        writeSuccess.onDataReceived(null, new Data(new byte[]{0}));
        // FF is one byte but invalid, and an empty payload is invalid with size 0.
        writeSuccess.onDataReceived(null, new Data(new byte[]{(byte) 0xff}));
        writeSuccess.onDataSent(null, new Data(new byte[0]));
        assertEquals(List.of("data 1", "data 0", "invalid 1", "invalid 0"), seen);
    }
}
