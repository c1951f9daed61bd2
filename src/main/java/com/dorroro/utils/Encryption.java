/*
 * Encrypts and decrypts strings with AES, keyed by the MD5 digest of the secret, and carries
 * ciphertext as Base64 without line breaks. encrypt and decrypt both build their key through
 * createKey, so the same secret must be passed to both for a round trip to work.
 */
package com.dorroro.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：本地存储用的AES加解密，密钥为secret的MD5
 */

public class Encryption {

    /**
     * Unlike decrypt, any failure here reaches the caller as an exception.
     */
    public static String encrypt(String secret, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, createKey(secret));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密失败时返回null
     */
    public static String decrypt(String secret, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, createKey(secret));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec createKey(String secret) throws Exception {
        // An MD5 digest is always 16 bytes, so the key is AES-128 whatever the length of the
        // secret.
        byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }
}
