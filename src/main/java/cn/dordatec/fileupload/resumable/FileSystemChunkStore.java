/*
 * Keeps each resumable upload as one file named from the upload id plus .part under a root
 * directory, growing it chunk by chunk. append accepts a chunk only when its offset equals the
 * file's current length, so that length doubles as the count of bytes received and
 * getUploadedBytes simply reports it. finalizeTo moves the finished file to its target path and
 * deleteTemp removes it. Each method resolves the file through tempFile, which rejects ids
 * containing anything but ASCII letters, digits, hyphen and underscore, so an id cannot carry dots
 * or path separators.
 */
package cn.dordatec.fileupload.resumable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 本地文件系统分片临时文件存储器
 */
public class FileSystemChunkStore implements ChunkStore {

    private final File tempRoot;

    private static final int BUFFER_SIZE = 8 * 1024;

    public FileSystemChunkStore(String tempRootPath) {
        if (tempRootPath == null || tempRootPath.trim().isEmpty()) {
            throw new IllegalArgumentException("tempRootPath can not be empty");
        }

        this.tempRoot = new File(tempRootPath);
        // The re-check after mkdirs tolerates the directory being created by someone else in
        // between.
        if (!tempRoot.exists() && !tempRoot.mkdirs() && !tempRoot.exists()) {
            throw new IllegalStateException("Failed to create temp root: " + tempRoot.getAbsolutePath());
        }
    }

    @Override
    public void append(String uploadId, long offset, InputStream inputStream, long chunkLength) throws IOException {
        if (offset < 0) {
            throw new IOException("offset can not be negative");
        }

        // A length of -1 means unknown: the stream is then copied until it ends.
        if (chunkLength < -1) {
            throw new IOException("chunkLength can not be less than -1");
        }

        if (inputStream == null) {
            throw new IOException("inputStream can not be null");
        }

        // A zero-length chunk returns before any file is created.
        if (chunkLength == 0) {
            return;
        }

        File tempFile = tempFile(uploadId);
        if (!tempFile.exists()) {
            File parent = tempFile.getParentFile();
            if (!parent.exists() && !parent.mkdirs() && !parent.exists()) {
                throw new IOException("Failed to create temp directory: " + parent.getAbsolutePath());
            }
            // The boolean result is ignored, since opening with rw below also creates the file if
            // it is still missing.
            tempFile.createNewFile();
        }

        try (RandomAccessFile raf = new RandomAccessFile(tempFile, "rw")) {
            long originalLength = raf.length();

            // Example: with 1,048,576 bytes already stored, only offset 1,048,576 proceeds; a
            // resend at 0 or a skipped chunk at 2,097,152 fails.
            if (originalLength != offset) {
                throw new IOException("offset mismatch, expected: " + originalLength + ", actual: " + offset);
            }

            // 从文件末尾写入数据
            raf.seek(offset);

            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = chunkLength;

            try {
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    if (chunkLength < 0) {
                        raf.write(buffer, 0, len);
                    } else {
                        if (remaining <= 0) {
                            break;
                        }

                        // Bytes past chunkLength are dropped. With chunkLength 10000 and an
                        // 8192-byte buffer, 8192 then 1808 bytes are written, and the next read
                        // finds remaining at 0 and stops.
                        int writeLen = (int) Math.min(len, remaining);
                        raf.write(buffer, 0, writeLen);
                        remaining -= writeLen;
                    }
                }

                // A known-length stream that ends short fails, and the catch below truncates what
                // was written.
                if (chunkLength >= 0 && remaining > 0) {
                    throw new IOException("chunk stream ended early, remaining bytes: " + remaining);
                }
            } catch (IOException e) {
                // 写入失败则回退临时文件，丢弃本次写入
                raf.setLength(originalLength);
                // After truncation the file is back at its length from before the call, so the
                // same chunk can be retried with the same offset.
                throw e;
            }
        }
    }

    @Override
    public long getUploadedBytes(String uploadId) throws IOException {
        File tempFile = tempFile(uploadId);
        // A missing file means nothing has arrived yet, so resumption starts at 0.
        return tempFile.exists() ? tempFile.length() : 0L;
    }

    @Override
    public void finalizeTo(String uploadId, String targetAbsolutePath) throws IOException {
        File tempFile = tempFile(uploadId);
        if (!tempFile.exists()) {
            throw new IOException("temp upload file not found");
        }

        File target = new File(targetAbsolutePath);
        File parent = target.getParentFile();
        if (!parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("Failed to create target directory: " + parent.getAbsolutePath());
        }

        // REPLACE_EXISTING overwrites any file already at the target path.
        Files.move(tempFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void deleteTemp(String uploadId) throws IOException {
        File tempFile = tempFile(uploadId);

        if (tempFile.exists() && !tempFile.delete()) {
            throw new IOException("Failed to delete temp file: " + tempFile.getAbsolutePath());
        }

    }

    private File tempFile(String uploadId) {
        validateUploadId(uploadId);
        return new File(tempRoot, uploadId + ".part");
    }

    private void validateUploadId(String uploadId) {
        if (uploadId == null || uploadId.trim().isEmpty()) {
            throw new IllegalArgumentException("uploadId can not be empty");
        }

        for (int i = 0; i < uploadId.length(); i++) {
            char ch = uploadId.charAt(i);
            // Only ASCII letters, digits, hyphen and underscore pass: "a1-B_2" is accepted and
            // "../x" fails at the dot.
            boolean valid = ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch >= '0' && ch <= '9' || ch == '-' || ch == '_';

            if (!valid) {
                throw new IllegalArgumentException("invalid uploadId");
            }
        }
    }

}
