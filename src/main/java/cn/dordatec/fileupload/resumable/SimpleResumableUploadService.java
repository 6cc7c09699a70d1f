/*
 * Runs resumable uploads as a session lifecycle. Create checks the name, type and declared size,
 * then saves a session with a random id and its target directories. Append accepts bytes only at
 * the offset the chunk store already holds. Complete checks the byte count and moves the stored
 * bytes to the final file, recording its paths and URL. Abort deletes the temporary bytes. Session
 * metadata lives in the repository, and each change is written back through save, whose result is
 * returned. The chunk store, not the session's stored field, is the source of the uploaded byte
 * count.
 */
package cn.dordatec.fileupload.resumable;

import cn.dordatec.fileupload.exception.FileFormatException;
import cn.dordatec.fileupload.exception.FileSizeException;
import cn.dordatec.fileupload.exception.UploadException;
import cn.dordatec.fileupload.util.FileNameUtils;
import cn.dordatec.fileupload.util.FileTypeUtils;
import cn.dordatec.fileupload.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 最小分片上传服务。
 *
 * <p>职责边界：create/query/append/complete/abort。会话元数据由 {@link UploadSessionRepository}
 * 保存，已上传字节内容由 {@link ChunkStore} 保存。</p>
 */
public class SimpleResumableUploadService {

    private final UploadSessionRepository sessionRepository;
    private final ChunkStore chunkStore;

    public SimpleResumableUploadService(UploadSessionRepository sessionRepository,
                                        ChunkStore chunkStore) {
        this.sessionRepository = sessionRepository;
        this.chunkStore = chunkStore;
    }

    /**
     * 创建上传会话。创建阶段提前做类型和大小校验，避免无效分片写入临时区。
     */
    public UploadSession create(CreateUploadSessionRequest request) {
        if (request == null) {
            throw new UploadException("request can not be null");
        }
        if (request.getFileName() == null || request.getFileName().trim().isEmpty()) {
            throw new UploadException("fileName can not be empty");
        }
        if (request.getUploadDir() == null || request.getUploadDir().trim().isEmpty()) {
            throw new UploadException("uploadDir can not be empty");
        }
        // A totalBytes of 0 means the total is unknown. Every later total check is guarded by ">
        // 0", so such uploads are only checked against maxSizeKb.
        if (request.getTotalBytes() < 0) {
            throw new UploadException("totalBytes can not be negative");
        }

        String safeFileName;
        try {
            // The sanitizer signals rejection with IllegalArgumentException, which is rewrapped
            // with its cause. The sanitized name, not the raw one, is used for the type check and
            // stored in the session.
            safeFileName = FileNameUtils.requireSafeFileName(request.getFileName());
        } catch (IllegalArgumentException e) {
            throw new UploadException("invalid file name", e);
        }
        // Only the extension is compared, ignoring case. A null or empty allow list accepts any
        // name.
        if (!FileTypeUtils.matches(safeFileName, request.getAllowedExtensions())) {
            throw new FileFormatException("unsupported file type");
        }
        // A maxSizeKb of zero or less becomes -1, meaning no limit; multiplying by 1024L keeps the
        // product in long arithmetic. For example, 2048 KB gives 2,097,152 bytes, so a declared
        // total of 3,000,000 is rejected here.
        long maxSizeBytes = request.getMaxSizeKb() <= 0 ? -1 : request.getMaxSizeKb() * 1024L;
        if (maxSizeBytes > 0 && request.getTotalBytes() > maxSizeBytes) {
            throw new FileSizeException("file too large, max: " + request.getMaxSizeKb() + "KB");
        }

        // Only the normalized path string is computed; no directory is created yet. When
        // generateByDate is set, the date segments are fixed into this string now, so complete
        // must not append them again.
        String physicalUploadDir = PathUtils.resolveLogicalDirectory(
                request.getUploadDir(), request.isGenerateByDate());
        // Uses logicalPathPrefix when it is non-blank and uploadDir otherwise. For example, prefix
        // "/upload/images" with dates gives "/upload/images/yyyy/MM/dd", whatever the disk
        // directory is.
        String logicalUploadDir = PathUtils.resolveLogicalDirectory(
                request.getUploadDir(), request.isGenerateByDate(), request.getLogicalPathPrefix());
        long now = System.currentTimeMillis();
        UploadSession session = new UploadSession();
        // Produces 32 hex characters, which serve as the key for both the repository and the chunk
        // store.
        session.setUploadId(UUID.randomUUID().toString().replace("-", ""));
        session.setFileName(safeFileName);
        session.setUploadDir(physicalUploadDir);
        session.setLogicalUploadDir(logicalUploadDir);
        session.setServerUrlPrefix(request.getServerUrlPrefix());
        session.setTotalBytes(request.getTotalBytes());
        session.setMaxSizeKb(request.getMaxSizeKb());
        session.setUploadedBytes(0);
        session.setStatus(UploadSessionStatus.CREATED);
        session.setCreatedAt(now);
        session.setUpdatedAt(now);
        return sessionRepository.save(session);
    }

