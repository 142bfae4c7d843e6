package com.uq.blelibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.uq.blelibrary.blecallback.OnActivationDeviceListener;
import com.uq.blelibrary.blecallback.OnConnectDeviceListener;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.utils.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import vehicle.VehicleStandIn;

/**
 * A handle of the library inited on the test's application, listeners that record, and an
 * activated vehicle that has this key on its whitelist.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VehicleTestBase {
    static final String ADDRESS = "00:11:22:33:AA:BB";
    static final String NAME = "VK-TEST";
    static final String VIN = "LVTESTVIN00000001";
    static final byte[] A = HexUtil.hexStringToBytes("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf");
    static final byte[] K = HexUtil.hexStringToBytes("000102030405060708090a0b0c0d0e0f");
    static final byte[] KEY_ID = HexUtil.hexStringToBytes("00ffffffffff");

    final Recorder<OnConnectDeviceListener> listener = Recorder.of(OnConnectDeviceListener.class);
    final Recorder<OnActivationDeviceListener> activation = Recorder.of(OnActivationDeviceListener.class);
    final UserInfo user = new UserInfo.UserBuilder().deviceAddress(ADDRESS).setSalt(Arrays.copyOf(A, 32)).build();
    Application app;
    VehicleStandIn vehicle;
    BleHandleManager.BleHandle handle;

    @Before
    public void setUpHandleAndVehicle() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        vehicle = new VehicleStandIn(ADDRESS, NAME, A, VIN).activate(K, KEY_ID, true);
        vehicle.clockSet = true;
        handle = BleHandleManager.INSTANCE.getInstance().init(app)
                .setOnConnectDeviceListener(listener.proxy)
                .setOnActivationDeviceListener(activation.proxy);
    }

    @After
    public void releaseHandle() {
        if (handle.imp != null) {
            handle.clear();
        }
    }

    /** Drives the looper until the recorder has had that many calls of the name. */
    static void await(Recorder<?> recorder, String name, int count) {
        VehicleStandIn.drive(() -> recorder.count(name) >= count, 10_000);
        assertTrue(name + " x" + count + " in " + recorder.names(), recorder.count(name) >= count);
    }

    /** Drives the looper until the link is down. */
    void awaitDisconnected() {
        VehicleStandIn.drive(() -> !handle.isConnected(), 10_000);
        assertFalse(handle.isConnected());
        settle();
    }

    /** Lets the looper and the link run for a while, for what must not happen. */
    static void settle() {
        VehicleStandIn.drive(() -> false, 800);
    }

    /** Connects through the scan and waits for the body state that follows certification. */
    void connect() {
        vehicle.attach();
        handle.connectDevice(user);
        await(listener, "connectSuccess", 1);
        await(listener, "resultNotify", 1);
    }

    /** Sends a command and returns the results it brought, once the vehicle has answered. */
    List<Object[]> send(VkCommandBean command, int results) {
        int before = listener.count("resultNotify");
        handle.sendCommand(command);
        await(listener, "resultNotify", before + results);
        settle();
        List<Object[]> all = listener.all("resultNotify");
        return all.subList(before, all.size());
    }

    static VkCommandResult result(Object[] call) {
        return (VkCommandResult) call[0];
    }
}
