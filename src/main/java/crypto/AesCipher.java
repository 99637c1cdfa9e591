/*
 * Decrypts AES in CBC mode with PKCS5 padding. The key and IV come either as raw bytes or as
 * strings turned into their UTF-8 bytes.
 */
package crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding decryption with the given key and IV. A failure returns null.
 */
public class AesCipher {

    public static byte[] decrypt(String key, String iv, byte[] data) {
        // Each character of an ASCII string is one byte, so a 16-character key gives a 16-byte AES
        // key.
        return decrypt(key.getBytes(StandardCharsets.UTF_8), iv.getBytes(StandardCharsets.UTF_8), data);
    }

    public static byte[] decrypt(byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV must be 16 bytes, one AES block, or init throws and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
