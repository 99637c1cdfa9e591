/*
 * Maps the AES version numbers 1 and 2 to constants; getFromVersionNumber scans both and throws
 * IllegalArgumentException for any other number.
 */
package zip.model;

public enum AesVersion {
    ONE(1),    // 版本1
    TWO(2);    // 版本2
    private int versionNumber;

    AesVersion(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public static AesVersion getFromVersionNumber(int versionNumber) {
        for (AesVersion aes : values()) {
            if (aes.versionNumber == versionNumber) {
                return aes;
            }
        }
        throw new IllegalArgumentException("Unsupported Aes version");
    }

    public int getVersionNumber() {
        return versionNumber;
    }

}
