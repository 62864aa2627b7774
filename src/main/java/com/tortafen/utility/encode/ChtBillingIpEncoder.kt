/*
 * Builds a token from an IP and an MCC: Base64 of a JSON object holding both values plus a random
 * IDR and IV, then a dot, then Base64 of a SHA-256 digest. That digest covers the AES encryption
 * of ip+mcc+idr followed by the IV. All the work runs in init, so result is fixed when the object
 * is built. Because the IV and IDR are random, two encoders built from the same inputs give
 * different results.
 */
package com.tortafen.utility.encode

import android.util.Base64

import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONStringer

class ChtBillingIpEncoder(ip: String, mcc: String) {

    companion object {
        private val ipAesKey = arrayOf<Byte>(
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
        )

        private fun base64(bytes: ByteArray): String {
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        }

        private fun decode64(text: String): String {
            val charset = Charset.defaultCharset()
            val stringBytes = text.toByteArray(charset)
            return String(Base64.decode(stringBytes, Base64.DEFAULT))
        }

        private val cipherModeAesCbcPkcs7Padding =
            decode64("QUVTL0NCQy9QS0NTN1BhZGRpbmc=")

        /**
         * One Cipher instance is shared by all encoders; doAes re-initializes it with each new IV
         * before calling doFinal.
         */
        private val cipher = Cipher.getInstance(cipherModeAesCbcPkcs7Padding)
        /**
         * Takes bytes 0 through 31 of ipAesKey, giving a 32-byte key and therefore AES-256.
         */
        private val keySpec =
            SecretKeySpec(ipAesKey.toByteArray(), 0, 32, "AES")
    }

    val result: String

    init {
        // 先產生必要參數
        val iv = genderRandIv()
        val idr = genderRandIdr()
        val json =
            getJson(
                ip = ip,
                mcc = mcc,
                idr = idr,
                iv = iv
            )

        val jsonBytes = json.toByteArray(Charset.defaultCharset())
        // Reuses the same IV that was written into the JSON, so the digest below covers the IV the
        // JSON carries.
        val aesResult =
            doAes(text = ip + mcc + idr, iv = iv)

        val shaResult = doSha256(
            sha256Result = aesResult,
            iv = iv
        )

        // Base64 結果
        val a = base64(jsonBytes)
        // NO_WRAP keeps line breaks out of both parts. The 32-byte digest always encodes to 44
        // characters ending in one '='.
        val b = base64(shaResult)
        result = "$a.$b"
    }

    // 產生隨機 IV，內容可以是任意的，會在加密與 json 的 iv 使用
    // IV 長度為 16
    private fun genderRandIv(): ByteArray {
        val ivSeedSize = 16
        return SecureRandom().generateSeed(ivSeedSize)
    }

    // 產生隨機 IDR，內容可以是任意的
    // IDR 長度為 64，因此在這邊簡單產生一個內容為 a-zA-Z0-9 的長度為 64 的字串。
    private fun genderRandIdr(): String {
        val idrLength = 64
        val pool = (('a'..'z') + ('A'..'Z') + ('0'..'9'))
        // Each of the 64 characters is picked independently from the 62-character pool using
        // Kotlin's default Random.
        return (1..idrLength)
            .map { pool.random() }
            .joinToString("")
    }

    // 產生 JSON
    private fun getJson(
        ip: String,
        mcc: String,
        idr: String,
        iv: ByteArray
    ): String {
        val ivvBase64 = base64(iv)
        val json = JSONStringer().`object`()
            .key("ip").value(ip)
            .key("mcc").value(mcc)
            .key("idr").value(idr)
            .key("iv").value(ivvBase64)
            .endObject()
        return json.toString()
    }

    // Encrypt ip + mcc + idr
    private fun doAes(text: String, iv: ByteArray): ByteArray {
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        val input = text.toByteArray()
        return cipher.doFinal(input)
    }

    // SHA-256(AES(ip ＋ mcc ＋ idr) ＋ iv)
    private fun doSha256(sha256Result: ByteArray, iv: ByteArray): ByteArray {
        // The parameter sha256Result receives the AES output, so the digest input is the
        // ciphertext bytes followed by the 16 IV bytes.
        val sha256Input = sha256Result + iv
        val md = MessageDigest.getInstance("SHA-256")
        return md.digest(sha256Input)
    }
}
