/*
 * Maps ZIP compression method codes to constants: 0 is STORE, 8 is DEFLATE and 99 is
 * AES_INTERNAL_ONLY. getCompressionMethodFromCode scans the constants in order and throws a zip4j
 * ZipException of type UNKNOWN_COMPRESSION_METHOD for any other code.
 */
package zip.model;

import net.lingala.zip4j.exception.ZipException;

public enum CompressionMethod {
    STORE(0x0), 
    DEFLATE(0x8), 
    AES_INTERNAL_ONLY(99);


    private int code;

    CompressionMethod(int compressionMethod) {
        code = compressionMethod;
    }

    public static CompressionMethod getCompressionMethodFromCode(int code) throws ZipException {
        for (CompressionMethod method : CompressionMethod.values()) {
            if (method.getCode() == code) {
                return method;
            }
        }
        throw new ZipException("Unknown compression method", ZipException.Type.UNKNOWN_COMPRESSION_METHOD);
    }


    public int getCode() {
        return code;
    }
}
