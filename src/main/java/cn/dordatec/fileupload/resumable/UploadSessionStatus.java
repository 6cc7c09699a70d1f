package cn.dordatec.fileupload.resumable;

/**
 * 上传会话状态。
 */
public enum UploadSessionStatus {
    /**
     * 刚创建还没有分片，最终文件路径尚未确定。
     */
    CREATED,
    /**
     * 至少接收过一个分片。
     */
    UPLOADING,
    /**
     * 分片已成功合并到最终路径。
     */
    COMPLETED,
    /**
     * 主动放弃并清理临时内容后终止。
     */
    ABORTED
}
