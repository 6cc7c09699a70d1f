/*
 * Unchecked base of all upload errors; the subclasses separate size and format failures from other
 * ones.
 */
package cn.dordatec.fileupload.exception;

/**
 * <p>
 *
 * 上传异常
 *
 * <p>
 */
public class UploadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
