/*
 * Public mutable SM4 settings: an int mode, a padding flag and a 32-long array.
 */
package com.uq.blelibrary.algorithm.utils.sm4;

public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = true;
    public long[] sk = new long[32];
}
