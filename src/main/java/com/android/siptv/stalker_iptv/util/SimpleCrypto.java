/*
 * Encrypts and decrypts strings with AES in CBC mode, keyed by the SHA-256 digest of a passphrase,
 * and converts between bytes and uppercase hex. encrypt(String,String) hashes the key, puts a
 * fresh random IV in front of the ciphertext and hex-encodes the whole. decrypt(String,String)
 * reverses those steps. Both sides must use the same passphrase and the same platform default
 * charset, which getBytes and new String use.
 */
package com.android.siptv.stalker_iptv.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private final static String HEX = "0123456789ABCDEF";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final static int IV_LENGTH = 16;
    private SimpleCrypto() { }

    //암호화
    public static String encrypt(String key, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(key.getBytes());
        // A 5-byte cleartext pads to one 16-byte block, so the result is 16 IV bytes plus 16
        // ciphertext bytes, which is 64 hex characters.
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    //복호화
    public static String decrypt(String key,String encrypted) throws Exception {
        byte[] enc = toByte(encrypted);
        byte[] rawKey = getRawKey(key.getBytes());

        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }
    /**
     * SHA-256 always yields 32 bytes, so a passphrase of any length gives an AES-256 key.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception{
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(seed);
    }
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception{
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on each call means encrypting the same text twice gives different
        // output; decrypt reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(clear);
        byte[] encrypted = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(body, 0, encrypted, iv.length, body.length);
        return encrypted;
    }
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        if (encrypted.length < IV_LENGTH) {
            throw new IllegalArgumentException("encrypted data too short");
        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(encrypted, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        return decrypted;
    }
    public static String toHex(String str) {
        return toHex(str.getBytes());
    }

    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Each byte takes two hex digits, so an odd trailing digit is dropped and a non-hex pair
        // makes Integer.valueOf throw NumberFormatException. Integer.valueOf("FF", 16) is 255,
        // which byteValue turns into -1.
        int len = hexString.length()/2;
        byte[]result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        }
        return result;
    }
    public static String toHex(byte[] buf) {//바이트를 헥스로 변환
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
