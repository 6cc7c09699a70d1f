/*
 * Runs one local file through each upload path of the library in turn and prints what each one
 * produced. The bytes are first uploaded as a multipart file. When the extension is an image one,
 * this goes through the image path with a half-size compressed copy; otherwise it is a plain file.
 * The same bytes are then uploaded as bare Base64 with the same options object. Next a resumable
 * session receives them in at most three chunks and is completed, with chunk files under "chunks"
 * and the finished file under "resumable". Finally the file stored by the first step is read back
 * and written to a mock servlet response as a download.
 */
import cn.dordatec.fileupload.core.UploadOptions;
import cn.dordatec.fileupload.core.UploadResult;
import cn.dordatec.fileupload.image.ImageOptions;
import cn.dordatec.fileupload.resumable.CreateUploadSessionRequest;
import cn.dordatec.fileupload.resumable.FileSystemChunkStore;
import cn.dordatec.fileupload.resumable.InMemoryUploadSessionRepository;
import cn.dordatec.fileupload.resumable.SimpleResumableUploadService;
import cn.dordatec.fileupload.resumable.UploadSession;
import cn.dordatec.fileupload.util.FileTypeUtils;
import cn.dordatec.fileupload.util.UploadUtils;
import cn.dordatec.fileupload.web.ServletResponseCompat;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 示例：把一个文件依次按 MultipartFile、Base64、分片上传，再作为下载写入响应。
 *
 * <p>用法：UploadExample &lt;上传目录&gt; &lt;文件&gt;。MockMultipartFile 与 MockHttpServletResponse
 * 代替 Spring MVC 与 Servlet 容器交给控制器的对象。</p>
 */
public class UploadExample {

    public static void main(String[] args) throws Exception {
        // Both arguments are required; with fewer than two, this indexing throws before anything
        // is written.
        String uploadDir = args[0];
        Path file = Paths.get(args[1]);
        String name = file.getFileName().toString();
        // The whole file is held in memory and reused by every step below.
        byte[] bytes = Files.readAllBytes(file);
        // The logical prefix and server prefix shape each result's logical path and access URL;
        // the UploadUtils tests show the URL as the server prefix followed by the logical path.
        UploadOptions options = new UploadOptions().setUploadDir(uploadDir).setLogicalPathPrefix("/upload")
                .setServerUrlPrefix("http://localhost:8080");

        // 1. MultipartFile：图片后缀走 uploadImage 并生成缩小一半的压缩图
        MockMultipartFile multipartFile = new MockMultipartFile("file", name, null, bytes);
        // Declared outside the branch because step 4 reads back the file this result points to.
        UploadResult result;
        if (FileTypeUtils.isImageExtension(name)) {
            // A scale of 0.5 halves the width of the compressed copy, for example 300 pixels to
            // 150.
            result = UploadUtils.uploadImage(multipartFile, options.setImageOptions(new ImageOptions().setScale(0.5)));
        } else {
            result = UploadUtils.uploadFile(multipartFile, options);
        }
        System.out.println("multipart: " + result.getAbsolutePath() + " (" + result.getFileSizeStr() + ") " + result.getAccessUrl());
        // The compressed path may be null, so it is printed only when present.
        if (result.getSmallAbsolutePath() != null) {
            System.out.println("  compressed: " + result.getSmallAbsolutePath());
        }

        // 2. Base64：无 data URI 前缀时以 .bin 保存
        UploadResult base64 = UploadUtils.uploadBase64(Base64.getEncoder().encodeToString(bytes), options);
        System.out.println("base64: " + base64.getAbsolutePath());

        // 3. 分片上传：分三片追加后完成
        SimpleResumableUploadService service = new SimpleResumableUploadService(
                new InMemoryUploadSessionRepository(), new FileSystemChunkStore(Paths.get(uploadDir, "chunks").toString()));
        // create validates the name, size and type first; an empty file gives totalBytes 0, which
        // a session treats as an unknown length.
        UploadSession session = service.create(new CreateUploadSessionRequest().setFileName(name)
                .setUploadDir(Paths.get(uploadDir, "resumable").toString()).setTotalBytes(bytes.length));
        // Ceiling of a third of the length, so there are at most three chunks: 10 bytes give a
        // size of 4 and chunks of 4, 4 and 2. Math.max keeps the step at least 1 when the file is
        // empty.
        int chunkSize = Math.max(1, (bytes.length + 2) / 3);
        for (int offset = 0; offset < bytes.length; offset += chunkSize) {
            // Math.min clips the last chunk at the end of the data.
            byte[] chunk = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + chunkSize));
            // The offset must equal the bytes uploaded so far or the service rejects the chunk;
            // the session is reassigned so the printed count is current.
            session = service.append(session.getUploadId(), offset, new ByteArrayInputStream(chunk), chunk.length);
            System.out.println("resumable: " + session.getUploadedBytes() + "/" + session.getTotalBytes() + " bytes");
        }
        // Completion fails unless every declared byte has arrived.
        session = service.complete(session.getUploadId());
        System.out.println("resumable " + session.getStatus() + ": " + session.getFinalAbsolutePath());

        // 4. 下载：把第一步保存的文件写入响应
        byte[] stored = Files.readAllBytes(Paths.get(result.getAbsolutePath()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Sets status, download headers and Content-Length from the stored length before the body
        // is written; the compat test shows earlier status and headers are cleared.
        ServletResponseCompat.prepareBinaryDownload(response, name, null, stored.length);
        ServletResponseCompat.writeBytes(response, stored);
        System.out.println("download: status " + response.getStatus() + ", Content-Type " + response.getContentType()
                + ", Content-Disposition " + response.getHeader("Content-Disposition")
                + ", " + response.getContentAsByteArray().length + " bytes");
    }
}
