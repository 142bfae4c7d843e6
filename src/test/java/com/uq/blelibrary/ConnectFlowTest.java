/*
 * Checks handle set-up and tear-down, each route to a connection, and the ways the link ends,
 * against the simulated vehicle and app from VehicleTestBase. Connection and disconnection finish
 * asynchronously, so the tests call a handle method and then wait on recorded listener calls.
 * Bluetooth state, bond and ACL broadcasts are sent through the app so they reach the receiver the
 * handle registered.
 */
package com.uq.blelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.MMKVUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * Handle set-up, the ways to connect, and the ways the link ends.
 */
public class ConnectFlowTest extends VehicleTestBase {

    private int receivers() {
        // Counts the receivers the app has registered for adapter state changes, through
        // Robolectric's shadow of the application.
        return shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size();
    }

    @Test
    public void initCreatesTheHandleOnceAndClearReleasesIt() {
        // init on a handle that already exists returns the same implementation and registers no
        // second receiver.
        BleContext first = handle.imp;
        assertSame(first, handle.init(app).imp);
        assertEquals(1, receivers());
        Robolectric.buildActivity(Activity.class).create();
        // Creating an activity must leave the manager holding a non-null reference to it.
        assertNotNull(FirstShowActivityManager.INSTANCE.getInstance().get());
        // cleared twice, it still takes the next activity
        FirstShowActivityManager.INSTANCE.clear();
        FirstShowActivityManager.INSTANCE.clear();
        Robolectric.buildActivity(Activity.class).create();
        assertNotNull(FirstShowActivityManager.INSTANCE.getInstance().get());

        // clear unregisters the receiver and reports one disConnect; a later init builds a new
        // implementation and registers again.
        handle.clear();
        assertEquals(0, receivers());
        assertEquals(1, listener.count("disConnect"));

        handle.init(app);
        assertNotSame(first, handle.imp);
        assertEquals(1, receivers());
    }

    @Test
    public void connectsThroughScanByAddressAndByName() {
        connect();
        VkConnectResult result = listener.last("connectSuccess");
        // The scan path reports connect type 9000 for the test address.
        assertEquals("9000", result.getConnectType());
        assertEquals(ADDRESS, result.getDevice().getAddress());
        assertTrue(listener.count("starting") >= 1);
        // The td the vehicle handed over is kept in hex under VK_TD_ followed by the address.
        assertEquals(HexUtil.encodeHexStr(vehicle.td), MMKVUtils.getParam("VK_TD_" + ADDRESS));
        // the body state that follows: 07 00, then the vehicle's two body bytes
        assertEquals(2100, result(listener.all("resultNotify").get(0)).getCommandType());
        assertEquals("0700" + HexUtil.encodeHexStr(new byte[]{vehicle.body0, vehicle.body1}),
                result(listener.all("resultNotify").get(0)).getRresult().substring(0, 8));
        assertTrue(handle.isConnected());

        handle.disConnectDevice();
        awaitDisconnected();
        listener.reset();
        // This UserInfo names only the device and the salt, so the vehicle is found by name.
        handle.connectDevice(new UserInfo.UserBuilder().deviceName(NAME).setSalt(user.getSalt()).build());
        await(listener, "connectSuccess", 1);
    }

    @Test
    public void connectsToABondedDeviceWithoutScanning() {
        // A bonded device connects without a scan, and afterwards the scanner has no active scans.
        vehicle.attach().bond();
        handle.connectDevice(user);
        await(listener, "connectSuccess", 1);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        handle.disConnectDevice();
        awaitDisconnected();

        // Passing the BluetoothDevice itself connects as well.
        handle.connectDevice(vehicle.device());
        await(listener, "connectSuccess", 2);
    }

    @Test
    public void connectingAgainTellsItIsConnected() {
        connect();
        // A second connectDevice while connected reports isConnected with the same UserInfo and
        // brings no new connectSuccess.
        handle.connectDevice(user);
        assertSame(user, listener.last("isConnected"));
        assertEquals(1, listener.count("connectSuccess"));
        handle.disConnectDevice();
        awaitDisconnected();
        assertFalse(handle.isConnected());
    }

    @Test
    public void withoutLocationPermissionNothingHappens() {
        // With fine location denied, connectDevice does nothing: no listener call, no scan and no
        // frame.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        vehicle.attach();
        handle.connectDevice(user);
        settle();
        assertEquals(Collections.emptyList(), listener.names());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(vehicle.received.isEmpty());
    }

    @Test
    public void disconnectTellsTheListenerOfTheFlowInForce() {
        connect();
        // The main listener hears disConnect at once, before the link is down, and the activation
        // listener hears nothing.
        handle.disConnectDevice();
        assertSame(user, listener.last("disConnect"));
        awaitDisconnected();
        assertEquals(0, activation.count("disConnect"));

        // Once activation has begun, a disconnect is reported once to the activation listener.
        handle.activationDevice(vehicle.device());
        handle.disConnectDevice();
        assertEquals(1, activation.count("disConnect"));
    }

    @Test
    public void vehicleNoticeAfterADisconnectRequestEndsTheLink() {
        connect();
        // After calibration, a 1001 command is refused with 6004; the vehicle's 0702 push then
        // ends the link with one more disConnect.
        send(new VkCommandBean(5000, "55"), 1);
        handle.sendCommand(new VkCommandBean(1001, "00"));
        assertEquals("6004", listener.<VKException>last("onFailure").getCode());
        int disconnects = listener.count("disConnect");
        vehicle.push("0702");
        await(listener, "disConnect", disconnects + 1);
        awaitDisconnected();
    }

    @Test
    public void bluetoothBroadcastsRescanStopAndConnect() {
        // a scan that finds nothing yet, stopped when Bluetooth goes off
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth enabled and no vehicle attached, the connect leaves exactly one scan
        // running, which a turning-off state then stops.
        handle.connectDevice(user);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON));
        settle();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());

        // back on: the same UserInfo is scanned for again and found
        vehicle.attach();
        // The vehicle is attached before the on broadcast, so the rescan for the same UserInfo
        // finds it.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON));
        await(listener, "connectSuccess", 1);

        // bonding and an ACL link connect; unbonding disconnects and closes
        handle.disConnectDevice();
        awaitDisconnected();
        // A bond change to BONDED, and later an ACL connection, each start a connection to the
        // device named in the intent.
        shadowOf(vehicle.device()).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, vehicle.device()));
        await(listener, "connectSuccess", 2);

        handle.disConnectDevice();
        awaitDisconnected();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, vehicle.device()));
        await(listener, "connectSuccess", 3);

        int disconnects = listener.count("disConnect");
        // Dropping the bond to NONE ends the link and reports at least one more disConnect.
        shadowOf(vehicle.device()).setBondState(BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, vehicle.device()));
        awaitDisconnected();
        assertTrue(listener.count("disConnect") > disconnects);
    }
}
