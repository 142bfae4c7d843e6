package com.uq.blelibrary;

import com.uq.blelibrary.perform.DKDataCall;
import com.uq.blelibrary.utils.HexUtil;
import com.uq.blelibrary.utils.SerialNum;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Builds the frames that the perform classes write and opens the replies they read, with the keys
 * of the UserInfo given through setUserInfo.
 * <p>
 * A request is type(2) 01 00 serial(2) a0 length(1) payload; a reply has the status word at bytes
 * 8 and 9 and its payload from byte 10. Payloads are SM4, ECB, one 16-byte block at a time, under
 * the first 16 bytes of K2 (the activation key, the first 16 bytes of the salt, for the first
 * activation step).
 */
final class DKDataResponse extends DKDataCall {
    private static final int BLOCK = 16;
    private final SecureRandom random = new SecureRandom();
    /**
     * The vehicle's random number from the info sync reply, and the phone's own for this run.
     */
    private byte[] rv;
    private byte[] rp;

    @Override
    public byte[] infoSynPerform(byte[] cmd) {
        return userInfo.getSynInfo();
    }

    @Override
    public byte[] certificationStepOne(byte[] cmd) {
        rv = Arrays.copyOfRange(cmd, 14, 14 + BLOCK);
        rp = new byte[BLOCK];
        random.nextBytes(rp);
        return frame("0201", concat(encrypt(key(), rv), rp));
    }

    @Override
    public byte[] certificationStepTwo(byte[] cmd) {
        return dkinfoFrame("0202");
    }

    @Override
    public byte[] certificationStepThr(byte[] cmd) {
        byte[] xor = new byte[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            xor[i] = (byte) (rp[i] ^ rv[i]);
        }
        return frame("0203", encrypt(key(), xor));
    }

    @Override
    public byte[] certificationStepFou(byte[] cmd) {
        return open(cmd);
    }

    /**
     * The TD's first six bytes in the clear, then the same six bytes and the head's serial,
     * encrypted.
     */
    @Override
    public byte[] certificationFast(String head, byte[] cmd) {
        byte[] serial = Arrays.copyOfRange(HexUtil.hexStringToBytes(head), 4, 6);
        return withHead(head, concat(cmd, encrypt(key(), pad(concat(cmd, serial)))));
    }

    @Override
    public byte[] certificationFastResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] activationStepOne(byte[] cmd) {
        return frame("0211", encrypt(Arrays.copyOf(userInfo.getSalt(), BLOCK), HexUtil.hexStringToBytes(userInfo.getK2())));
    }

    @Override
    public byte[] activationStepTwo(byte[] cmd) {
        return dkinfoFrame("0212");
    }

    @Override
    public byte[] activationStepThr(byte[] cmd) {
        byte[] keyId = Arrays.copyOf(HexUtil.hexStringToBytes(userInfo.getDkinfo()), 6);
        return sealed("0213", keyId);
    }

    @Override
    public byte[] rtcStep(byte[] cmd) {
        byte[] seconds = ByteBuffer.allocate(4).putInt((int) (System.currentTimeMillis() / 1000)).array();
        return sealed("0600", seconds);
    }

    @Override
    public byte[] command(String action, byte[] cmd) {
        return withHead(action, encrypt(key(), pad(cmd)));
    }

    @Override
    public byte[] whiteListStep(byte[] cmd) {
        return sealed("0500", cmd);
    }

    @Override
    public byte[] functionalConfiguration(byte[] cmd) {
        return sealed("0a00", cmd);
    }

    @Override
    public byte[] calibrationStep(byte[] cmd) {
        return sealed("0b00", cmd);
    }

    @Override
    public byte[] testCalibrationStep(byte[] cmd) {
        return sealed("0b01", cmd);
    }

    @Override
    public byte[] nfcStep(byte[] cmd) {
        return sealed("0c00", cmd);
    }

    @Override
    public byte[] carMainKeyUpdate(byte[] cmd) {
        return sealed("0d00", cmd);
    }

    @Override
    public byte[] allCarImgDelete(byte[] cmd) {
        return sealed("0e00", cmd);
    }

    /**
     * A whole image in one frame: index 0, size 0.
     */
    @Override
    public byte[] addCarImg(byte[] cmd) {
        return imagePiece(0, 0, cmd);
    }

    /**
     * One piece, given as hex, with its index and the number of pieces.
     */
    @Override
    public byte[] addCarImgPiece(String piece, int index, int size) {
        return imagePiece(index, size, HexUtil.hexStringToBytes(piece));
    }

    @Override
    public byte[] channelResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] whiteListStepResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] commandResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] functionalConfigurationResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] nfcResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] calibrationStepResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] carMainKeyUpdateResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] otaUpdateResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] allCarImgDeleteResults(byte[] cmd) {
        return open(cmd);
    }

    @Override
    public byte[] addCarImgResults(byte[] cmd) {
        return open(cmd);
    }

    private byte[] dkinfoFrame(String type) {
        return sealed(type, HexUtil.hexStringToBytes(userInfo.getDkinfo()));
    }

    private byte[] imagePiece(int index, int size, byte[] bytes) {
        byte[] piece = concat(new byte[]{(byte) index, (byte) size, (byte) bytes.length}, bytes);
        return sealed("0e01", piece);
    }

    /**
     * A frame whose payload is pad(plain) under K.
     */
    private byte[] sealed(String type, byte[] plain) {
        return frame(type, encrypt(key(), pad(plain)));
    }

    private byte[] key() {
        return Arrays.copyOf(HexUtil.hexStringToBytes(userInfo.getK2()), BLOCK);
    }

    /**
     * type, 01 00, the current serial, a0, then the payload with its length.
     */
    private byte[] frame(String type, byte[] payload) {
        String head = type + "0100" + HexUtil.encodeHexStr(HexUtil.intTo2LengthByteArray(SerialNum.INSTANCE.getInstance().getNum())) + "a0";
        return withHead(head, payload);
    }

    private static byte[] withHead(String head, byte[] payload) {
        return concat(concat(HexUtil.hexStringToBytes(head), new byte[]{(byte) payload.length}), payload);
    }

    /**
     * The decrypted payload of a reply, from byte 10 on.
     */
    private byte[] open(byte[] reply) {
        byte[] payload = Arrays.copyOfRange(reply, 10, reply.length);
        return crypt(false, key(), Arrays.copyOf(payload, payload.length - payload.length % BLOCK));
    }

    /**
     * x, then 80 and zeros up to a multiple of 16; x already a multiple of 16 stays as it is.
     */
    static byte[] pad(byte[] x) {
        if (x.length % BLOCK == 0) {
            return x;
        }
        byte[] padded = Arrays.copyOf(x, (x.length / BLOCK + 1) * BLOCK);
        padded[x.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] encrypt(byte[] key, byte[] data) {
        return crypt(true, key, data);
    }

    private static byte[] crypt(boolean encrypt, byte[] key, byte[] data) {
        BlockCipher engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += BLOCK) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
