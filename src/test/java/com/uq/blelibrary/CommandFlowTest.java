/*
 * Drives each command type through a handle that has already connected to the simulated vehicle,
 * then checks both the result the listener recorded and the state the vehicle kept. Each test
 * starts from connected(). The sent helper picks out the one result of the expected command type,
 * because a command can bring more than one listener call. The vehicle and listener fields carry
 * state across the sends of a test, which the assertions read back. Some tests rely on a fixed
 * order of sends (OTA open, data, check) or on the static image index.
 */
package com.uq.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.uq.blelibrary.common.ContentType;
import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.exception.VKException;
import com.uq.blelibrary.utils.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The commands of a connected handle, each answered by the vehicle from the frame it received.
 */
public class CommandFlowTest extends VehicleTestBase {

    @Before
    public void connected() {
        // body1 starts at 1, so the lock case sees it stay at 1, unlock drops it to 0, and the
        // functional settings can prove they leave it at 1.
        vehicle.body1 = 1;
        connect();
    }

    /** The one result of that command type among those the command brought. */
    private VkCommandResult sent(VkCommandBean command, int type) {
        // Scans the recorded calls in order and returns the first whose result has the requested
        // type, passing over calls of other types such as a pushed notice.
        for (Object[] call : send(command, 1)) {
            if (result(call).getCommandType() == type) return result(call);
        }
        // Reaching here means no call matched; the recorded call names go into the message to show
        // what came instead.
        throw new AssertionError("no result of type " + type + " in " + listener.names());
    }

    @Test
    public void commandsReportTheVehiclesAnswerAndItsMessage() {
        // Each pair is an action code, sent as both fields of the bean, and the message the result
        // must carry.
        String[][] cases = {{"00", "闭锁执行成功..."}, {"01", "解锁执行成功..."}, {"02", "寻车执行成功..."},
                {"04", "迎宾设置执行完成..."}, {"05", "自动解闭锁开启执行成功..."}, {"06", "自动解闭锁关闭执行成功..."}};
        for (String[] c : cases) {
            VkCommandResult result = sent(new VkCommandBean(3000, c[0], c[0]), 3000);
            assertEquals(c[1], result.getMessage());
            // The reply's first four hex digits echo the action code followed by 00; for action 02
            // that is 0200, while the refused case below ends in 01.
            assertEquals(c[0] + "00", result.getRresult().substring(0, 4));
            // Only lock and unlock move body1; the other actions must leave it where unlock put
            // it.
            if (c[0].equals("00")) assertEquals(1, vehicle.body1);
            if (c[0].equals("01")) assertEquals(0, vehicle.body1);
        }
        // Action 80 carries three data bytes: the reply opens with 80, 00 and those bytes
        // (8000ff8000), and the vehicle stores the bytes under key 0x80.
        VkCommandResult lamp = sent(new VkCommandBean(3000, "80", "ff8000"), 3000);
        assertEquals("8000ff8000", lamp.getRresult().substring(0, 10));
        assertArrayEquals(HexUtil.hexStringToBytes("ff8000"), vehicle.lampValues.get(0x80));

        // With refusal on, the same lock command yields the failure message and status 01, and
        // body1 stays at the 0 the unlock left.
        vehicle.refuseCommands = true;
        VkCommandResult refused = sent(new VkCommandBean(3000, "00", "00"), 3000);
        assertEquals("闭锁执行失败...", refused.getMessage());
        assertEquals("0001", refused.getRresult().substring(0, 4));
        assertEquals(0, vehicle.body1);
    }

    @Test
    public void functionalSettingsRewriteTheBodyBits() {
        // Each setting code is paired with the hex of body0 it must produce; first holds the two
        // digits each reply must open with, so setting 07 gives body0 c0 and a reply opening 0401.
        String[][] cases = {{"05", "40"}, {"07", "c0"}, {"06", "80"}, {"08", "00"}};
        String[] first = {"05", "04", "06", "07"};
        for (int i = 0; i < cases.length; i++) {
            // This bean carries only the setting code, with no second field.
            VkCommandResult result = sent(new VkCommandBean(3001, cases[i][0]), 3001);
            assertEquals(cases[i][1], HexUtil.encodeHexStr(new byte[]{vehicle.body0}));
            assertEquals(1, vehicle.body1);
            assertEquals("迎宾、自动解闭锁已开启 ", result.getMessage());
            // the setting, the body byte it kept, the index
            assertEquals(first[i] + "01", result.getRresult().substring(0, 4));
        }
    }

