/*
 * Signals a file over the size limit, for example 1025 bytes against 1 KB.
 */
package cn.dordatec.fileupload.exception;

/**
 * <p>
 *
 * 文件大小异常
 *
 * <p>
 */
public class FileSizeException extends UploadException {

	private static final long serialVersionUID = 1L;

	public FileSizeException(String message) {
		super(message);
	}
}
