/*
 * Pairs the read and read-write file modes with the "r" and "rw" mode strings.
 */
package zip.model;

/**
 * 文件模式
 */
public enum FileMode {

    // 只读
    READ("r"),

    // 读写
    WRITE("rw");

    private String value;

    FileMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
