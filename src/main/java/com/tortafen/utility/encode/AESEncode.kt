/*
 * Encrypts and decrypts strings with AES in CFB mode and carries the ciphertext as Base64 text.
 * decrypt reverses encrypt only when it is given the same key.
 */
package com.tortafen.utility.encode

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESEncode {

    private const val cipherMode = "AES/CFB/NoPadding"
    const val KEY="YOUR_AES_KEY_16B"

     /**
      * Any failure returns an empty string instead of throwing. One such failure is a key whose
      * byte length AES rejects; AES accepts only 16, 24 or 32 bytes.
      */
     fun encrypt(key: String, data: String): String {
         try{
             val cipher = Cipher.getInstance(cipherMode)
             val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES")
             // Both methods build the same zero-filled IV, one cipher block long, so decrypt only
             // matches output from encrypt.
             val iv = ByteArray(cipher.blockSize)
             val ivParameterSpec = IvParameterSpec(iv)
             cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
             // CFB needs no padding, so the ciphertext has exactly as many bytes as the input.
             val encryptedData = cipher.doFinal(data.toByteArray())
             return Base64.encodeToString(encryptedData, Base64.DEFAULT)
         }catch (e:Exception){
             return ""
         }
    }

    /**
     * Returns null for null input and for any failure, including bad Base64 or an unusable key.
     */
    fun decrypt(key: String, data: String?): String? {
        if (data==null) {
            return null
        }
        try {
            val encryptedData = Base64.decode(data.toByteArray(), Base64.DEFAULT)
            val cipher = Cipher.getInstance(cipherMode)
            val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES")
            val iv = ByteArray(cipher.blockSize)
            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            val decrypted = cipher.doFinal(encryptedData)
            return String(decrypted)
        } catch (e: Exception) {
            return null
        }

    }
}
