/*
 * Decrypts payloads laid out as a 16-byte IV followed by AES ciphertext. The key is the current
 * network key from AppDataManager, taken as UTF-8 bytes and read again on each call. The plaintext
 * then goes to AppUtils to be decoded as text or as bytes.
 */
package app.util;

import com.bralazo.color.AppDataManager;

import crypto.AesCipher;

import java.util.Arrays;

public class DecryptUtil {

    public static String decryptToString(byte[] input) throws Exception {
        String jsonString = "";
        if (input != null) {
            // Input must hold at least 16 bytes, since a shorter array makes the second
            // copyOfRange throw; exactly 16 bytes leaves empty ciphertext.
            byte[] iv = Arrays.copyOfRange(input, 0, 16);
            byte[] data = Arrays.copyOfRange(input, 16, input.length);
            byte[] decryptedData = AesCipher.decrypt(getKey().getBytes("utf-8"), iv, data);
            if (decryptedData != null) {
                jsonString = AppUtils.decodeToString(decryptedData);
            }
        }
        return jsonString;
    }

    /**
     * Uses the same layout as decryptToString, but a null input or a null decryption result yields
     * null instead of an empty string.
     */
    public static byte[] decryptToBytes(byte[] input) throws Exception {
        byte[] dd = null;
        if (input != null) {
            byte[] iv = Arrays.copyOfRange(input, 0, 16);
            byte[] data = Arrays.copyOfRange(input, 16, input.length);
            byte[] decryptedData = AesCipher.decrypt(getKey().getBytes("utf-8"), iv, data);
            if (decryptedData != null) {
                dd = AppUtils.decodeToBytes(decryptedData);
            }
        }
        return dd;
    }

    private static String getKey() {
        return AppDataManager.getInstance().getNetKey();
    }

}