    @Test
    public void whitelistAddListAndDelete() {
        // After one add, the whitelist holds the all-ff entry it started with, followed by the new
        // address.
        assertEquals("白名单添加 指令执行成功...", sent(new VkCommandBean(4000, "a1a2a3a4a5a6"), 4000).getMessage());
        assertEquals(List.of("00ffffffffff", "a1a2a3a4a5a6"), vehicle.whitelist);

        VkCommandResult list = sent(new VkCommandBean(4001, "51"), 4001);
        // The listing gives each entry as 16 bytes, its six address bytes then ten zero bytes, in
        // whitelist order; two entries therefore make 64 hex digits.
        assertEquals("00ffffffffff00000000000000000000a1a2a3a4a5a600000000000000000000", list.getRresult());

        // The delete payload is 02 followed by the address, and only that entry is removed.
        assertEquals("白名单删除 指令执行成功...", sent(new VkCommandBean(4002, "02a1a2a3a4a5a6"), 4002).getMessage());
        assertEquals(List.of("00ffffffffff"), vehicle.whitelist);
    }

    @Test
    public void calibrationAndItsTestWithDebugData() {
        assertEquals("标定 指令执行成功...", sent(new VkCommandBean(5000, "55"), 5000).getMessage());
        assertTrue(vehicle.calibrated);

        // on and off in turn: the "on" one brings debug data on channel 0901
        List<Object[]> one = send(new VkCommandBean(5001, "56"), 1);
        // Which of the two sends switches debugging on is not fixed. The test only requires one
        // debug push overall and three calls in sum, so exactly one send brought a second call.
        List<Object[]> two = send(new VkCommandBean(5001, "56"), 1);
        assertEquals(1, vehicle.debugCount);
        assertEquals(3, one.size() + two.size());
        // The send that returned two calls is the "on" one, and its second call is the debug
        // result opening 00000001.
        List<Object[]> on = one.size() == 2 ? one : two;
        assertEquals("调试通道 ", result(on.get(1)).getMessage());
        assertEquals("00000001", result(on.get(1)).getRresult().substring(0, 8));
    }

    @Test
    public void rtcOnDemandSetsTheClockAndCertifiesAgain() {
        // Cleared first, so the assertion below proves this command set the clock.
        vehicle.clockSet = false;
        sent(new VkCommandBean(6000, "60"), 6000);
        assertEquals(Boolean.TRUE, listener.last("updataRTC"));
        assertTrue(vehicle.clockSet);
        // A second connectSuccess shows the handle certified again after the clock was set.
        await(listener, "connectSuccess", 2);
    }

    @Test
    public void nfcSwitchAddListAndDelete() {
        // Switching NFC on replies 0601 followed by 28 zero digits, 16 bytes in all, and sets the
        // vehicle's nfcOn flag.
        assertEquals("0601" + "0".repeat(28), sent(new VkCommandBean(7000, "61"), 7000).getRresult());
        assertTrue(vehicle.nfcOn);
        // A four-byte card id comes back zero-padded to 16 bytes, both when it is added (payload
        // 05 then the id) and when the cards are listed.
        String card = "aabbccdd" + "0".repeat(24);
        assertEquals(card, sent(new VkCommandBean(7003, "05aabbccdd"), 7003).getRresult());
        assertEquals(card, sent(new VkCommandBean(7001, "62"), 7001).getRresult());
        // Deleting replies with an empty string and leaves the vehicle with no cards.
        assertEquals("", sent(new VkCommandBean(7002, "63"), 7002).getRresult());
        assertTrue(vehicle.nfcCards.isEmpty());
    }

    @Test
    public void mainKeyUpdateHandsTheVehicleItsKey() {
        sent(new VkCommandBean(7004, "09"), 7004);
        // The vehicle must end up holding 48 bytes whose hex digits run 00 to 47 in order.
        assertEquals("00010203040506070809101112131415161718192021222324252627282930313233343536373839"
                + "4041424344454647", HexUtil.encodeHexStr(vehicle.mainKey));
    }

    @Test
    public void carImagesDeleteAndAddWholeOrInPieces() {
        // The image index is static and shared across tests, so it is reset before the first add.
        ContentType.CAR_IMAGE_INDEX = 0;
        byte[] small = HexUtil.hexStringToBytes("0102030405060708090a0b0c0d0e0f1011121314");
        assertEquals("车灯图片添加 ", sent(new VkCommandBean(7006, "66", HexUtil.encodeHexStr(small)), 7006).getMessage());
        assertArrayEquals(small, vehicle.image.toByteArray());

        // Two hundred bytes in a varied pattern; the vehicle must reassemble exactly them, and the
        // static index must be back at 0 afterwards.
        byte[] big = new byte[200];
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7);
        send(new VkCommandBean(7006, "66", HexUtil.encodeHexStr(big)), 3);
        assertArrayEquals(big, vehicle.image.toByteArray());
        assertEquals(0, ContentType.CAR_IMAGE_INDEX);

