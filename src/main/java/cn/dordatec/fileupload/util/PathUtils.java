/*
 * Handles paths as strings: it unifies separators, joins segments, adds yyyy/MM/dd date segments
 * and tests for absolute forms. Only resolvePhysicalDirectory touches the disk, creating the
 * directory and returning a File. The logical directory and URL builders only compute strings
 * meant for storage and display.
 */
package cn.dordatec.fileupload.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 跨平台路径工具。
 *
 * <p>核心区分：磁盘存储路径用于写入本地文件；对外返回路径用于页面访问文件。</p>
 */
public final class PathUtils {

    private static final String DATE_PATTERN = "yyyy/MM/dd";

    private PathUtils() {
    }

    /**
     * 判断路径是否属于绝对路径。Windows 使用 {@code D:/xxx}，类 Unix 使用 {@code /xxx}，
     * UNC 网络共享路径使用 {@code //server/share}。
     */
    public static boolean isAbsolutePath(String path) {
        if (path == null) {
            return false;
        }
        // Backslashes are converted first, so "C:\x" and "\\server\share" are recognized too.
        String p = path.trim().replace('\\', '/');
        if (p.isEmpty()) {
            return false;
        }
        if (p.startsWith("/")) {
            return true;
        }
        if (p.startsWith("//")) {
            return true;
        }
        // Only the drive letter and colon are checked, so both "D:/x" and "D:x" count as absolute.
        return p.length() >= 2 && Character.isLetter(p.charAt(0)) && p.charAt(1) == ':';
    }

    /**
     * 统一路径分隔符并合并多余斜杠。该方法不把相对路径转绝对路径。
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim().replace('\\', '/');
        boolean unc = p.startsWith("//");
        // Collapsing turns "//srv//share/" into "/srv/share/", the UNC check restores
        // "//srv/share/", and the loop below trims it to "//srv/share".
        p = p.replaceAll("/+", "/");
        if (unc && !p.startsWith("//")) {
            p = "/" + p;
        }
        // Strips trailing slashes but keeps a bare "/" and a drive root such as "D:/", whose slash
        // marks it as absolute.
        while (p.length() > 1 && p.endsWith("/")
                && !(p.length() == 3 && Character.isLetter(p.charAt(0)) && p.charAt(1) == ':' && p.charAt(2) == '/')) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * 拼接两段路径。绝对/相对语义由 parent 决定，child 不会把父目录丢弃。
     */
    public static String concat(String parent, String child) {
        String p1 = normalizePath(parent);
        String p2 = normalizePath(child);
        if (p1.isEmpty()) {
            return p2;
        }
        if (p2.isEmpty()) {
            return p1;
        }
        // A normalized parent ends in "/" only when it is a root such as "/" or "D:/". The child's
        // leading slash is always dropped, so concat("up", "/x") gives "up/x" instead of replacing
        // the parent.
        if (p1.endsWith("/")) {
            return p1 + (p2.startsWith("/") ? p2.substring(1) : p2);
        }
        return p1 + "/" + (p2.startsWith("/") ? p2.substring(1) : p2);
    }

    /**
     * 当前日期目录，格式固定为 {@code yyyy/MM/dd}，跨平台都使用斜杠。
     */
    public static String currentDateDirectory() {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // uses the JVM's default time zone.
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    /**
     * 解析物理存储目录，并按 generateByDate 追加日期目录。
     *
     * <p>注意：该方法会真实创建目录；只需路径而不需创建目录时使用
     * {@link #resolveLogicalDirectory(String, boolean)}。</p>
     */
    public static File resolvePhysicalDirectory(String uploadDir, boolean generateByDate) {
        if (uploadDir == null || uploadDir.trim().isEmpty()) {
            throw new IllegalArgumentException("uploadDir can not be null or empty");
        }
        String logicalDir = normalizePath(uploadDir);
        if (generateByDate) {
            logicalDir = concat(logicalDir, currentDateDirectory());
        }
        File dir;
        if (isAbsolutePath(logicalDir)) {
            dir = new File(logicalDir);
        } else {
            // Relative paths resolve against the JVM working directory.
            dir = new File(System.getProperty("user.dir"), logicalDir);
        }
        // Existence is rechecked after a failed mkdirs, because another thread or process may have
        // created the directory in the meantime.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw new IllegalStateException("Failed to create directory: " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) {
            throw new IllegalStateException("Path exists but is not a directory: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * 解析逻辑目录但不创建目录。
     */
    public static String resolveLogicalDirectory(String uploadDir, boolean generateByDate) {
        return resolveLogicalDirectory(uploadDir, generateByDate, null);
    }

    /**
     * 解析给业务系统保存到数据库的逻辑目录。
     *
     * <p>逻辑路径不创建目录、不映射磁盘绝对路径。设置了 {@code logicalPathPrefix} 时以它为准，
     * 例如 {@code /upload/images}；否则使用 {@code uploadDir}。</p>
     */
    public static String resolveLogicalDirectory(String uploadDir, boolean generateByDate, String logicalPathPrefix) {
        // Falls back to uploadDir when the prefix is blank. A null uploadDir normalizes to "".
        String logicalDir = logicalPathPrefix == null || logicalPathPrefix.trim().isEmpty()
                ? normalizePath(uploadDir)
                : normalizePath(logicalPathPrefix);
        if (generateByDate) {
            logicalDir = concat(logicalDir, currentDateDirectory());
        }
        return logicalDir;
    }

    /**
     * 构造页面可访问地址。上传到逻辑目录 /upload/images 时，可返回
     * {@code http://localhost:8080/files/upload/images/20240901001.png}。
     */
    public static String buildAccessUrl(String serverUrlPrefix, String logicalFilePath) {
        if (serverUrlPrefix == null || serverUrlPrefix.trim().isEmpty()) {
            // Without a prefix, no URL is built, even when a path is given.
            return "";
        }
        String prefix = serverUrlPrefix.trim().replace('\\', '/');
        String path = logicalFilePath == null ? "" : logicalFilePath.trim().replace('\\', '/');
        // Trailing slashes on the prefix and leading slashes on the path are stripped so exactly
        // one slash joins them. For example, "files/" plus "/upload/a.png" gives
        // "files/upload/a.png".
        while (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty()) {
            return prefix;
        }
        return prefix + "/" + path;
    }
}
