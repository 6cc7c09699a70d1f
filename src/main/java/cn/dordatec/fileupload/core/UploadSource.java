package cn.dordatec.fileupload.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 *
 * 上传源抽象（统一文件上传、Base64等输入）
 *
 * <p>
 */
public interface UploadSource {

	/**
	 * 获取原始文件名
	 * @return 原始文件名
	 */
	String getOriginalFilename();
	
	/**
	 * 获取源文件大小（字节）
	 * @return 源文件大小（字节）
	 */
	long getSize();
	
	/**
	 * 打开输入流
	 * @return 输入流
	 * @throws IOException
	 */
	InputStream openStream() throws IOException;
	
	/**
	 * 内容类型（可为空）
	 */
	default String getContentType() {
        // Null means no type is known. Base64UploadSource always returns a value.
        return null;
    }
}
