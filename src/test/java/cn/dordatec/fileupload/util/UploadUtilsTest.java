/*
 * Exercises the one-shot upload utilities end to end against a temporary directory. The cases
 * cover plain files, images with watermarked and compressed copies, and Base64 text with and
 * without a data URI. They also cover size and extension limits, removal of rejected images, and
 * the date-folder and URL path forms. Test images are drawn in memory and encoded with ImageIO.
 * Results are checked by reading stored files back and by listing the directory. The same calls
 * are also run through UploadUtils2 to check that it stores files too.
 */
package cn.dordatec.fileupload.util;

import cn.dordatec.fileupload.core.UploadOptions;
import cn.dordatec.fileupload.core.UploadResult;
import cn.dordatec.fileupload.core.UploadUtils2;
import cn.dordatec.fileupload.exception.FileFormatException;
import cn.dordatec.fileupload.exception.FileSizeException;
import cn.dordatec.fileupload.image.ImageOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.*;

class UploadUtilsTest {

    @TempDir
    Path dir;

    /**
     * Only the upload directory is set, so there is no logical prefix, server URL or limit unless
     * a test adds one to this fresh object.
     */
    private UploadOptions options() {
        return new UploadOptions().setUploadDir(dir.toString());
    }

    private static MockMultipartFile multipart(String name, byte[] bytes) {
        return new MockMultipartFile("file", name, null, bytes);
    }

    private static byte[] png(int width, int height) throws IOException {
        return image(width, height, "png");
    }

    /**
     * Left half orange, right half black, giving decodable pixel data; the format name picks the
     * ImageIO encoder, such as png or jpg.
     */
    private static byte[] image(int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width / 2, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static BufferedImage read(String path) throws IOException {
        return ImageIO.read(new File(path));
    }

    /**
     * Names directly under the temp directory, used to count stored files; each subfolder counts
     * as one entry.
     */
    private String[] stored() {
        return dir.toFile().list();
    }

    @Test
    void uploadFileStoresUnderContentHash() throws IOException {
        byte[] bytes = "hello".getBytes(StandardCharsets.UTF_8);
        UploadResult result = UploadUtils.uploadFile(multipart("a.TXT", bytes), options());

        // The new name is the content's MD5 hex with the suffix lower-cased, so a.TXT holding
        // "hello" gets this name.
        assertEquals("5d41402abc4b2a76b9719d911017c592.txt", result.getNewFileName());
        assertEquals("a.TXT", result.getOldFileName());
        assertEquals("txt", result.getFileSuffix());
        assertEquals(1, result.getFileSizeKb());
        assertEquals("1 KB", result.getFileSizeStr());
        // Without a logical prefix the logical path is the disk path, and without a server prefix
        // the access URL is empty.
        assertEquals(dir.resolve(result.getNewFileName()).toString(), result.getFilePath());
        assertEquals(result.getFilePath(), result.getAbsolutePath());
        assertEquals("", result.getAccessUrl());
        assertArrayEquals(bytes, Files.readAllBytes(new File(result.getAbsolutePath()).toPath()));
        // Only the stored file is in the directory, so no temporary files were left behind.
        assertArrayEquals(new String[] { result.getNewFileName() }, stored());
    }

    @Test
    void uploadImageWatermarksAndCompresses() throws IOException {
        File watermark = dir.resolve("mark.png").toFile();
        Files.write(watermark.toPath(), png(20, 20));
        File uploads = dir.resolve("up").toFile();
        UploadOptions options = new UploadOptions().setUploadDir(uploads.getPath())
                .setImageOptions(new ImageOptions().setScale(0.5).setWatermarkImagePath(watermark.getPath()));

        // A 300x200 picture with a 20x20 watermark, small enough to be applied, and a scale of
        // 0.5.
        UploadResult result = UploadUtils.uploadImage(multipart("photo.png", png(300, 200)), options);

        // Derived files share the stored name's base plus a numeric suffix; here _0 is the
        // watermarked full-size copy and _2 the compressed one.
        String base = result.getNewFileName().replace(".png", "");
        // The original keeps its width; only the compressed copy is scaled, 300 * 0.5 = 150.
        assertEquals(300, read(result.getAbsolutePath()).getWidth());
        assertEquals(new File(uploads, base + "_0.png").getAbsolutePath(), result.getWatermarkAbsolutePath());
        assertEquals(300, read(result.getWatermarkAbsolutePath()).getWidth());
        assertEquals(new File(uploads, base + "_2.png").getAbsolutePath(), result.getSmallAbsolutePath());
        assertEquals(150, read(result.getSmallAbsolutePath()).getWidth());
        // The compressed logical path is joined with '/' because no logical prefix is set.
        assertEquals(uploads.getPath() + "/" + base + "_2.png", result.getSmallFilePath());
    }

    @Test
    void imageOptionsChooseDerivedFiles() throws IOException {
        File watermark = dir.resolve("mark.png").toFile();
        Files.write(watermark.toPath(), png(20, 20));
        // A maximum width replaces the scale, the watermark is kept off the compressed copy, and
        // the original is deleted afterwards.
        ImageOptions imageOptions = new ImageOptions().setMaxWidth(100).setWatermarkImagePath(watermark.getPath())
                .setWatermarkToCompressed(false).setDeleteOriginalImage(true);
        UploadOptions options = new UploadOptions().setUploadDir(dir.resolve("up").toString()).setImageOptions(imageOptions);

        UploadResult result = UploadUtils.uploadImage(multipart("photo.png", png(300, 200)), options);

        // The compressed copy here ends in _1, and 300 pixels are narrowed to the maximum width of
        // 100.
        assertTrue(result.getSmallFilePath().endsWith("_1.png"));
        assertEquals(100, read(result.getSmallAbsolutePath()).getWidth());
        assertTrue(new File(result.getWatermarkAbsolutePath()).isFile());
        // The original is removed while the watermarked copy remains.
        assertFalse(new File(result.getAbsolutePath()).exists());

        // A watermark of a third of the image or more is left off.
        Files.write(watermark.toPath(), png(100, 20));
        // The ImageOptions object is changed in place, and the UploadOptions still refers to it,
        // so the next upload sees the new flags.
        imageOptions.setWatermarkToCompressed(true).setDeleteOriginalImage(false);
        result = UploadUtils.uploadImage(multipart("photo.png", png(300, 200)), options);
        // The 100-pixel watermark is a third of the 300-pixel width, so no watermark path is set.
        assertNull(result.getWatermarkFilePath());
        assertTrue(result.getSmallFilePath().endsWith("_1.png"));
        assertTrue(new File(result.getAbsolutePath()).isFile());
    }

    @Test
    void uploadBase64AcceptsDataUriAndBareText() throws IOException {
        String text = Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8));

