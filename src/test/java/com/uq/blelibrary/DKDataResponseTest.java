/*
 * Checks the frames DKDataResponse builds and reads by decrypting payloads with SM4 under fixed
 * keys, then comparing heads, lengths and padding byte for byte. Every payload is read with key K
 * except the first activation step, which uses A. Each test starts from a fresh response bound to
 * a user whose salt starts with A. The serial counter is cleared and advanced twice before each
 * test, so any serial a frame carries starts from a known value. Across the heads, the eighth byte
 * is the payload length: 20 for 32 bytes, 10 for 16, 00 for none.
 */
package com.uq.blelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uq.blelibrary.modle.UserInfo;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * DKDataResponse against the frames of shared/protocol.md: heads, lengths, keys and padding.
 */
@RunWith(RobolectricTestRunner.class)
public class DKDataResponseTest {
    /**
     * The salt is A followed by 16 zero bytes, since Arrays.copyOf pads it to 32.
     */
    static final byte[] K = HexUtil.hexStringToBytes("000102030405060708090a0b0c0d0e0f");
    static final byte[] A = HexUtil.hexStringToBytes("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf");
    private final UserInfo user = new UserInfo.UserBuilder().deviceAddress("00:11:22:33:44:55")
            .setSalt(Arrays.copyOf(A, 32)).build();
    private DKDataResponse response;

    @Before
    public void setUp() {
        response = new DKDataResponse();
        response.setUserInfo(user);
        SerialNum.INSTANCE.getInstance().clear();
        SerialNum.INSTANCE.getInstance().add();
        SerialNum.INSTANCE.getInstance().add();
    }

