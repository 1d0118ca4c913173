/*
 * RSA with the base64 X.509 public key that the game hands to checkLicense: encrypt turns a text
 * into base64 for the server, decrypt reads the base64 reply that the server encrypted with its
 * private key. Long texts go in blocks sized by the key. This is the protocol's encoding.
 */
package com.m3839.sdk.paid.internal.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CryptoUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of each block. */
    private static final int PADDING_BYTES = 11;

    public static String encrypt(String text, String publicKey) {
        RSAPublicKey key = toPublicKey(publicKey);
        byte[] data = run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8), blockSize(key) - PADDING_BYTES);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String publicKey) {
        RSAPublicKey key = toPublicKey(publicKey);
        byte[] data = run(Cipher.DECRYPT_MODE, key, Base64.decode(text.trim(), Base64.DEFAULT), blockSize(key));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static int blockSize(RSAPublicKey key) {
        return (key.getModulus().bitLength() + 7) / 8;
    }

    private static RSAPublicKey toPublicKey(String publicKey) {
        try {
            byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new IllegalArgumentException("invalid public key", e);
        }
    }

    private static byte[] run(int mode, RSAPublicKey key, byte[] input, int block) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < input.length; offset += block) {
                out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("rsa failed: " + e.getMessage(), e);
        }
    }
}
