package com.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

/**
 * Holds the cipher type, key and IV given at construction. No setters are shown, and every encrypt
 * or decrypt call uses these stored values.
 */
public class Cipher {
    /**
     * PKCS7 padding adds 1 to 16 bytes, so 20 bytes of plaintext encrypt to 32 bytes before any
     * encoding.
     */
    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    private com.zalvovan.CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;

    /**
     * @param cipherType 암복호화에 사용할 Cipher 종류
     * @param secretKey 암복호화에 이용할 SecretKey
     * @param aesInitialVector AES 암호화에서 이용할 AESInitialVector. AES128_CBC 유형일때 설정 필요
     */
    public Cipher(com.zalvovan.CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    @Override
    public String toString() {
        return "Cipher{" +
                "CipherType=" + (cipherType != null ? cipherType.getValue() : "null") +
                ", SecretKey=" + secretKey +
                ", AESInitialVector=" + aesInitialVector +
                "}";
    }

    /**
     * CipherType 리턴. AES_128_CBC, RC4_40 중 하나
     */
    public com.zalvovan.CipherType getCipherType() {
        return cipherType;
    }

    /**
     * 암복호화에 이용되는 SecretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * AES 암호화에서 이용되는 AESInitialVector 값
     */
    public String getAESInitialVector() {
        return aesInitialVector;
    }

    /**
     * 주어진 message를 설정된 cipherType, secretKey가 설정된 정보로 암호화 한 결과를 리턴.
     * cipherType이 RC4_40일 경우 복호화 가능한 Hex string으로 리턴.
     * cipherType이 AES일 경우 암호화 및 해당 정보를 복호화하기 위하여 AESInitialVector를 함께 넘겨주어야 한다.
     *
     * @param message 암호화할 문자열
     * @return 암호화된 문자열
     */
    public String encrypt(String message) {
        // Returns null for a null or unrecognised cipherType, and when either branch catches an
        // exception.
        if (cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // getBytes() uses the default charset, and decrypt uses the same one in new String, so
            // both sides must share it. A null message throws here. Hex output doubles the length:
            // 5 bytes give 10 characters.
            return CryptoUtil.bytes2Hex(rc4.rc4(message.getBytes()));
        } else if (cipherType == CipherType.AES_128_CBC) {
            // Only the AES branch uses aesInitialVector. RC4 ignores it.
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.encrypt(message, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * 주어진 message를 설정된 cipherType, secretKey가 설정된 정보로 복호화 한 결과를 리턴
     * cipherType이 RC4_40일 경우 Hex string을 이용하여 복호화, cipherType이 AES일 경우 AESInitialVector를 함께 넘겨주어야 한다.
     *
     * @param message 복호화할 문자열
     * @return 복호화된 문자열
     */
    public String decrypt(String message) {
        if (cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // Expects the hex text produced by encrypt. The RC4 instance is built fresh from the
            // same key, as in encrypt.
            byte[] bytes = rc4.rc4(CryptoUtil.hex2Bytes(message));
            return new String(bytes);
        } else if (cipherType == CipherType.AES_128_CBC) {
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                return SimpleCrypto.decrypt(message, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