    static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
        // Runs SM4 over each 16-byte block on its own, with no chaining between blocks; the data
        // length must be a multiple of 16, and encrypt false decrypts.
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) engine.processBlock(data, i, out, i);
        return out;
    }

    private static byte[] part(byte[] frame, int from, int to) {
        return Arrays.copyOfRange(frame, from, to);
    }

    /** A reply of type 0000, status 9000, with the given payload. */
    static byte[] reply(byte[] payload) {
        // Seven head bytes, a length byte of 2 plus the payload length, and 9000 come before the
        // payload; a 16-byte payload gives length 0x12 and a 26-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(10 + payload.length);
        frame.put(HexUtil.hexStringToBytes("0000010000019f")).put((byte) (2 + payload.length));
        frame.put(HexUtil.hexStringToBytes("9000")).put(payload);
        return frame.array();
    }

    @Test
    public void certificationStepsProveBothRandomsAndOpenTheTd() {
        // The vehicle's random sits at offset 14 of a 47-byte info frame, and all other bytes are
        // zero.
        byte[] infoSyn = new byte[47];
        byte[] rv = HexUtil.hexStringToBytes("11112222333344445555666677778888");
        System.arraycopy(rv, 0, infoSyn, 14, 16);

        // Step one is 40 bytes: an eight-byte head, the vehicle's random encrypted under K, and 16
        // more bytes kept as rp for step three.
        byte[] one = response.certificationStepOne(infoSyn);
        assertEquals("020101000002a020", HexUtil.encodeHexStr(part(one, 0, 8)));
        assertEquals(40, one.length);
        assertArrayEquals(rv, sm4(false, K, part(one, 8, 24)));
        byte[] rp = part(one, 24, 40);

        // In step two the decrypted payload is the dkinfo followed by a single 0x80 pad byte.
        byte[] two = response.certificationStepTwo(null);
        byte[] dkinfo = HexUtil.hexStringToBytes(user.getDkinfo());
        byte[] plain = sm4(false, K, part(two, 8, two.length));
        assertEquals("0202", HexUtil.encodeHexStr(part(two, 0, 2)));
        assertEquals(two.length - 8, two[7] & 0xff);
        assertArrayEquals(dkinfo, part(plain, 0, dkinfo.length));
        assertEquals((byte) 0x80, plain[dkinfo.length]);

        byte[] three = response.certificationStepThr(null);
        // Step three's single block decrypts to rp XOR rv.
        byte[] xor = sm4(false, K, part(three, 8, 24));
        for (int i = 0; i < 16; i++) assertEquals((byte) (rp[i] ^ rv[i]), xor[i]);

        byte[] td = HexUtil.hexStringToBytes("0102030405060708090a0b0c0d0e0f10");
        // Step four takes a 9000 reply carrying td encrypted under K and returns td in clear.
        assertArrayEquals(td, response.certificationStepFou(reply(sm4(true, K, td))));
    }

    @Test
    public void fastCertificationSendsTdPrefixInClearAndWithTheSerial() {
        byte[] prefix = HexUtil.hexStringToBytes("a1a2a3a4a5a6");
        // After the head come the byte 16 and the six-byte prefix in clear; the encrypted block
        // opens with the prefix, then 0007, then the 80 pad and zeros.
        byte[] fast = response.certificationFast("030301000007a0", prefix);
        assertEquals("030301000007a016a1a2a3a4a5a6", HexUtil.encodeHexStr(part(fast, 0, 14)));
        assertEquals("a1a2a3a4a5a60007800000000000000",
                HexUtil.encodeHexStr(sm4(false, K, part(fast, 14, 30))).substring(0, 31));
    }

    @Test
    public void activationStepsUseActivationKeyFirstThenK() {
        byte[] one = response.activationStepOne(null);
        assertEquals("021101000002a020", HexUtil.encodeHexStr(part(one, 0, 8)));
        // Under A, the 32-byte payload decrypts to the user's K2, matching the length byte 20.
        assertEquals(user.getK2().toLowerCase(), HexUtil.encodeHexStr(sm4(false, A, part(one, 8, 40))));

        assertEquals("0212", HexUtil.encodeHexStr(part(response.activationStepTwo(null), 0, 2)));

        byte[] three = response.activationStepThr(null);
        assertEquals("021301000002a010", HexUtil.encodeHexStr(part(three, 0, 8)));
        // Step three, under K, is the entry 00ffffffffff followed by the 80 pad.
        assertEquals("00ffffffffff80000000000000000000", HexUtil.encodeHexStr(sm4(false, K, part(three, 8, 24))));
    }

    @Test
    public void payloadFramesPadOnceAndCarryTheirType() {
        // a 16-byte command stays one block under the caller's head
        byte[] cmd = HexUtil.hexStringToBytes("01000580000000000000000000000000");
        // The 16-byte input already carries its own 80 and zeros, and the payload stays that
        // single block with length byte 10, so no second pad block is added.
        byte[] command = response.command("040101000002a0", cmd);
        assertEquals("040101000002a010", HexUtil.encodeHexStr(part(command, 0, 8)));
        assertArrayEquals(cmd, sm4(false, K, part(command, 8, 24)));
        // a 17-byte NFC command gets 80 and zeros up to 32
        byte[] nfc = response.nfcStep(HexUtil.hexStringToBytes("0600058000000000000000000000000000"));
        // Seventeen bytes plus the pad round up to two blocks, so the length byte is 20 and the
        // pad sits at index 17.
        assertEquals("0c0001000002a020", HexUtil.encodeHexStr(part(nfc, 0, 8)));
        assertEquals((byte) 0x80, sm4(false, K, part(nfc, 8, 40))[17]);
        // an empty whitelist command is an empty payload
        assertEquals("050001000002a000", HexUtil.encodeHexStr(response.whiteListStep(new byte[0])));

        // Each builder wraps three bytes in one padded block, so every head opens with its own
        // two-byte type and ends in length 10.
        String[][] types = {
                {"0a00", HexUtil.encodeHexStr(response.functionalConfiguration(new byte[3]))},
                {"0b00", HexUtil.encodeHexStr(response.calibrationStep(new byte[3]))},
                {"0b01", HexUtil.encodeHexStr(response.testCalibrationStep(new byte[3]))},
                {"0d00", HexUtil.encodeHexStr(response.carMainKeyUpdate(new byte[3]))},
                {"0e00", HexUtil.encodeHexStr(response.allCarImgDelete(new byte[3]))}};
        for (String[] type : types) assertEquals(type[0] + "01000002a010", type[1].substring(0, 16));
    }

    @Test
    public void imageFramesLeadWithIndexSizeAndCount() {
        byte[] whole = response.addCarImg(HexUtil.hexStringToBytes("aabb"));
        assertEquals("0e01", HexUtil.encodeHexStr(part(whole, 0, 2)));
        // The whole-image plaintext opens 000002, then the bytes aabb and the pad; the piece built
        // with 1 and 2 opens 010203 before its bytes ccddee.
        assertEquals("000002aabb80", HexUtil.encodeHexStr(sm4(false, K, part(whole, 8, 24))).substring(0, 12));
        byte[] piece = response.addCarImgPiece("ccddee", 1, 2);
        assertEquals("010203ccddee80", HexUtil.encodeHexStr(sm4(false, K, part(piece, 8, 24))).substring(0, 14));
    }

    @Test
    public void rtcFrameCarriesNowInSeconds() {
        byte[] rtc = response.rtcStep(new byte[0]);
        assertEquals("0600", HexUtil.encodeHexStr(part(rtc, 0, 2)));
        byte[] plain = sm4(false, K, part(rtc, 8, 24));
        // The payload starts with the current time in seconds as a four-byte big-endian unsigned
        // number, then the pad; five seconds of drift are allowed.
        long seconds = ByteBuffer.wrap(plain, 0, 4).getInt() & 0xffffffffL;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);
        assertEquals((byte) 0x80, plain[4]);
    }

    @Test
    public void resultsAreTheDecryptedPayload() {
        // Marks at bytes 0 and 16 show both blocks come back: NFC and whitelist results return the
        // whole 32 bytes, and a channel result is one block.
        byte[] list = new byte[32];
        list[0] = 7;
        list[16] = 0x12;
        byte[] frame = reply(sm4(true, K, list));
        assertArrayEquals(list, response.nfcResults(frame));
        assertArrayEquals(list, response.whiteListStepResults(frame));
        assertArrayEquals(part(list, 0, 16), response.channelResults(reply(sm4(true, K, part(list, 0, 16)))));
    }
}
