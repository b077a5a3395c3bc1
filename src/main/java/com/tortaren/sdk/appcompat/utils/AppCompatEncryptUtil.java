/*
 * Computes a lowercase hex digest of this app's first signing certificate with a caller-chosen
 * MessageDigest algorithm. Signatures come from signingInfo from Android P on and from the older
 * signatures field before it. Every failure, from a null context to an unknown algorithm, yields
 * an empty string rather than null or an exception.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 签名摘要
 */
public class AppCompatEncryptUtil {

    /**
     * 当前应用签名证书的摘要，小写十六进制（如algorithm为"MD5"时32位）；
     * 取不到签名或算法不支持时为空串
     */
    public static String getSignatureString(Context context, String algorithm) {
        if (context == null || algorithm == null || algorithm.length() == 0) {
            return "";
        }
        try {
            Signature[] signatures = getSignatures(context);
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Only the first signature is digested; any further signers do not affect the result.
            byte[] bytes = digest.digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff", so
                // each byte always gives exactly two digits.
                builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // GET_SIGNATURES is deprecated from API 28, where GET_SIGNING_CERTIFICATES and signingInfo
        // take its place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo == null) {
                return null;
            }
            // With several signers the current APK signers are returned; otherwise the signing
            // certificate history.
            return info.signingInfo.hasMultipleSigners()
                    ? info.signingInfo.getApkContentsSigners()
                    : info.signingInfo.getSigningCertificateHistory();
        }
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return info.signatures;
    }
}
