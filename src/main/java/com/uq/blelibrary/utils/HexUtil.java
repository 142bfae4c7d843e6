/*
 * Converts between byte arrays and lower-case hex text and packs the big-endian integer fields of
 * the frames. encodeHexStr does the byte-to-text work, and bytes2hex and formatHexString return
 * its output unchanged.
 */
package com.uq.blelibrary.utils;

/**
 * Conversions between bytes and lower-case hex text, and the big-endian integer fields of the
 * frames.
 */
public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * Null or "" give an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return new byte[0];
        }
        // An odd length drops the last character, so "abc" gives the single byte 0xab; a non-hex
        // pair makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Null gives "".
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension: 0xA5 is -91 as a byte, -91 >> 4 is -6, and -6 & 0x0F
            // is 10, giving 'a'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String bytes2hex(byte[] data) {
        return encodeHexStr(data);
    }

    public static String formatHexString(byte[] data) {
        return encodeHexStr(data);
    }

    /**
     * Two bytes, big-endian.
     */
    public static int byteArray2LToInt(byte[] data) {
        // Masking with 0xFF keeps a negative byte positive: {0x01, 0xff} gives 256 + 255 = 511.
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }

    public static byte[] intTo2LengthByteArray(int value) {
        // Keeps only the low 16 bits, so 65536 comes out as {0x00, 0x00}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] intTo1LengthByteArray(int value) {
        return new byte[]{(byte) value};
    }
}