        // Delete-all replies opening with 02 and empties the vehicle's image buffer.
        assertEquals("02", sent(new VkCommandBean(7005, "65"), 7005).getRresult().substring(0, 2));
        assertEquals(0, vehicle.image.size());
    }

    @Test
    public void versionQueryBringsTheVersionText() {
        vehicle.version = "LAMP-2.4.1";
        String reply = sent(new VkCommandBean(8100, "19"), 8100).getRresult();
        // Only the ends are checked: 0101 at the front, and 9000 followed by the version text's
        // bytes in hex at the back.
        assertTrue(reply.startsWith("0101") && reply.endsWith("9000" + HexUtil.encodeHexStr("LAMP-2.4.1".getBytes())));
    }

    @Test
    public void otaOpenDataAndCheck() {
        // Open announces eight bytes and one data frame delivers exactly eight, so the check reply
        // opens 0802 and carries 9000 at hex digits 16 to 19.
        sent(new VkCommandBean(9100, "00", "00000008"), 9100);
        sent(new VkCommandBean(9100, "01", "0102030405060708"), 9100);
        String check = sent(new VkCommandBean(9100, "02"), 9100).getRresult();
        assertEquals("0802", check.substring(0, 4));
        assertEquals("9000", check.substring(16, 20));
        assertEquals(8, vehicle.otaLength);
        assertEquals("0102030405060708", HexUtil.encodeHexStr(vehicle.ota.toByteArray()));

        // a check short of the announced length is refused, and only a toast says so
        sent(new VkCommandBean(9100, "00", "00000009"), 9100);
        sent(new VkCommandBean(9100, "01", "0102030405060708"), 9100);
        // Counts are taken before the check so the assertions measure only its effect. sendCommand
        // is called directly because sent would throw when no result arrives, and settle lets the
        // queued work run.
        int results = listener.count("resultNotify");
        int toasts = ShadowToast.shownToastCount();
        handle.sendCommand(new VkCommandBean(9100, "02"));
        settle();
        assertEquals(results, listener.count("resultNotify"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("6002<<-指令接收失败->>", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCommandsAndCommandsWithoutALink() {
        try {
            // A null command throws at once instead of being reported through the listener.
            handle.sendCommand(null);
            fail();
        } catch (NullPointerException expected) {
            // a null command is the caller's fault
        }
        // The vehicle's received count is kept to show that none of the refused commands reached
        // it.
        int received = vehicle.received.size();
        // Types 1500 and 2500, and a 3000 command with an empty action, are each refused with code
        // 6004 before any frame is written.
        handle.sendCommand(new VkCommandBean(1500, "00"));
        handle.sendCommand(new VkCommandBean(2500, "00"));
        handle.sendCommand(new VkCommandBean(3000, ""));
        for (Object[] failure : listener.all("onFailure")) assertEquals("6004", ((VKException) failure[0]).getCode());
        assertEquals(3, listener.count("onFailure"));
        assertEquals(received, vehicle.received.size());

        // After a disconnect, a command produces no listener call at all and no frame.
        handle.disConnectDevice();
        awaitDisconnected();
        listener.reset();
        handle.sendCommand(new VkCommandBean(3000, "01", "01"));
        settle();
        assertTrue(listener.names().isEmpty());
        assertEquals(received, vehicle.received.size());
    }

    @Test
    public void channelPushesReachTheListener() {
        // With body0 at c0 and body1 at 1, the body push must open 0700c001.
        vehicle.body0 = (byte) 0xc0;
        List<String> types = List.of("0700", "0901", "0702");
        // Each push waits for one more resultNotify before the next, so the last three results are
        // in push order.
        for (String type : types) {
            int before = listener.count("resultNotify");
            vehicle.push(type);
            await(listener, "resultNotify", before + 1);
        }
        List<Object[]> all = listener.all("resultNotify");
        VkCommandResult body = result(all.get(all.size() - 3));
        // The body push is reported as type 2100; the debug push opens 00000001 and the 0702 push
        // opens 08.
        assertEquals(2100, body.getCommandType());
        assertEquals("0700c001", body.getRresult().substring(0, 8));
        assertEquals("00000001", result(all.get(all.size() - 2)).getRresult().substring(0, 8));
        assertEquals("08", result(all.get(all.size() - 1)).getRresult().substring(0, 2));

        // a push that comes while a command waits leaves the reply to the command
        vehicle.push("0901");
        // Two calls are expected here: the push's result and the command's. The second must be the
        // 4001 reply holding one 16-byte entry, and the push meeting a waiting command must raise
        // no onFailure.
        List<Object[]> two = send(new VkCommandBean(4001, "51"), 2);
        assertEquals(4001, result(two.get(1)).getCommandType());
        assertEquals("00ffffffffff" + "0".repeat(20), result(two.get(1)).getRresult());
        assertFalse(listener.names().contains("onFailure"));
    }
}
