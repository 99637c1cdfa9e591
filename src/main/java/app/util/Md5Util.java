/*
 * Computes a file's MD5 as a 32-character lowercase hex string by streaming 1 KB chunks into one
 * shared MessageDigest. digest() resets it after each hash, and the error path resets it by hand.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    protected static char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Stays null if MD5 is not available; the static block then only logs.
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.debug("\u521d\u59cb\u5316\u5931\u8d25\uff0cMessageDigest\u4e0d\u652f\u6301MD5Util\u3002");
        }
    }

    private static void appendHexByte(byte b, StringBuffer buffer) {
        // The masks undo sign extension. Byte 0xA3 is -93, yet (b & 0xF0) >> 4 gives 10 and b &
        // 0x0F gives 3, so "a3" is appended.
        buffer.append(HEX_DIGITS[(b & 0xF0) >> 4]);
        buffer.append(HEX_DIGITS[b & 0x0F]);
    }

    private static String toHex(byte[] input) {
        return toHexRange(input, 0, input.length);
    }

    private static String toHexRange(byte[] input, int offset, int length) {
        // Two characters are needed per byte, so the capacity is exact; offset plus length must
        // stay within input.
        StringBuffer buf = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexByte(input[i], buf);
        }
        return buf.toString();
    }

    /* ---------------------------- MD5 of a file ---------------------------- */
    public static String md5File(File file) {
        try (InputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int numRead = 0;
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file has no hash; the partial data is dropped.
            digest.reset();
            return null;
        }
        return toHex(digest.digest());
    }

}
