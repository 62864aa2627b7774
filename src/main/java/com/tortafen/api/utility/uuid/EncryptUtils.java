/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods use the key string's bytes as the DES key and also as
 * the IV, so text only decrypts with the key that encrypted it.
 */
package com.tortafen.api.utility.uuid;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(keySpec);

        // The IV must be exactly 8 bytes, so the key string must encode to 8 bytes or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(encryptKey.getBytes()));
        // Padding rounds up to whole 8-byte blocks: 5 bytes of text give 8 bytes, which is 12
        // Base64 characters, and 13 bytes give 16.
        byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));

        return new String(Base64.encode(encrypted, Base64.NO_WRAP));
    }


    public static String decryptDES(String decodeString, String decodeKey) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(decodeKey.getBytes());
        SecretKeySpec key = new SecretKeySpec(decodeKey.getBytes(), "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decrypted = cipher.doFinal(Base64.decode(decodeString, Base64.DEFAULT));

        return new String(decrypted);
    }

}
