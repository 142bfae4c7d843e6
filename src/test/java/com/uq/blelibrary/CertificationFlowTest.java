/*
 * Each test runs the library's handle against a VehicleStandIn and follows what the vehicle's info
 * sync reply leads to. The tests check the frames the vehicle received, matched by their hex type
 * prefix, and the calls the recorders saw. They also check the TD kept through MMKVUtils under
 * "VK_TD_" plus the address.
 */
package com.uq.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.auto.lamp.light_running.ble.listener.VehicleConnectListener;
import com.auto.lamp.light_running.connectListener.BleConnectListener;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.MMKVUtils;

import org.junit.Test;

import java.util.List;

import vehicle.VehicleStandIn;

/**
 * What the vehicle's info sync reply leads to: the fast path, RTC, activation, the whitelist.
 */
public class CertificationFlowTest extends VehicleTestBase {

    /**
     * Counts frames by hex prefix; "0201", for instance, is the type certificationStepOne puts on
     * its frame.
     */
    private static long count(List<String> frames, String type) {
        return frames.stream().filter(f -> f.startsWith(type)).count();
    }

    @Test
    public void storedTdReconnectsFastAndARefusedOneIsReset() {
        connect();
        handle.disConnectDevice();
        awaitDisconnected();

        // The first connect stored the TD, so this one takes the fast path: the stored value must
        // equal the vehicle's TD as lower-case hex.
        handle.connectDevice(user);
        await(listener, "connectSuccess", 2);
        assertEquals(1, count(vehicle.received, "0303"));
        assertEquals(1, count(vehicle.received, "0201"));
        assertEquals(HexUtil.encodeHexStr(vehicle.td), MMKVUtils.getParam("VK_TD_" + ADDRESS));
        handle.disConnectDevice();
        awaitDisconnected();

        // a TD the vehicle never issued
        MMKVUtils.setParam("VK_TD_" + ADDRESS, "0102030405060708090a0b0c0d0e0f10");
        // With a TD the vehicle never issued, the failure code is "5002" and the stored TD becomes
        // "none_". connectSuccess stays at the two earlier calls, and the link drops.
        handle.connectDevice(user);
        await(listener, "onFailure", 1);
        assertEquals("5002", listener.<VKException>last("onFailure").getCode());
        assertEquals("none_", MMKVUtils.getParam("VK_TD_" + ADDRESS));
        assertEquals(2, listener.count("connectSuccess"));
        awaitDisconnected();
    }

    @Test
    public void unsetClockGetsRtcThenCertificationCompletes() {
        // An unset clock brings an RTC step, which writes the phone's time in seconds, so the
        // vehicle's clock must land within 5 seconds of now.
        vehicle.clockSet = false;
        connect();
        assertTrue(vehicle.clockSet);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - vehicle.clockSeconds) < 5);
        // The library's listener spells it updataRTC; the call must come before connectSuccess.
        assertEquals(Boolean.TRUE, listener.last("updataRTC"));
        int rtc = listener.names().indexOf("updataRTC");
        assertTrue(rtc < listener.names().indexOf("connectSuccess"));
        assertEquals(2, count(vehicle.received, "0100"));
    }

    @Test
    public void newVehicleDisconnectsAndAsksForActivation() {
        // Not activated: the vehicle is built without activate, so the library disconnects before
        // calling needToActivate, and only one frame reaches the vehicle.
        vehicle = new VehicleStandIn(ADDRESS, NAME, A, VIN);
        vehicle.clockSet = true;
        vehicle.attach();
        handle.connectDevice(user);
        await(listener, "needToActivate", 1);
        int disconnect = listener.names().indexOf("disConnect");
        assertTrue(disconnect >= 0 && disconnect < listener.names().indexOf("needToActivate"));
        assertEquals(0, listener.count("connectSuccess"));
        assertEquals(1, vehicle.received.size());
    }

    @Test
    public void activationTeachesANewVehicleItsKey() {
        vehicle = new VehicleStandIn(ADDRESS, NAME, A, VIN);
        vehicle.attach();
        handle.activationDevice(user);
        await(activation, "activationSuccess", 1);
        // The last five calls match the codes writeActivationPerform receives: "1" from the info
        // sync, "2" from steps one and two, and "9000" from step three. Each of these carries the
        // VIN.
        assertEquals(List.of("starting", "startActivation", "activationStepNext", "activationStepNext", "activationSuccess"),
                activation.names().subList(activation.names().size() - 5, activation.names().size()));
        assertEquals(VIN, activation.last("startActivation"));
        assertEquals(VIN, activation.last("activationStepNext"));
        assertEquals(ADDRESS, activation.<VkConnectResult>last("activationSuccess").getDevice().getAddress());
        assertTrue(vehicle.activated);
        // After activation the vehicle holds K and KEY_ID, with its whitelist still empty.
        assertArrayEquals(K, vehicle.k);
        assertArrayEquals(KEY_ID, vehicle.keyId);
        assertTrue(vehicle.whitelist.isEmpty());
        assertEquals(0, listener.count("onFailure"));

        // an activated vehicle refuses to be activated again
        handle.disConnectDevice();
        awaitDisconnected();
        activation.reset();
        // A second activation, now from the vehicle's device, fails with "5002" and gives no
        // activationSuccess.
        handle.activationDevice(vehicle.device());
        await(activation, "onFailure", 1);
        assertEquals("5002", activation.<VKException>last("onFailure").getCode());
        assertEquals(0, activation.count("activationSuccess"));
    }

    @Test
    public void keyOffTheWhitelistConnectsThenGetsAdded() {
        // The false argument leaves the key off the whitelist, as the NEEDADDWHITELIST result
        // below bears out.
        vehicle = new VehicleStandIn(ADDRESS, NAME, A, VIN).activate(K, KEY_ID, false);
        vehicle.clockSet = true;
        Recorder<VehicleConnectListener> app = Recorder.of(VehicleConnectListener.class);
        // Replaces the base's listener with a BleConnectListener over a Recorder, so the calls the
        // app sees can be checked.
        handle.setOnConnectDeviceListener(new BleConnectListener(ADDRESS, app.proxy, handle));
        vehicle.attach();
        handle.connectDevice(user);

        VehicleStandIn.drive(() -> app.count("connectSuccess") > 0, 10_000);
        VkConnectResult result = app.last("connectSuccess");
        assertEquals("NEEDADDWHITELIST", result.getRresult());
        // During the connect the key id is added to the whitelist in hex. A 4000 resultNotify with
        // nextStep comes before connectSuccess, which matches the hold-back in
        // BleConnectListenerTest.
        assertEquals(List.of(HexUtil.encodeHexStr(KEY_ID)), vehicle.whitelist);
        List<Object[]> results = app.all("resultNotify");
        VkCommandResult added = (VkCommandResult) results.get(results.size() - 1)[0];
        assertEquals(4000, added.getCommandType());
        assertTrue(added.isNextStep());
        assertTrue(app.names().indexOf("resultNotify") < app.names().indexOf("connectSuccess"));

        // a later whitelist add does not connect again
        handle.sendCommand(new VkCommandBean(4000, "50"));
        settle();
        assertEquals(1, app.count("connectSuccess"));
        assertFalse(app.names().contains("onFailure"));
    }
}
