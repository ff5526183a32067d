/*
 * Encrypts and decrypts byte arrays with AES in CBC mode using PKCS5 padding, deriving the key
 * each time with PBKDF2 from fixed secret and salt strings. The public wrappers choose a 192- or
 * 256-bit key and Base64-encode the output or decode the input. cipherAES holds the shared logic:
 * encryption prepends a fresh random 16-byte IV to the ciphertext, and decryption splits that IV
 * off again. A nested main applies these wrappers to a whole file chosen on the command line.
 */
package com.android.siptv.stalker_iptv.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class EncUtils {

  private final static String SALT = "abcdef0123456789abcdef0123456789";
  private final static String SECRET = "0123456789abcdef0123456789abcdef";

  /**
   * PBKDF2 iteration count. The same count, salt and secret must be used on both sides, or
   * decryption yields a different key and fails on padding.
   */
  private final static int ITERATION_COUNT = 65535;

  private final static int KEY_LENGTH_192 = 192;
  private final static int KEY_LENGTH_256 = 256;

  /**
   * Matches the 16-byte AES block size that CBC requires for its IV.
   */
  private final static int IV_LENGTH = 16;

  private EncUtils() {
    // Empty constructor
  }

  private static byte[] generateIV() {
    // A fresh random IV per call means identical plaintexts encrypt to different outputs.
    SecureRandom rnd = new SecureRandom();
    byte[] result = new byte[IV_LENGTH];

    rnd.nextBytes(result);

    return result;
  }

  private static byte[] cipherAES(int mode, int keyLength, byte[] input) throws Exception {
    byte[] iv;

    if (mode == Cipher.ENCRYPT_MODE) {
      iv = generateIV();
    } else {
      // The IV is stored in front of the encrypted data
      iv = Arrays.copyOfRange(input, 0, IV_LENGTH);
      // Decoded input shorter than IV_LENGTH makes this copyOfRange throw
      // IllegalArgumentException, because its start would exceed its end.
      input = Arrays.copyOfRange(input, IV_LENGTH, input.length);
    }

    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

    // keyLength is in bits, so 192 or 256 bits become a 24- or 32-byte AES key, which selects
    // AES-192 or AES-256.
    PBEKeySpec pbeKeySpec = new PBEKeySpec(SECRET.toCharArray(), SALT.getBytes(StandardCharsets.UTF_8), ITERATION_COUNT, keyLength);
    SecretKey secretKeyT = SecretKeyFactory.getInstance("PBKDF2withHmacSHA1").generateSecret(pbeKeySpec);
    SecretKeySpec secretKey = new SecretKeySpec(secretKeyT.getEncoded(), "AES");

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, secretKey, ivParameterSpec);

    if (mode == Cipher.ENCRYPT_MODE) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // Output layout is IV || ciphertext. For example, 20 plaintext bytes pad to 32, giving 48
      // bytes, which Base64 then turns into 64 characters.
      outputStream.write(iv);
      outputStream.write(cipher.doFinal(input));
      return outputStream.toByteArray();
    } else {
      return cipher.doFinal(input);
    }
  }

  public static byte[] encryptAES192(byte[] input) throws Exception {
    return Base64.encodeBase64(cipherAES(Cipher.ENCRYPT_MODE, KEY_LENGTH_192, input));
  }

  public static byte[] decryptAES192(byte[] input) throws Exception {
    return cipherAES(Cipher.DECRYPT_MODE, KEY_LENGTH_192, Base64.decodeBase64(input));
  }

  public static byte[] encryptAES256(byte[] input) throws Exception {
    return Base64.encodeBase64(cipherAES(Cipher.ENCRYPT_MODE, KEY_LENGTH_256, input));
  }

  public static byte[] decryptAES256(byte[] input) throws Exception {
    return cipherAES(Cipher.DECRYPT_MODE, KEY_LENGTH_256, Base64.decodeBase64(input));
  }

  private static class FileEncryptionMain {
    private static byte[] readFile(String filePath) throws IOException {
      File file = new File(filePath);
      // Sizes the buffer from the file length cast to int, and readFully fails with EOFException
      // if the file ends before that many bytes.
      byte[] fileData = new byte[(int) file.length()];
      DataInputStream dis = new DataInputStream(new FileInputStream(file));
      dis.readFully(fileData);
      dis.close();

      return fileData;
    }

    private static void writeFile(String filePath, byte[] fileData) throws IOException {
      File file = new File(filePath);
      DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
      dos.write(fileData);
      dos.close();
    }

    public static void main(String[] args) throws Exception {
      String command;
      String inputFile;
      String outputFile;

      // Expected arguments are a command, an input path and an output path. Any other argument
      // count falls back to AES-256 encryption of a fixed JSON asset, resolved relative to the
      // working directory, into a .enc file beside it.
      if (args.length == 3) {
        command = args[0];
        inputFile = args[1];
        outputFile = args[2];
      } else {
        // Encrypt $PROJECT_SOURCE_DIR/app/src/main/assets/check_reserved_portal.json
        // and write data to $PROJECT_SOURCE_DIR/app/src/main/assets/check_reserved_portal.json.enc

        command = "e";
        inputFile = "app/src/main/assets/check_reserved_portal.json";
        outputFile = "app/src/main/assets/check_reserved_portal.json.enc";
      }

      byte[] inputData = readFile(inputFile);
      byte[] outputData;

      // Commands are matched case-insensitively, and a bare "e" or "d" means the 256-bit key.
      // Decryption must use the same key length as encryption, or it fails.
      if ("e".equalsIgnoreCase(command) || "e-256".equalsIgnoreCase(command)) {
        outputData = encryptAES256(inputData);
      } else if ("e-192".equalsIgnoreCase(command)) {
        outputData = encryptAES192(inputData);
      } else if ("d".equalsIgnoreCase(command) || "d-256".equalsIgnoreCase(command)) {
        outputData = decryptAES256(inputData);
      } else if ("d-192".equalsIgnoreCase(command)) {
        outputData = decryptAES192(inputData);
      } else {
        throw new Exception("Unsupported command: " + command);
      }

      writeFile(outputFile, outputData);
    }
  }
}
