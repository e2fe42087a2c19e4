package com.valsarex.limeiptw;

public class Encryption {

    /**
     * Returns the bytes as a String unchanged; the key is not applied.
     */
    public static String decode(byte[] bytes, String key) {
        return new String(bytes);
    }
}
