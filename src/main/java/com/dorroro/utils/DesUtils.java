/*
 * Encrypts UTF-8 text, and the hex output is twice the padded length: 5 input bytes pad to 8 and
 * give 16 hex characters, while 8 bytes pad to 16 and give 32.
 */
package com.dorroro.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 描述：DES加密（DES/ECB/PKCS5Padding，密钥取key的UTF-8字节的前8位），结果为大写十六进制
 */

public class DesUtils {

    public static String encrypt(String data, String key) throws Exception {
        // A key shorter than 8 UTF-8 bytes makes DESKeySpec throw an InvalidKeyException, which
        // the method passes on to its caller.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB uses no IV, so the SecureRandom does not change the output, and the same data and
        // key always give the same hex.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
        byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