    /**
     * 查询上传会话。未完成时 uploadedBytes 以 chunkStore 为准，已完成时以最终文件大小为准。
     */
    public UploadSession query(String uploadId) {
        UploadSession session = sessionRepository.find(uploadId);
        if (session == null) {
            throw new UploadException("upload session not found");
        }
        try {
            // The refreshed count is set only on the returned object and is not saved back to the
            // repository.
            if (session.getStatus() == UploadSessionStatus.COMPLETED) {
                refreshCompletedUploadedBytes(session);
            } else {
                session.setUploadedBytes(chunkStore.getUploadedBytes(uploadId));
            }
            return session;
        } catch (IOException e) {
            throw new UploadException("query upload session failed", e);
        }
    }

    private void refreshCompletedUploadedBytes(UploadSession session) {
        // With no recorded final path, or no regular file at it, the stored count is left as it
        // was.
        if (session.getFinalAbsolutePath() == null || session.getFinalAbsolutePath().trim().isEmpty()) {
            return;
        }
        File finalFile = new File(session.getFinalAbsolutePath());
        if (finalFile.isFile()) {
            session.setUploadedBytes(finalFile.length());
        }
    }

    /**
     * 追加分片。offset 必须等于 chunkStore 中当前已上传的字节数。
     */
    public UploadSession append(String uploadId, long offset, InputStream inputStream, long chunkLength) {
        UploadSession session = sessionRepository.find(uploadId);
        if (session == null) {
            throw new UploadException("upload session not found");
        }
        if (session.getStatus() == UploadSessionStatus.COMPLETED) {
            throw new UploadException("upload already completed");
        }
        if (session.getStatus() == UploadSessionStatus.ABORTED) {
            throw new UploadException("upload already aborted");
        }
        if (offset < 0) {
            throw new UploadException("offset can not be negative");
        }
        if (chunkLength < -1) {
            throw new UploadException("chunkLength can not be less than -1");
        }
        if (inputStream == null) {
            throw new UploadException("inputStream can not be null");
        }
        // This pre-check runs before any bytes are read and is skipped when chunkLength is -1
        // (length unknown). For example, with a total of 100, offset 80 and length 30, the end is
        // 110, so the chunk is rejected.
        if (session.getTotalBytes() > 0 && chunkLength >= 0 && offset + chunkLength > session.getTotalBytes()) {
            throw new UploadException("chunk exceeds totalBytes");
        }
        if (chunkLength >= 0) {
            checkMaxSize(session, offset + chunkLength);
        }

        try {
            // The offset must match the store's count, so a resent or skipped chunk is refused.
            // For example, if the store holds 80 bytes and the client sends offset 60, the message
            // says expected 80, actual 60.
            long actualOffset = chunkStore.getUploadedBytes(uploadId);
            if (actualOffset != offset) {
                throw new UploadException("offset mismatch, expected: " + actualOffset + ", actual: " + offset);
            }
            chunkStore.append(uploadId, offset, inputStream, chunkLength);
            // Rereads the count after writing, because an unknown chunkLength or a stream longer
            // than declared can push past the total or size limit. The session is only saved if
            // these checks pass.
            long uploaded = chunkStore.getUploadedBytes(uploadId);
            if (session.getTotalBytes() > 0 && uploaded > session.getTotalBytes()) {
                throw new UploadException("uploaded bytes exceeds totalBytes");
            }
            checkMaxSize(session, uploaded);
            session.setUploadedBytes(uploaded);
            // Any successful append sets UPLOADING, whether the session was CREATED or already
            // UPLOADING.
            session.setStatus(UploadSessionStatus.UPLOADING);
            session.setUpdatedAt(System.currentTimeMillis());
            return sessionRepository.save(session);
        } catch (IOException e) {
            throw new UploadException("append chunk failed", e);
        }
    }

