/*
 * Drives a BleConnectListener directly, with a null handle. A Recorder proxy stands as the app's
 * VehicleConnectListener. The tests check which callbacks reach the app, in what order, and with
 * which arguments. They also check the rule that a whitelist connect result is held back.
 */
package com.auto.lamp.light_running.connectListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.auto.lamp.light_running.ble.listener.VehicleConnectListener;
import com.uq.blelibrary.Recorder;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleConnectListenerTest {
    private final Recorder<VehicleConnectListener> app = Recorder.of(VehicleConnectListener.class);
    /**
     * No handle is given; aSendThatThrowsIsReportedAndADisconnectIsNot relies on a send failing
     * with it.
     */
    private final BleConnectListener listener = new BleConnectListener("00:11:22:33:44:55", app.proxy, null);

    @Test
    public void forwardsWhatTheAppListensTo() {
        VkConnectResult connected = new VkConnectResult().setConnectType("9000");
        VKException failure = new VKException("6004", "x");
        listener.starting();
        listener.connectSuccess(connected);
        listener.resultNotify(new VkCommandResult(3000, "0000"));
        listener.onFailure(failure);
        listener.disConnect(null);
        // An empty error code reaches the app as 0, renamed from updataRTC to updateRTC, as the
        // assertion below checks.
        listener.updataRTC(true, "");
        // these stay with the adapter
        listener.needToActivate();
        // Neither needToActivate nor isConnected adds a name to the recorded list, which holds
        // only the six forwarded calls.
        listener.isConnected(null);
        assertEquals(List.of("starting", "connectSuccess", "resultNotify", "onFailure", "disConnect", "updateRTC"), app.names());
        assertEquals(List.of(true, 0), List.of(app.all("updateRTC").get(0)));
        assertSame(connected, app.last("connectSuccess"));
        assertSame(failure, app.last("onFailure"));
        assertEquals("0000", app.<VkCommandResult>last("resultNotify").getRresult());
    }

    @Test
    public void whitelistResultWaitsForTheAdd() {
        // A connect result of NEEDADDWHITELIST waits: a 4001 result does not release it, while a
        // 4000 result with nextStep forwards the same object.
        VkConnectResult kept = new VkConnectResult().setConnectType("9000").setRresult("NEEDADDWHITELIST");
        listener.connectSuccess(kept);
        listener.resultNotify(new VkCommandResult(4001, "").setNextStep(true));
        assertEquals(0, app.count("connectSuccess"));
        listener.resultNotify(new VkCommandResult(4000, "").setNextStep(true));
        assertSame(kept, app.last("connectSuccess"));
    }

    @Test
    public void aSendThatThrowsIsReportedAndADisconnectIsNot() {
        // Of the two calls only the failed send reaches the app, as one onFailure.
        listener.singleSend(new VkCommandBean(3000, "00"));
        listener.singleDisconnect();
        assertEquals(List.of("onFailure"), app.names());
    }
}
