/*
 * Checks a client-supplied file name before it is used as a single path segment under an upload
 * directory.
 */
package cn.dordatec.fileupload.util;

/**
 * 文件名安全校验工具。
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * 返回可直接保存在上传目录下的文件名；空名、"." 、".."、含路径分隔符或控制字符时抛出
     * {@link IllegalArgumentException}。
     */
    public static String requireSafeFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new IllegalArgumentException("file name can not be empty");
        }
        // The trimmed form is checked and returned, so " a.txt " comes back as "a.txt".
        String name = fileName.trim();
        if (".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("invalid file name: " + name);
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (ch == '/' || ch == '\\' || Character.isISOControl(ch)) {
                throw new IllegalArgumentException("invalid file name: " + name);
            }
        }
        return name;
    }
}
