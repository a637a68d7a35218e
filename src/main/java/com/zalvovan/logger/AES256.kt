/*
 * decode reverses encode by reading the first 16 bytes of the Base64 data as the IV that encode
 * put there. Both return null instead of throwing when any step fails.
 */
package com.zalvovan.logger

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The at-rest encoding of the monitoring log files: AES-256-CBC, a random IV before the cipher
 * text, Base64 without line breaks.
 */
object AES256 {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    /**
     * SHA-256 yields 32 bytes, so the AES key is 256 bits long; it depends only on the preferences
     * name.
     */
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(LogConst.PREF_NAME.toByteArray()), "AES")

    @JvmStatic
    fun encode(text: String): String? = try {
        // A new IV on each call makes equal texts encode differently.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
        Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun decode(text: String): String? = try {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, 16))
        }
        // The cipher text starts after the 16 IV bytes: for 64 bytes of data, 48 are decrypted.
        String(cipher.doFinal(data, 16, data.size - 16))
    } catch (e: Exception) {
        null
    }
}
