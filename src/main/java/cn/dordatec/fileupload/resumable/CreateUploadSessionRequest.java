/*
 * Mutable parameter holder for opening a resumable upload session, describing the file to come and
 * the limits and path settings to apply to it. Every setter returns the same instance, so a
 * request can be built in one chained expression. Nothing here validates values, so zero, null or
 * empty settings pass straight through to whatever consumes the request.
 */
package cn.dordatec.fileupload.resumable;

/**
 * 创建上传会话请求参数
 */
public class CreateUploadSessionRequest {

    /** 原文件名*/
    private String fileName;

    /** 目录配置名称 */
    private String uploadDir;

    /** 文件总长度 */
    private long totalBytes;

    /** 最大文件限制(kb) */
    private long maxSizeKb;

    /** 允许的文件扩展名 */
    private String[] allowedExtensions;

    /** 是否按日期生成目录 */
    private boolean generateByDate;

    /** 保存记录的路径前缀 */
    private String logicalPathPrefix;

    /**服务器URL路径前缀 */
    private String serverUrlPrefix;

    public String getFileName() {
        return fileName;
    }

    public CreateUploadSessionRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public CreateUploadSessionRequest setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
        return this;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Unlike maxSizeKb, this is in bytes. A consumer comparing the two must convert, e.g. a 2048
     * KB limit equals 2,097,152 bytes.
     */
    public CreateUploadSessionRequest setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    public long getMaxSizeKb() {
        return maxSizeKb;
    }

    public CreateUploadSessionRequest setMaxSizeKb(long maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public String[] getAllowedExtensions() {
        return allowedExtensions;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show
     * through getAllowedExtensions.
     */
    public CreateUploadSessionRequest setAllowedExtensions(String[] allowedExtensions) {
        this.allowedExtensions = allowedExtensions;
        return this;
    }

    public boolean isGenerateByDate() {
        return generateByDate;
    }

    public CreateUploadSessionRequest setGenerateByDate(boolean generateByDate) {
        this.generateByDate = generateByDate;
        return this;
    }

    public String getLogicalPathPrefix() {
        return logicalPathPrefix;
    }

    public CreateUploadSessionRequest setLogicalPathPrefix(String logicalPathPrefix) {
        this.logicalPathPrefix = logicalPathPrefix;
        return this;
    }

    public String getServerUrlPrefix() {
        return serverUrlPrefix;
    }

    public CreateUploadSessionRequest setServerUrlPrefix(String serverUrlPrefix) {
        this.serverUrlPrefix = serverUrlPrefix;
        return this;
    }

}
