/*
 * Stateless checks run before an upload touches disk. validateBasic rejects missing inputs, an
 * empty upload directory or file name, oversized sources and disallowed extensions.
 * validateImageFileName separately limits image uploads by extension. Failures are unchecked
 * exceptions, since neither method declares throws.
 */
package cn.dordatec.fileupload.core;

import cn.dordatec.fileupload.exception.FileFormatException;
import cn.dordatec.fileupload.exception.FileSizeException;
import cn.dordatec.fileupload.exception.UploadException;
import cn.dordatec.fileupload.util.FileTypeUtils;

/**
 * <p>
 *
 *	上传参数与文件校验器
 *
 * <p>
 */
public class UploadValidator {

	public void validateBasic(UploadSource source, UploadOptions options) {
        if (source == null) {
            throw new UploadException("upload source can not be null");
        }
        if (options == null) {
            throw new UploadException("upload options can not be null");
        }
        if (options.getUploadDir() == null || options.getUploadDir().trim().isEmpty()) {
            throw new UploadException("uploadDir can not be empty");
        }
        String fileName = source.getOriginalFilename();
        if (fileName == null || fileName.trim().isEmpty()) {
            throw new UploadException("invalid file name");
        }
        
        // Size is rounded up to whole KB, so a 1025-byte source counts as 2 KB and exceeds a 1 KB
        // limit. A zero or negative reported size counts as 0 and passes.
        long sizeKb = source.getSize() <= 0 ? 0 : (source.getSize() + 1023) / 1024;
        if (options.getMaxSizeKb() > 0 && sizeKb > options.getMaxSizeKb()) {
            throw new FileSizeException("file too large, max: " + options.getMaxSizeKb() + "KB");
        }
        
        // A null or empty array turns the extension check off; only the file name is examined.
        if (options.getAllowedExtensions() != null && options.getAllowedExtensions().length > 0) {
            if (!FileTypeUtils.matches(fileName, options.getAllowedExtensions())) {
                throw new FileFormatException("unsupported file type");
            }
        }
	}
	
	/**
	 * Checks only the name; the facade checks the stored bytes after saving.
	 */
	public void validateImageFileName(String fileName) {
        if (!FileTypeUtils.isImageExtension(fileName)) {
            throw new FileFormatException("unsupported image type for JDK processor");
        }
	}
}
