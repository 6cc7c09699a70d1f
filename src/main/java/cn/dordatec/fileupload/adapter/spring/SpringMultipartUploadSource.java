/*
 * Adapts a Spring MultipartFile to the library's UploadSource so upload and storage code can read
 * the name, size, content type and bytes without Spring types. Every method forwards straight to
 * the wrapped file, with no checks or caching.
 */
package cn.dordatec.fileupload.adapter.spring;

import cn.dordatec.fileupload.core.UploadSource;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 *
 *	Spring MultipartFile上传源实现
 *
 * <p>
 */
public class SpringMultipartUploadSource implements UploadSource {

	/**
	 * Spring上传文件
	 */
	private final MultipartFile multipartFile;

	public SpringMultipartUploadSource(MultipartFile multipartFile) {
		this.multipartFile = multipartFile;
	}

	@Override
	public String getOriginalFilename() {
		return multipartFile.getOriginalFilename();
	}

	@Override
	public long getSize() {
		return multipartFile.getSize();
	}

	@Override
	public InputStream openStream() throws IOException {
		// The caller must close the returned stream, as LocalStorageEngine.save does.
		return multipartFile.getInputStream();
	}

	@Override
	public String getContentType() {
		return multipartFile.getContentType();
	}
}
