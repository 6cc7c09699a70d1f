/*
 * Derives a lowercase extension and a base name by splitting at the last dot. It checks extensions
 * against a caller's allow list or a fixed set of image suffixes, and confirms image content by
 * decoding the file with ImageIO.
 */
package cn.dordatec.fileupload.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * 文件类型和图片识别工具。
 */
public final class FileTypeUtils {

    private static final Set<String> DEFAULT_IMAGE_EXTENSIONS = new HashSet<>(
            Arrays.asList("jpg", "jpeg", "png", "bmp", "gif"));

    private FileTypeUtils() {
    }

    /**
     * 获取扩展名，统一转为小写，不带点号；文件名以点号结尾时返回空字符串。
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Splits at the last dot, so "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc".
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1).toLowerCase(Locale.ROOT);
    }

    public static String getBaseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        // "a.tar.gz" gives "a.tar", "a." gives "a", and a name without a dot is returned whole.
        int index = fileName.lastIndexOf('.');
        if (index < 0) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    /**
     * 校验扩展名是否在允许列表中，传入 null 或空数组表示不做限制。
     */
    public static boolean matches(String fileName, String[] allowedExtensions) {
        if (allowedExtensions == null || allowedExtensions.length == 0) {
            return true;
        }
        String ext = getExtension(fileName);
        for (String allowed : allowedExtensions) {
            // Null entries are skipped and entries are trimmed, so " PNG " matches "photo.png". A
            // name without an extension yields "", which matches only a blank entry.
            if (allowed != null && ext.equalsIgnoreCase(allowed.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按常见后缀判断图片。
     */
    public static boolean isImageExtension(String fileName) {
        return DEFAULT_IMAGE_EXTENSIONS.contains(getExtension(fileName));
    }

    /**
     * 用 ImageIO 解码确认图片内容。
     */
    public static boolean isImage(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            // ImageIO.read returns null when no installed reader recognizes the content. Both that
            // case and a read failure give false.
            return ImageIO.read(file) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