    /**
     * 完成上传。已知 totalBytes 时必须精确集齐，未知总大小时只要求进入完成接口。
     */
    public UploadSession complete(String uploadId) {
        UploadSession session = sessionRepository.find(uploadId);
        if (session == null) {
            throw new UploadException("upload session not found");
        }
        try {
            // For example, with a total of 100 and 90 bytes stored, this throws with uploaded=90,
            // total=100, and nothing is saved.
            long uploaded = chunkStore.getUploadedBytes(uploadId);
            session.setUploadedBytes(uploaded);
            // Both counts come from the store, so an unknown total completes with whatever has
            // arrived, within maxSizeKb.
            if (session.getTotalBytes() > 0 && uploaded != session.getTotalBytes()) {
                throw new UploadException("upload not complete, uploaded="
                        + uploaded + ", total=" + session.getTotalBytes());
            }
            checkMaxSize(session, uploaded);
            // Passes false because the date segments are already in uploadDir. This call creates
            // the directory if it is missing, and resolves a relative path against the working
            // directory.
            File dir = PathUtils.resolvePhysicalDirectory(session.getUploadDir(), false);
            File target = new File(dir, session.getFileName());
            chunkStore.finalizeTo(uploadId, target.getAbsolutePath());
            // The file path is built from the logical directory, so it stays independent of the
            // disk location. The access URL is an empty string when no server prefix was given.
            String finalFilePath = PathUtils.concat(session.getLogicalUploadDir(), session.getFileName());
            session.setStatus(UploadSessionStatus.COMPLETED);
            session.setFinalAbsolutePath(target.getAbsolutePath());
            session.setFinalFilePath(finalFilePath);
            session.setFinalAccessUrl(PathUtils.buildAccessUrl(session.getServerUrlPrefix(), finalFilePath));
            session.setUpdatedAt(System.currentTimeMillis());
            return sessionRepository.save(session);
        } catch (IOException e) {
            throw new UploadException("complete upload failed", e);
        }
    }

    /**
     * 字节数超过会话的 maxSizeKb 时抛出异常，maxSizeKb 不大于 0 表示不限制。
     */
    private void checkMaxSize(UploadSession session, long bytes) {
        // Uses the same threshold as create. For example, a maxSizeKb of 1 allows 1024 bytes and
        // rejects 1025.
        if (session.getMaxSizeKb() > 0 && bytes > session.getMaxSizeKb() * 1024L) {
            throw new FileSizeException("file too large, max: " + session.getMaxSizeKb() + "KB");
        }
    }

    /**
     * 放弃上传并清理临时内容。清理失败直接抛异常，会话状态保持不变。
     */
    public void abort(String uploadId) {
        // An unknown id is a no-op rather than an error.
        UploadSession session = sessionRepository.find(uploadId);
        if (session == null) {
            return;
        }
        try {
            chunkStore.deleteTemp(uploadId);
        } catch (IOException e) {
            throw new UploadException("abort upload failed", e);
        }
        // The record is kept with status ABORTED rather than deleted, so later append calls are
        // refused.
        session.setStatus(UploadSessionStatus.ABORTED);
        session.setUpdatedAt(System.currentTimeMillis());
        sessionRepository.save(session);
    }
}
