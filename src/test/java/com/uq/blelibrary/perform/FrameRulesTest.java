/*
 * Checks the plaintext frames that the proxy and perform classes build, and how perform classes
 * read replies. With the serial fixed at 5, request frames are traced byte by byte: caller bytes,
 * serial 00 05, 80, then zero padding to 16. Reply tests feed hand-built frames through a
 * DKDataCall that returns the bytes after the 10-byte header unencrypted. A recording
 * PerformCallBack captures which outcome is reported and with which bytes. The car-image test
 * follows the static piece index across calls.
 */
package com.uq.blelibrary.perform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.uq.blelibrary.Recorder;
import com.uq.blelibrary.common.ContentType;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The plaintext the perform classes build before DKDataResponse encrypts it: caller bytes, the
 * two serial bytes, 80, then zeros up to a multiple of 16 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    /**
     * Resets the shared serial singleton and advances it five times, so every expected frame below
     * carries 00 05. The alternating test also shows that two getCommand calls leave the serial at
     * 5.
     */
    @Before
    public void serialIsFive() {
        SerialNum.INSTANCE.getInstance().clear();
        for (int i = 0; i < 5; i++) SerialNum.INSTANCE.getInstance().add();
    }

    private static byte[] hex(String s) {
        return HexUtil.hexStringToBytes(s);
    }

    /**
     * Trace for the first case: the 01 caller byte, the 00 05 serial and 80, then twelve zeros
     * make one 16-byte block.
     */
    @Test
    public void commandProxyPutsCallerBytesBeforeSerialAndPads() {
        // lock/unlock/find: only the dynamic bytes, no code byte
        assertEquals("01000580000000000000000000000000",
                HexUtil.encodeHexStr(CommandProxy.getCommand(hex("01"), hex("01"))));
        // lamp settings: the code byte, then the values
        assertEquals("80112200058000000000000000000000",
                HexUtil.encodeHexStr(CommandProxy.getCommand(hex("80"), hex("1122"))));
        // 13 bytes and the 3 of the trailer fill one block: no zeros
        assertEquals("00000000000000000000000000000580",
                HexUtil.encodeHexStr(CommandProxy.getCommand(hex("02"), new byte[13])));
        // 14 bytes spill into a second block
        assertEquals(32, CommandProxy.getCommand(hex("02"), new byte[14]).length);
        // a code it does not know gives nothing, a longer command is passed through
        assertEquals(0, CommandProxy.getCommand(hex("77"), hex("01")).length);
        assertArrayEquals(hex("0512345678"), CommandProxy.getCommand(hex("0512345678")));
        // NFC codes give 17-byte frames led by the vehicle's operation byte
        assertEquals("0600058000000000000000000000000000", HexUtil.encodeHexStr(CommandProxy.getCommand(hex("61"))));
    }

    @Test
    public void calibrationTestFrameAlternatesOnAndOff() {
        // Code 56 yields a three-byte frame, a flag and then the serial, with no 80 and no
        // padding. Comparing against 1 - first[0] makes the check hold whichever flag the shared
        // state starts with.
        byte[] first = CommandProxy.getCommand(hex("56"));
        byte[] second = CommandProxy.getCommand(hex("56"));
        assertEquals(1 - first[0], second[0]);
        assertArrayEquals(new byte[]{0, 5}, new byte[]{second[1], second[2]});
        assertEquals(3, second.length);
    }

    @Test
    public void partitionPutsHeaderAndPieceBeforeContent() {
        // Trace: header 80, piece aa, content bb, serial 00 05, 80, then ten zeros.
        assertEquals("80aabb00058000000000000000000000",
                HexUtil.encodeHexStr(CommandProxyPartition.getCommand(hex("80"), hex("aa"), hex("bb"))));
        // 0x66 and 0x84 take the content alone
        assertEquals("bb000580000000000000000000000000",
                HexUtil.encodeHexStr(CommandProxyPartition.getCommand(hex("66"), hex("aa"), hex("bb"))));
        // For 84 the code byte stays ahead of the content while the piece aa is dropped.
        assertEquals("84bb0005800000000000000000000000",
                HexUtil.encodeHexStr(CommandProxyPartition.getCommand(hex("84"), hex("aa"), hex("bb"))));
        // 0x50 leads with 2 here, with 0 in the one-argument form
        assertEquals(2, CommandProxyPartition.getCommand(hex("50"), hex("aa"), hex("bb"))[0]);
        // The leading byte for code 50 depends on the overload: 2 with header, piece and content,
        // and 0 with the code alone.
        assertEquals(0, CommandProxyPartition.getCommand(hex("50"))[0]);
    }

    @Test
    public void whiteListFramesAddIdsWithLeadingOneOnlyForAdd() {
        WhiteListPerform perform = new WhiteListPerform();
        // With 4000, input 50 yields only the 00 operation byte, while a six-byte id gets 01 put
        // in front. With 4002 the caller's own 02 leads and nothing is added.
        assertEquals("00000580000000000000000000000000", HexUtil.encodeHexStr(perform.perform(hex("50"), 4000)));
        assertEquals("01a1a2a3a4a5a6000580000000000000", HexUtil.encodeHexStr(perform.perform(hex("a1a2a3a4a5a6"), 4000)));
        assertEquals("02a1a2a3a4a5a6000580000000000000", HexUtil.encodeHexStr(perform.perform(hex("02a1a2a3a4a5a6"), 4002)));
        // 13 bytes and the serial leave room for the 80; 14 fill a block exactly: no 80
        assertEquals("00000580", HexUtil.encodeHexStr(perform.perform(new byte[13], 4002)).substring(24));
        // Trace: 13 bytes plus the serial plus 80 make 16, so the last four bytes read 00 00 05
        // 80. Fourteen bytes plus the serial fill the block exactly, leaving the serial 00 05 as
        // the final two bytes.
        assertEquals(16, perform.perform(new byte[14], 4002).length);
        assertEquals("0005", HexUtil.encodeHexStr(perform.perform(new byte[14], 4002)).substring(28));
    }

    @Test
    public void functionalAndCalibrationFramesPadOnlyShortInput() {
        // Input 12 34 00 keeps its own trailing zero ahead of the serial: 12 34 00, then 00 05,
        // then 80, then zeros.
        assertEquals("12340000058000000000000000000000",
                HexUtil.encodeHexStr(new FunctionalConfigurationPerform().perform(hex("123400"))));
        assertEquals("55000580000000000000000000000000",
                HexUtil.encodeHexStr(new CalibrationPerform().perform(hex("55"))));
        // Fourteen bytes plus the serial already make 16, so no 80 is added and byte 15 is the
        // serial's 05.
        byte[] aligned = new CalibrationPerform().perform(new byte[14]);
        assertEquals(16, aligned.length);
        assertEquals(5, aligned[15]);
    }

    /** A reply with status 9000 and a 16-byte payload, which the fake DKDataCall returns as is. */
    private static final byte[] REPLY = hex("0a0001000005a012900000112233445566778899aabbccddeeff");

    private static DKDataCall plain() {
        return new DKDataCall() {
            @Override
            public byte[] functionalConfigurationResults(byte[] cmd) {
                // Offset 10 skips T(2) 01 00 N(2) a0 L S(2), so the perform classes get the
                // payload back unencrypted.
                return java.util.Arrays.copyOfRange(cmd, 10, cmd.length);
            }

            @Override
            public byte[] calibrationStepResults(byte[] cmd) {
                return java.util.Arrays.copyOfRange(cmd, 10, cmd.length);
            }
        };
    }

    @Test
    public void functionalResultNamesTheSettingByItsIndex() {
        // The reported first byte is chosen by the setting index in the request's third byte: 0
        // gives 5, 1 gives 6, 2 gives 4 and 3 gives 7. The 01 and the index are echoed from the
        // request, so request has to run before analytical.
        byte[][] expectedFirst = {{5}, {6}, {4}, {7}};
        for (int index = 0; index < 4; index++) {
            Recorder<PerformCallBack> callBack = Recorder.of(PerformCallBack.class);
            FunctionalConfigurationPerform perform = new FunctionalConfigurationPerform();
            perform.request(callBack.proxy, new byte[]{0x40, 0x01, (byte) index}, plain());
            perform.analytical(callBack.proxy, REPLY, plain());
            byte[] reported = callBack.last("instructionExecutedSuccessfully");
            assertArrayEquals(new byte[]{expectedFirst[index][0], 0x01, (byte) index}, reported);
        }
        Recorder<PerformCallBack> refused = Recorder.of(PerformCallBack.class);
        // A reply with L 02, status 5002 and no payload is reported through onFailure carrying
        // that status.
        new FunctionalConfigurationPerform().analytical(refused.proxy, hex("0a0001000005a0025002"), plain());
        assertEquals("5002", refused.<com.uq.blelibrary.exception.VKException>last("onFailure").getCode());
    }

    @Test
    public void calibrationReportsNothingButSuccessOrError() {
        Recorder<PerformCallBack> callBack = Recorder.of(PerformCallBack.class);
        // With status 9000 and a 16-byte payload, calibration reports success with an empty array
        // rather than the payload.
        new CalibrationPerform().analytical(callBack.proxy, REPLY, plain());
        assertEquals(0, callBack.<byte[]>last("instructionExecutedSuccessfully").length);
        // Status 9000 with the two-byte payload 00 11 comes back as instructionExecutedError,
        // still carrying code 9000.
        new CalibrationPerform().analytical(callBack.proxy, hex("0b0001000005a00490000011"), plain());
        assertEquals("9000", callBack.<com.uq.blelibrary.exception.VKException>last("instructionExecutedError").getCode());
    }

    @Test
    public void carImageGoesInPiecesOf72BytesThenStartsOver() {
        // CAR_IMAGE_INDEX is static, so it is zeroed here to make the first piece index 0 whatever
        // ran before.
        ContentType.CAR_IMAGE_INDEX = 0;
        final List<String> pieces = new ArrayList<>();
        DKDataCall call = new DKDataCall() {
            @Override
            public byte[] addCarImgPiece(String piece, int index, int size) {
                pieces.add(piece + "/" + index + "/" + size);
                return new byte[0];
            }

            @Override
            public byte[] addCarImg(byte[] message) {
                pieces.add(HexUtil.encodeHexStr(message));
                return new byte[0];
            }
        };
        // The 200 bytes split into 72, 72 and 56, giving three pieces of at most 144 hex
        // characters. Each piece is tagged with its index and the total of 3.
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        String all = HexUtil.encodeHexStr(image);
        PerformCallBack callBack = Recorder.of(PerformCallBack.class).proxy;
        AddCarImage perform = new AddCarImage();
        // Each request sends only the next piece and advances the index. After the third piece the
        // index wraps back to 0.
        for (int i = 0; i < 3; i++) perform.request(callBack, image, call);
        assertEquals(all.substring(0, 144) + "/0/3", pieces.get(0));
        assertEquals(all.substring(144, 288) + "/1/3", pieces.get(1));
        assertEquals(all.substring(288) + "/2/3", pieces.get(2));
        assertEquals(0, ContentType.CAR_IMAGE_INDEX);
        // up to 123 bytes go whole
        perform.request(callBack, new byte[123], call);
        // At 123 bytes, addCarImg receives the whole image in one message, hex encoded here for
        // the comparison.
        assertEquals(HexUtil.encodeHexStr(new byte[123]), pieces.get(3));
    }
}
