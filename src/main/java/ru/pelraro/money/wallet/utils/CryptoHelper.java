/*
 * Derives one AES key per instance from the password in the constructor and reuses it for every
 * encrypt and decrypt call. encrypt prepends a fresh IV to its output, and decrypt reads that IV
 * back from the first 16 bytes. Only text encrypted by an instance built with the same password
 * decrypts to the original.
 */
package ru.pelraro.money.wallet.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of strings with a key derived from a password (PBKDF2). The cipher text is
 * Base64 of a random IV followed by the encrypted UTF-8 bytes.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final byte[] SALT = "ru.pelraro.money.wallet".getBytes(StandardCharsets.UTF_8);

    private static final int IV_LENGTH = 16;

    private final SecretKeySpec key;

    public CryptoHelper(String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // 1000 PBKDF2 iterations with a 128-bit output give an AES-128 key. A null password
            // throws inside the try and surfaces as IllegalStateException.
            byte[] bytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), SALT, 1000, 128)).getEncoded();
            key = new SecretKeySpec(bytes, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes two encryptions of the same text differ. For
            // example, "abc" is 3 bytes and pads to 16, so the result is 16 IV bytes plus 16,
            // which is 32 bytes or 44 Base64 characters.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or "" for an empty or bad cipher text or a wrong password. */
    public String decrypt(String cipherText) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Null input, non-Base64 input, or data shorter than 16 bytes throws here or in
            // doFinal and falls into the catch.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
