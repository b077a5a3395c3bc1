/*
 * Decrypts RSA ciphertext with a Base64-encoded PKCS#8 private key and returns the plaintext as
 * UTF-8 text. Errors in key parsing or decryption propagate to the caller as exceptions.
 */
package com.tortaren.sdk.appcompat.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class AppCompatRSAUtil {
    public static String decryptByPrivateKey(byte[] data, String privateKey) throws Exception {

        byte[] privateKeyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey rsaPrivateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
        byte[] decrypteddata = null;
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 按128字节分段解密
        while (inputLen - offSet > 0) {
            // Each doFinal takes at most 128 bytes, the block size of a 1024-bit key. A 300-byte
            // input is read as 128 bytes at offset 0, 128 at 128 and 44 at 256, and the decrypted
            // pieces are appended in that order.
            if (inputLen - offSet > 128) {
                cache = cipher.doFinal(data, offSet, 128);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * 128;
        }
        decrypteddata = out.toByteArray();
        out.close();

        return new String(decrypteddata, StandardCharsets.UTF_8);
    }
}