        // Text without a data URI carries no type, so the suffix falls back to bin.
        UploadResult bare = UploadUtils.uploadBase64(text, options());
        assertEquals("bin", bare.getFileSuffix());
        assertEquals("hello", new String(Files.readAllBytes(new File(bare.getAbsolutePath()).toPath()), StandardCharsets.UTF_8));

        // The data URI's MIME subtype gives the suffix.
        UploadResult image = UploadUtils.uploadBase64("data:image/png;base64," + Base64.getEncoder().encodeToString(png(30, 30)), options());
        assertEquals("png", image.getFileSuffix());
    }

    @Test
    void uploadBase64ImageChecksTheImage() throws IOException {
        // The MIME encoder breaks lines every 76 characters, so this also checks that line breaks
        // are tolerated; image/jpeg gives the suffix jpg.
        String dataUri = "data:image/jpeg;base64," + Base64.getMimeEncoder().encodeToString(image(300, 200, "jpg"));
        UploadOptions options = options().setImageOptions(new ImageOptions().setScale(0.5));

        UploadResult result = UploadUtils.uploadBase64Image(dataUri, options);

        assertEquals("jpg", result.getFileSuffix());
        assertEquals(300, read(result.getAbsolutePath()).getWidth());
        assertEquals(150, read(result.getSmallAbsolutePath()).getWidth());
        // Bare Base64 has no type, so it is named ".bin" and is no image.
        String bare = Base64.getEncoder().encodeToString(png(30, 30));
        assertThrows(FileFormatException.class, () -> UploadUtils.uploadBase64Image(bare, options()));
    }

    @Test
    void secondCopyUploadsAsWell() throws IOException {
        // UploadUtils2 is checked only for storing something on each path, not for exact names or
        // sizes.
        UploadResult file = UploadUtils2.uploadFile(multipart("a.txt", new byte[] { 1 }), options());
        assertTrue(new File(file.getAbsolutePath()).isFile());
        UploadResult image = UploadUtils2.uploadImage(multipart("b.png", png(30, 30)), options());
        assertTrue(new File(image.getAbsolutePath()).isFile());
        String dataUri = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(40, 40));
        assertEquals("png", UploadUtils2.uploadBase64Image(dataUri, options()).getFileSuffix());
        // Bare Base64 without a data URI is saved with the bin suffix here too.
        assertEquals("bin", UploadUtils2.uploadBase64("AQI=", options()).getFileSuffix());
    }

    @Test
    void sameBytesUnderTwoNamesGiveOneStoredFile() throws IOException {
        // Identical bytes map to the same hash name, so both uploads share one disk path while
        // each result keeps its own original name.
        UploadResult first = UploadUtils.uploadFile(multipart("a.txt", new byte[] { 7, 8 }), options());
        UploadResult second = UploadUtils.uploadFile(multipart("b.txt", new byte[] { 7, 8 }), options());

        assertEquals(first.getAbsolutePath(), second.getAbsolutePath());
        assertEquals("b.txt", second.getOldFileName());
        assertEquals(1, stored().length);
    }

    @Test
    void sizeAndExtensionAreCheckedBeforeStoring() {
        UploadOptions limited = options().setMaxSizeKb(1);
        // A limit of 1 KB means 1024 bytes: 1025 fails and 1024 passes.
        assertThrows(FileSizeException.class, () -> UploadUtils.uploadFile(multipart("a.txt", new byte[1025]), limited));
        assertDoesNotThrow(() -> UploadUtils.uploadFile(multipart("a.txt", new byte[1024]), limited));

        // txt is not in this list, so the upload is refused before anything is written.
        UploadOptions typed = options().setAllowedExtensions(new String[] { " PNG ", "jpg" });
        assertThrows(FileFormatException.class, () -> UploadUtils.uploadFile(multipart("a.txt", new byte[1]), typed));
        // uploadImage refuses a non-image extension even when no extension list is set.
        assertThrows(FileFormatException.class, () -> UploadUtils.uploadImage(multipart("a.txt", new byte[1]), options()));
        // Only the 1024-byte file from above was stored; the refused uploads left nothing on disk.
        assertEquals(1, stored().length);
    }

    @Test
    void pngWithoutImageBytesIsRejectedAndRemoved() throws IOException {
        byte[] bytes = "not an image".getBytes(StandardCharsets.UTF_8);
        // The extension passes but the bytes are no image, so the stored file is deleted again and
        // the directory stays empty.
        assertThrows(FileFormatException.class, () -> UploadUtils.uploadImage(multipart("fake.png", bytes), options()));
        assertEquals(0, stored().length);

        // A file stored earlier with the same bytes is not removed.
        UploadResult earlier = UploadUtils.uploadFile(multipart("fake.png", bytes), options());
        // This rejected upload targets the same hash name as the earlier file.
        assertThrows(FileFormatException.class, () -> UploadUtils.uploadImage(multipart("fake.png", bytes), options()));
        assertTrue(new File(earlier.getAbsolutePath()).isFile());
    }

    @Test
    void dateFolderPrefixesAndUrl() throws IOException {
        // Backslashes and the trailing slashes in these prefixes are normalised, giving
        // /file/<date>/name and no doubled slash in the URL.
        UploadOptions options = options().setGenerateByDate(true).setLogicalPathPrefix("\\file\\")
                .setServerUrlPrefix("http://localhost:8080/");

        UploadResult result = UploadUtils.uploadFile(multipart("a.txt", new byte[] { 1 }), options);

        String date = PathUtils.currentDateDirectory();
        assertEquals("/file/" + date + "/" + result.getNewFileName(), result.getFilePath());
        assertEquals("http://localhost:8080" + result.getFilePath(), result.getAccessUrl());
        // On disk the date folder sits directly under the upload directory, not under the logical
        // prefix.
        assertEquals(dir.resolve(date).resolve(result.getNewFileName()).toString(), result.getAbsolutePath());
    }
}
