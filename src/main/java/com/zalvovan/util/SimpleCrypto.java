/*
 * Encrypts text to Base64 and decrypts Base64 back to text, using the transformation, key and IV
 * in a CipherOption. Both directions build a new Cipher through makeCipher. Any cipher or decoding
 * error is passed on to the caller.
 */
package com.zalvovan.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a CipherOption: the key and initial vector are the UTF-8 bytes of their
 * text, the cipher text is Base64.
 */
public class SimpleCrypto {
    public static String encrypt(String message, CipherOption option) throws Exception {
        Cipher cipher = makeCipher(Cipher.ENCRYPT_MODE, option);
        byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps line breaks out of the Base64 output.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String message, CipherOption option) throws Exception {
        Cipher cipher = makeCipher(Cipher.DECRYPT_MODE, option);
        byte[] decrypted = cipher.doFinal(Base64.decode(message, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher makeCipher(int mode, CipherOption option) throws Exception {
        String algorithm = option.getAlgorithm();
        // The key algorithm is the part before the first slash; for example, "AES" from
        // "AES/CBC/PKCS7Padding". A name with no slash is used whole.
        String keyAlgorithm = algorithm.contains("/") ? algorithm.substring(0, algorithm.indexOf('/')) : algorithm;
        // The key bytes are the UTF-8 encoding of the key text, so for AES the text must encode to
        // 16, 24 or 32 bytes.
        SecretKeySpec keySpec = new SecretKeySpec(option.getKey().getBytes(StandardCharsets.UTF_8), keyAlgorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        // Every mode is given an IV parameter, so the transformation must accept one.
        cipher.init(mode, keySpec, new IvParameterSpec(option.getIv().getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
