package cn.dordatec.fileupload.resumable;

/**
 * 上传会话元数据仓库。
 */
public interface UploadSessionRepository {

    /**
     * 保存上传会话。
     */
    UploadSession save(UploadSession session);

    /**
     * 按 uploadId 查询上传会话。
     */
    UploadSession find(String uploadId);

    /**
     * 删除上传会话元数据。
     */
    void delete(String uploadId);
}
