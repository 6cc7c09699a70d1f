/*
 * Computes a file's MD5 as lower-case hex, reading 8 KB at a time so large files are never held in
 * memory whole.
 */
package cn.dordatec.fileupload.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具。
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * 流式读取文件并计算 MD5，返回小写十六进制字符串。
     */
    public static String md5Hex(Path path) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every standard Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException("MD5 not supported", e);
        }
        byte[] buffer = new byte[8 * 1024];
        try (InputStream in = Files.newInputStream(path)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros and treats bytes as unsigned, so the result is always 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
