/*
 * Encrypts strings with Triple DES into Base64 text and checks password length; the key is the MD5
 * digest or UTF-8 bytes of the given or default key, and failures yield null.
 */
package brivitia.common.utility

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

private const val SECRET_KEY = "<SECRET_KEY>"
private const val SECRET_ALGORITHM = "DESede"
private const val TRANSFORMATION = "DESede/ECB/PKCS7Padding"

private val charsetUTF8 = Charset.forName("UTF-8")

/**
 * Despite its name, this encodes bytes to Base64 text without line breaks.
 */
private fun decodeBase64(value: ByteArray): String = Base64.encodeToString(value, Base64.NO_WRAP)

private fun decodeUTF8(value: String): ByteArray = value.toByteArray(charsetUTF8)

/**
 * Lengths 8 through 15 pass; a null string counts as length 0, so it fails, and 16 characters fail
 * too.
 */
fun String?.isPasswordValid(): Boolean = (this?.length ?: 0) in 8..15

/**
 * 字符串进行MD5加密
 */
private fun md5(value: String): ByteArray {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(value.toByteArray(charsetUTF8))
        digest.digest()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        // An empty array makes SecretKeySpec throw, which the caller's catch turns into null.
        byteArrayOf()
    }
}

/**
 * Triple DES算法加密
 */
fun String?.tripleDESEncryption(
    useHashing: Boolean? = true,
    key: String? = null,
    algorithm: String? = null,
    transformation: String? = null
): String? {
    if (this == null) {
        return null
    }

    return try {
        // Only useHashing == true hashes; null and false use the raw UTF-8 key bytes.
        val keyBytes = if (useHashing == true) md5(key ?: SECRET_KEY) else decodeUTF8(
            key ?: SECRET_KEY
        )
        val secretKey = SecretKeySpec(keyBytes, algorithm ?: SECRET_ALGORITHM)
        val cipher = Cipher.getInstance(transformation ?: TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val bytes = cipher.doFinal(decodeUTF8(this))
        decodeBase64(bytes)
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

fun tripleDESEncryption(text: String?): String? = text.tripleDESEncryption()
