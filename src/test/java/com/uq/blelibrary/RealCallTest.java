/*
 * Checks how RealCall handles incoming frames and commands, using a Recorder proxy as its callback
 * so each onFailure code and any writePerform call can be read back. No link exists here; frames
 * are fed straight in as Data.
 */
package com.uq.blelibrary;

import static org.junit.Assert.assertEquals;

import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.perform.PerformCallBack;
import com.uq.blelibrary.utils.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.nordicsemi.android.ble.data.Data;

/**
 * How RealCall routes frames and commands by their type and its state.
 */
@RunWith(RobolectricTestRunner.class)
public class RealCallTest {
    private final Recorder<PerformCallBack> callBack = Recorder.of(PerformCallBack.class);
    private RealCall call;

    @Before
    public void setUp() {
        call = new RealCall(callBack.proxy);
        call.setUserInfo(new UserInfo.UserBuilder().deviceAddress("00:11:22:33:44:55").build());
    }

    private String failureCode() {
        return callBack.<VKException>last("onFailure").getCode();
    }

    @Test
    public void framesUnderTenBytesAre6001() {
        // This frame is nine bytes, one short of ten, so it fails with 6001; an empty Data fails
        // as well, which makes two onFailure calls.
        call.results(new Data(HexUtil.hexStringToBytes("070001000001a00290")));
        assertEquals("6001", failureCode());
        call.results(new Data());
        assertEquals(2, callBack.count("onFailure"));
    }

    @Test
    public void aRejectedTypeStillRoutesTheNextFrame() {
        // An unsupported type is refused with 6004 yet still becomes the perform state. The next
        // frame is therefore matched against 1001 and fails with 6004 too, and neither step writes
        // anything.
        call.sendCommand(new VkCommandBean(1001, "00"));
        assertEquals("6004", failureCode());
        assertEquals(1001, call.getPerformState());
        // the next frame finds no case for 1001
        call.results(new Data(HexUtil.hexStringToBytes("0a0001000001a0029000")));
        assertEquals(2, callBack.count("onFailure"));
        assertEquals("6004", failureCode());

        assertEquals(0, callBack.count("writePerform"));
    }
}
