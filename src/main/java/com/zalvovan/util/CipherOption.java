/*
 * Holds the transformation string, key text and IV text that SimpleCrypto reads. The values are
 * set at construction and returned as given.
 */
package com.zalvovan.util;

/**
 * Algorithm ("AES/CBC/PKCS7Padding"), secret key and initial vector for SimpleCrypto.
 */
public class CipherOption {
    private final String algorithm;
    private final String key;
    private final String iv;

    public CipherOption(String algorithm, String key, String iv) {
        this.algorithm = algorithm;
        this.key = key;
        this.iv = iv;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
