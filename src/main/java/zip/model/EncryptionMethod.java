package zip.model;

/**
 * 加密方式
 */
public enum EncryptionMethod {

    // 不使用加密
    NONE,

    // ZIP标准加密
    ZIP_STANDARD,

    // ZIP标准加密的强化变体
    ZIP_STANDARD_VARIANT_STRONG,

    // AES加密
    AES

}
