package com.zalvovan;

/**
 * Cipher types handed out at sign-in (cipherKeyList). The value is looked for in the server's
 * cipherType field.
 */
public enum CipherType {
    RC4_40("RC4_40"),
    AES_128_CBC("AES_128_CBC");

    /**
     * Same text as the constant's name, so getValue() and name() give equal strings.
     */
    private final String value;

    CipherType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
