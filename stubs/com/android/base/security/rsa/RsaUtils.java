// Stand-in for the maker's base library (com.android.base): RSA encryption with a Base64 X.509 public key, PKCS#1 v1.5 padding.
package com.android.base.security.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    /** The padding is named explicitly: plain "RSA" means NoPadding on Android but PKCS1 on the JVM. */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static byte[] encrypt(byte[] data, String base64PublicKey) throws Exception {
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
