/*
 * Runs an upload through validation, storage under a temporary name, renaming by content hash and
 * optional image processing, then reports paths, sizes and URLs. Both public entry points share
 * doUpload. The image variant adds an extension check before storing and a content check after it,
 * and hands the final file to the image processor. Files are named by the MD5 of their bytes, so
 * identical content with the same extension in one directory resolves to one physical file that
 * later uploads reuse. The image processor may be null, in which case image uploads are stored and
 * checked but not processed.
 */
package cn.dordatec.fileupload.core;

import cn.dordatec.fileupload.exception.FileFormatException;
import cn.dordatec.fileupload.image.ImageOptions;
import cn.dordatec.fileupload.image.ImageProcessResult;
import cn.dordatec.fileupload.image.ImageProcessor;
import cn.dordatec.fileupload.storage.StorageEngine;
import cn.dordatec.fileupload.util.DigestUtils;
import cn.dordatec.fileupload.util.FileTypeUtils;
import cn.dordatec.fileupload.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * <p>
 *
 * 上传门面
 *
 * <p>
 */
public class FileUploadFacade {

	private final StorageEngine storageEngine;
    private final UploadValidator uploadValidator;
    private final ImageProcessor imageProcessor;
    
    public FileUploadFacade(StorageEngine storageEngine, UploadValidator uploadValidator, ImageProcessor imageProcessor) {
        this.storageEngine = storageEngine;
        this.uploadValidator = uploadValidator;
        this.imageProcessor = imageProcessor;
    }
    
    public UploadResult uploadFile(UploadSource source, UploadOptions options) throws IOException {
        return doUpload(source, options, false);
    }
    
    public UploadResult uploadImage(UploadSource source, UploadOptions options) throws IOException {
        return doUpload(source, options, true);
    }
    
    private UploadResult doUpload(UploadSource source, UploadOptions options, boolean imageMode) throws IOException {
        // Validation runs before anything is written, so a rejected source leaves no file behind.
        uploadValidator.validateBasic(source, options);
        
        String originalFileName = source.getOriginalFilename();
        // The extension comes from the client's file name, not the content, and becomes the suffix
        // of the stored name.
        String ext = FileTypeUtils.getExtension(originalFileName);
        
        if (imageMode) {
            uploadValidator.validateImageFileName(originalFileName);
        }
        
        File physicalDir = PathUtils.resolvePhysicalDirectory(options.getUploadDir(), options.isGenerateByDate());
        String logicalDir = PathUtils.resolveLogicalDirectory(options.getUploadDir(), options.isGenerateByDate(), options.getLogicalPathPrefix());
        
        // Saving under a random ".tmp" name first lets the hash be computed from the stored bytes
        // before the final name is known. It also keeps parallel uploads from writing to one name.
        String tempName = UUID.randomUUID().toString().replace("-", "") + ".tmp";
        StoredFile storedTemp = storageEngine.save(source, physicalDir, tempName);
        
        String md5 = DigestUtils.md5Hex(storedTemp.getFile().toPath());
        // For example, 32 hex MD5 characters followed by "." and the original extension.
        String finalName = md5 + "." + ext;
        File finalFile = new File(physicalDir, finalName);
        
        // An existing file with the same hash and extension is taken to hold the same bytes. The
        // temporary copy is discarded and the earlier file is reported; the result of delete is
        // ignored.
        boolean reused = finalFile.exists();
        if (reused) {
        	storedTemp.getFile().delete();
        } else {
        	// REPLACE_EXISTING covers a file with the same name appearing between the exists check
        	// and the move.
        	Files.move(storedTemp.getFile().toPath(), finalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        
        // This reads the real bytes, so a non-image that only has an image extension is rejected
        // here, after storing. A reused file belongs to an earlier upload and is kept.
        if (imageMode && !FileTypeUtils.isImage(finalFile)) {
        	if (!reused) {
        		finalFile.delete();
        	}
            throw new FileFormatException("invalid image content");
        }
        
        // Sizes and paths are read from the final file, which for a reused upload is the earlier
        // copy.
        UploadResult result = buildBaseResult(originalFileName, ext, logicalDir, finalFile, options);
        
        ImageOptions imageOptions = options.getImageOptions();
        // Processing needs all three: image mode, image options and a processor. Otherwise the
        // result carries only the base fields.
        if (imageMode && imageOptions != null && imageProcessor != null) {
            ImageProcessResult imageResult = imageProcessor.process(finalFile, imageOptions);
            fillImageResult(result, logicalDir, options, imageResult);
        }
        
        return result;
    }
    
    private UploadResult buildBaseResult(String oldFileName, String ext, String logicalDir, File finalFile, UploadOptions options) {
        UploadResult result = new UploadResult();
        
        String logicalFilePath = PathUtils.concat(logicalDir, finalFile.getName());
        
        result.setOldFileName(oldFileName);
        result.setNewFileName(finalFile.getName());
        result.setFileSuffix(ext);
        // Rounds up to whole KB, so 1 byte reports 1 and 1025 bytes report 2.
        result.setFileSizeKb((finalFile.length() + 1023) / 1024);
        result.setFileSizeStr(formatSize(finalFile.length()));
        result.setFilePath(logicalFilePath);
        result.setAbsolutePath(finalFile.getAbsolutePath());
        // The access URL is built from the same logical path stored as filePath.
        result.setAccessUrl(PathUtils.buildAccessUrl(options.getServerUrlPrefix(), logicalFilePath));
        
        return result;
    }
    
    /**
     * Only derived files the processor reports are added; a null watermark or small file leaves
     * those result fields unset.
     */
    private void fillImageResult(UploadResult result, String logicalDir, UploadOptions options, ImageProcessResult imageResult) {
        if (imageResult.getWatermarkFile() != null) {
            String path = PathUtils.concat(logicalDir, imageResult.getWatermarkFile().getName());
            result.setWatermarkFilePath(path);
            result.setWatermarkAbsolutePath(imageResult.getWatermarkFile().getAbsolutePath());
            result.setWatermarkAccessUrl(PathUtils.buildAccessUrl(options.getServerUrlPrefix(), path));
        }
        
        if (imageResult.getSmallFile() != null) {
            String path = PathUtils.concat(logicalDir, imageResult.getSmallFile().getName());
            result.setSmallFilePath(path);
            result.setSmallAbsolutePath(imageResult.getSmallFile().getAbsolutePath());
            result.setSmallAccessUrl(PathUtils.buildAccessUrl(options.getServerUrlPrefix(), path));
        }
    }
    
    /**
     * Rounds up to KB first, then truncates each larger unit. For example, 1,572,864 bytes is 1536
     * KB, which gives "1 MB". 0 bytes gives "0 KB".
     */
    private String formatSize(long bytes) {
        long kb = (bytes + 1023) / 1024;
        if (kb < 1024) {
            return kb + " KB";
        }
        long mb = kb / 1024;
        if (mb < 1024) {
            return mb + " MB";
        }
        long gb = mb / 1024;
        return gb + " GB";
    }
}
