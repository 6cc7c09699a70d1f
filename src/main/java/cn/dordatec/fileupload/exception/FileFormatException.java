/*
 * Signals a rejected file type: a disallowed extension, or bytes that are no image.
 */
package cn.dordatec.fileupload.exception;

/**
 * <p>
 *
 * 文件格式异常
 *
 * <p>
 */
public class FileFormatException extends UploadException {

	private static final long serialVersionUID = 1L;

	public FileFormatException(String message) {
		super(message);
	}
}
