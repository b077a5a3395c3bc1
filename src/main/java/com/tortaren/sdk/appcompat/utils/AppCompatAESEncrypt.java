/*
 * Encrypts text with AES-CBC using a key read once from manifest meta-data. encrypt gets the key
 * from getKey, which needs the application context held by AppCompatConfigManager, so it yields a
 * key only after that context is set. A failed lookup is not cached, so the next call tries again.
 * Each call draws a fresh IV, so equal inputs give different outputs, and the receiver reads the
 * first 16 decoded bytes as the IV.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密（POST/PUT 的 body，以及 JS 桥交给 H5 的数据）。
 * 算法 AES/CBC/PKCS5Padding，每次随机 16 字节 IV；输出 Base64(IV + 密文)，不换行。
 * 密钥取自应用清单的 meta-data APPCOMPAT_AES_KEY（16、24 或 32 个字符），与后端共用。
 * 服务端的应答是明文 JSON，不经过这里。
 */
public class AppCompatAESEncrypt {

    private static final String TAG = "AppCompatAESEncrypt";
    private static final String META_AES_KEY = "APPCOMPAT_AES_KEY";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Set only after a key passes the length check. It is volatile so a key stored by one thread
     * is seen by the others. Two threads racing on an empty cache both read the manifest and store
     * equal arrays.
     */
    private static volatile byte[] cachedKey;

    /**
     * 加密明文。SDK 尚未 preInit（拿不到 Application）、没有配置密钥或密钥长度不对时返回 null，
     * 此时不会以明文代替。
     */
    public static String encrypt(String content) {
        if (content == null) {
            return null;
        }
        byte[] key = getKey();
        if (key == null) {
            return null;
        }
        try {
            // 16 bytes is the AES block size, which CBC requires for the IV.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole blocks. A 20-byte UTF-8 input becomes 32 bytes of
            // ciphertext, 48 bytes with the IV, and 64 Base64 characters.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure gives null, the same result as a missing key, so callers cannot
            // tell the two apart.
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * 读一次应用设置并缓存；读不到时下次再试
     */
    private static byte[] getKey() {
        byte[] key = cachedKey;
        if (key != null) {
            return key;
        }
        Context context = AppCompatConfigManager.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "no application yet, call preInit first");
            return null;
        }
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(META_AES_KEY) != null) {
                value = String.valueOf(metaData.get(META_AES_KEY));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + META_AES_KEY, e);
        }
        if (value == null || value.length() == 0) {
            Log.e(TAG, "meta-data " + META_AES_KEY + " is not set");
            return null;
        }
        // The length check is made on UTF-8 bytes, not on characters. A 16-character key that
        // contains one two-byte character is 17 bytes long and is rejected.
        key = value.getBytes(StandardCharsets.UTF_8);
        // 16, 24 and 32 bytes are the AES-128, AES-192 and AES-256 key sizes. Any other length is
        // rejected here and nothing is cached.
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            Log.e(TAG, META_AES_KEY + " must be 16, 24 or 32 bytes, got " + key.length);
            return null;
        }
        cachedKey = key;
        return key;
    }
}
