package cn.dordatec.fileupload.resumable;

import cn.dordatec.fileupload.exception.FileFormatException;
import cn.dordatec.fileupload.exception.FileSizeException;
import cn.dordatec.fileupload.exception.UploadException;
import cn.dordatec.fileupload.util.PathUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SimpleResumableUploadServiceTest {

    @TempDir
    Path dir;

    private final byte[] data = "0123456789".getBytes();

    private SimpleResumableUploadService service() {
        return new SimpleResumableUploadService(new InMemoryUploadSessionRepository(),
                new FileSystemChunkStore(dir.resolve("tmp").toString()));
    }

    private CreateUploadSessionRequest request(long totalBytes) {
        return new CreateUploadSessionRequest().setFileName("a.txt").setTotalBytes(totalBytes)
                .setUploadDir(dir.resolve("up").toString());
    }

    private static ByteArrayInputStream chunk(byte[] bytes, int from, int to) {
        return new ByteArrayInputStream(Arrays.copyOfRange(bytes, from, to));
    }

    private static String message(Runnable call) {
        return assertThrows(UploadException.class, call::run).getMessage();
    }

    @Test
    void uploadInChunksThenComplete() throws IOException {
        SimpleResumableUploadService service = service();
        String id = service.create(request(10).setGenerateByDate(true).setLogicalPathPrefix("/file")
                .setServerUrlPrefix("http://localhost:8080")).getUploadId();

        service.append(id, 0, chunk(data, 0, 4), 4);
        assertEquals(4, service.query(id).getUploadedBytes());
        assertEquals(UploadSessionStatus.UPLOADING, service.query(id).getStatus());
        service.append(id, 4, chunk(data, 4, 10), 6);
        UploadSession done = service.complete(id);

        String date = PathUtils.currentDateDirectory();
        assertEquals(UploadSessionStatus.COMPLETED, done.getStatus());
        assertEquals("/file/" + date + "/a.txt", done.getFinalFilePath());
        assertEquals("http://localhost:8080/file/" + date + "/a.txt", done.getFinalAccessUrl());
        File target = dir.resolve("up").resolve(date).resolve("a.txt").toFile();
        assertEquals(target.getAbsolutePath(), done.getFinalAbsolutePath());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(10, service.query(id).getUploadedBytes());
        assertEquals("upload already completed", message(() -> service.append(id, 10, chunk(data, 0, 1), 1)));
    }

    @Test
    void offsetsAndLengthsAreEnforced() {
        SimpleResumableUploadService service = service();
        String id = service.create(request(10)).getUploadId();
        service.append(id, 0, chunk(data, 0, 4), 4);

        assertEquals("offset mismatch, expected: 4, actual: 0", message(() -> service.append(id, 0, chunk(data, 0, 4), 4)));
        assertEquals("offset mismatch, expected: 4, actual: 8", message(() -> service.append(id, 8, chunk(data, 8, 10), 2)));
        assertEquals("chunk exceeds totalBytes", message(() -> service.append(id, 4, chunk(data, 0, 7), 7)));
        assertEquals("upload not complete, uploaded=4, total=10", message(() -> service.complete(id)));
        // A short stream is rolled back, so the same offset can be sent again.
        assertEquals("append chunk failed", message(() -> service.append(id, 4, chunk(data, 4, 6), 6)));
        assertEquals(4, service.query(id).getUploadedBytes());
        // With an unknown chunk length the overflow is only seen after the write.
        assertEquals("uploaded bytes exceeds totalBytes", message(() -> service.append(id, 4, chunk(data, 0, 7), -1)));
        assertEquals("upload session not found", message(() -> service.query("missing")));
    }

    @Test
    void abortRemovesTempFileAndRefusesAppends() {
        SimpleResumableUploadService service = service();
        String id = service.create(request(10)).getUploadId();
        service.append(id, 0, chunk(data, 0, 4), 4);
        assertTrue(dir.resolve("tmp").resolve(id + ".part").toFile().isFile());

        service.abort(id);

        assertFalse(dir.resolve("tmp").resolve(id + ".part").toFile().exists());
        assertEquals(UploadSessionStatus.ABORTED, service.query(id).getStatus());
        assertEquals("upload already aborted", message(() -> service.append(id, 0, chunk(data, 0, 4), 4)));
    }

    @Test
    void createChecksNameSizeAndType() {
        SimpleResumableUploadService service = service();
        for (String name : new String[] { "../x.txt", "a\\b.txt", "..", "a\u0000.txt" }) {
            assertEquals("invalid file name", message(() -> service.create(request(10).setFileName(name))));
        }
        assertThrows(FileSizeException.class, () -> service.create(request(1025).setMaxSizeKb(1)));
        assertThrows(FileFormatException.class, () -> service.create(request(10).setAllowedExtensions(new String[] { "png" })));
        assertEquals("totalBytes can not be negative", message(() -> service.create(request(-1))));
        assertEquals("a.txt", service.create(request(1024).setMaxSizeKb(1)).getFileName());
    }

    @Test
    void unknownTotalTakesWholeStreams() throws IOException {
        SimpleResumableUploadService service = service();
        String id = service.create(request(0)).getUploadId();
        byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 5);

        service.append(id, 0, chunk(big, 0, big.length), -1);
        service.append(id, big.length, chunk(data, 0, 10), -1);
        UploadSession done = service.complete(id);

        assertEquals(20010, new File(done.getFinalAbsolutePath()).length());
        assertEquals(20010, done.getUploadedBytes());

        // The size limit still holds when the total is unknown.
        String limited = service.create(request(0).setMaxSizeKb(1)).getUploadId();
        assertThrows(FileSizeException.class, () -> service.append(limited, 0, chunk(big, 0, 1025), 1025));
        service.append(limited, 0, chunk(big, 0, 1024), -1);
        assertThrows(FileSizeException.class, () -> service.append(limited, 1024, chunk(data, 0, 1), -1));
        assertThrows(FileSizeException.class, () -> service.complete(limited));
    }
}
