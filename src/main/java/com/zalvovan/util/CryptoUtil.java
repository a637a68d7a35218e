/*
 * Converts bytes to lowercase hex and hex back to bytes; a null input gives a null output.
 */
package com.zalvovan.util;

/**
 * Hex text to bytes and back.
 */
public class CryptoUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bytes2Hex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0x0f drops the sign extension, so byte -1 gives "ff".
            builder.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return builder.toString();
    }

    public static byte[] hex2Bytes(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd-length string loses its last digit. A pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
