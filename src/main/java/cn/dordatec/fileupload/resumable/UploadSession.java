/*
 * Holds the state of one resumable upload as kept by a session repository. This covers where the
 * finished file goes, how many bytes are expected and received, and the lifecycle status. Once the
 * upload is completed, it also holds the final file's disk path, logical path and access URL. The
 * resumable service reads and updates it on each create, append, complete and abort. The example
 * reassigns its reference after every call to see the current counters.
 */
package cn.dordatec.fileupload.resumable;

/**
 * 上传会话元数据
 */
public class UploadSession {

    /** 上传ID */
    private String uploadId;

    /** 文件名 */
    private String fileName;

    /** 磁盘上传目录 */
    private String uploadDir;

    /** 逻辑上传目录 */
    private String logicalUploadDir;

    /** 服务器URL路径前缀 */
    private String serverUrlPrefix;

    /** 文件总长度（0表示未知） */
    private long totalBytes;

    /** 最大文件限制(kb)，不大于0表示不限制 */
    private long maxSizeKb;

    /** 已上传字节数 */
    private long uploadedBytes;

    /** 会话状态 */
    private UploadSessionStatus status;

    /** 创建时间（毫秒） */
    private long createdAt;

    /** 更新时间（毫秒） */
    private long updatedAt;

    /** 最终文件绝对路径 */
    private String finalAbsolutePath;

    /** 最终文件逻辑路径 */
    private String finalFilePath;

    /** 最终文件访问地址 */
    private String finalAccessUrl;

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public String getLogicalUploadDir() {
        return logicalUploadDir;
    }

    public void setLogicalUploadDir(String logicalUploadDir) {
        this.logicalUploadDir = logicalUploadDir;
    }

    public String getServerUrlPrefix() {
        return serverUrlPrefix;
    }

    public void setServerUrlPrefix(String serverUrlPrefix) {
        this.serverUrlPrefix = serverUrlPrefix;
    }

    /**
     * When this is 0, appends accept whole streams and only maxSizeKb bounds the total; with a 1
     * KB limit a 1025-byte chunk still fails.
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Counted in 1024-byte kilobytes: with a limit of 1, 1024 bytes pass and 1025 fail.
     */
    public long getMaxSizeKb() {
        return maxSizeKb;
    }

    public void setMaxSizeKb(long maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
    }

    /**
     * Also the offset the next append must start at; a failed short write leaves it unchanged so
     * the same offset can be sent again.
     */
    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    /**
     * UPLOADING after appends, then COMPLETED or ABORTED; appends to either end state are refused.
     */
    public UploadSessionStatus getStatus() {
        return status;
    }

    public void setStatus(UploadSessionStatus status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Set on completion: the upload directory, the date folder when enabled, then the file name.
     */
    public String getFinalAbsolutePath() {
        return finalAbsolutePath;
    }

    public void setFinalAbsolutePath(String finalAbsolutePath) {
        this.finalAbsolutePath = finalAbsolutePath;
    }

    /**
     * Logical prefix, optional date folder and file name, for example /file/<date>/a.txt.
     */
    public String getFinalFilePath() {
        return finalFilePath;
    }

    public void setFinalFilePath(String finalFilePath) {
        this.finalFilePath = finalFilePath;
    }

    /**
     * The server URL prefix followed by the final logical path.
     */
    public String getFinalAccessUrl() {
        return finalAccessUrl;
    }

    public void setFinalAccessUrl(String finalAccessUrl) {
        this.finalAccessUrl = finalAccessUrl;
    }
}
