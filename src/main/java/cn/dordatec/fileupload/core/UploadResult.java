/*
 * Carries what an upload call reports back: the original and generated names, the suffix, and the
 * size as whole kilobytes and as text. It also holds three path forms, logical path, disk path and
 * access URL, for the main file and again for the watermarked and compressed copies. It is a plain
 * mutable bean that the upload utilities fill and callers read; unset paths stay null.
 */
package cn.dordatec.fileupload.core;

/**
 * <p>
 *
 * 上传结果
 *
 * <p>
 */
public class UploadResult {

	/**
	 * 原始文件名
	 */
	private String oldFileName;

	/**
	 * 新文件名
	 */
	private String newFileName;

	/**
	 * 文件后缀
	 */
	private String fileSuffix;

	/**
	 * 文件大小（KB，向上取整）
	 */
	private long fileSizeKb;

	/**
	 * 文件大小描述
	 */
	private String fileSizeStr;

	/**
	 * 逻辑路径
	 */
	private String filePath;

	/**
	 * 磁盘绝对路径
	 */
	private String absolutePath;

	/**
	 * 访问地址
	 */
	private String accessUrl;

	/**
	 * 水印图逻辑路径
	 */
	private String watermarkFilePath;

	/**
	 * 水印图磁盘绝对路径
	 */
	private String watermarkAbsolutePath;

	/**
	 * 水印图访问地址
	 */
	private String watermarkAccessUrl;

	/**
	 * 压缩图逻辑路径
	 */
	private String smallFilePath;

	/**
	 * 压缩图磁盘绝对路径
	 */
	private String smallAbsolutePath;

	/**
	 * 压缩图访问地址
	 */
	private String smallAccessUrl;

	/**
	 * The client's name as given, case included, for example a.TXT.
	 */
	public String getOldFileName() {
		return oldFileName;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	/**
	 * For uploadFile this is the MD5 hex of the content plus the lower-cased suffix, so identical
	 * bytes always get the same name.
	 */
	public String getNewFileName() {
		return newFileName;
	}

	public void setNewFileName(String newFileName) {
		this.newFileName = newFileName;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	/**
	 * Rounded up, so a 5-byte file reports 1 and the text form reads "1 KB".
	 */
	public long getFileSizeKb() {
		return fileSizeKb;
	}

	public void setFileSizeKb(long fileSizeKb) {
		this.fileSizeKb = fileSizeKb;
	}

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}

	/**
	 * With no logical prefix this equals the disk path. With one it is prefix, optional date
	 * folder and new name, joined with forward slashes even when the prefix used backslashes.
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	/**
	 * An empty string rather than null when no server URL prefix is set.
	 */
	public String getAccessUrl() {
		return accessUrl;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	/**
	 * Stays null when no watermark was made, for example when the watermark image is a third of
	 * the picture's width or wider.
	 */
	public String getWatermarkFilePath() {
		return watermarkFilePath;
	}

	public void setWatermarkFilePath(String watermarkFilePath) {
		this.watermarkFilePath = watermarkFilePath;
	}

	public String getWatermarkAbsolutePath() {
		return watermarkAbsolutePath;
	}

	public void setWatermarkAbsolutePath(String watermarkAbsolutePath) {
		this.watermarkAbsolutePath = watermarkAbsolutePath;
	}

	public String getWatermarkAccessUrl() {
		return watermarkAccessUrl;
	}

	public void setWatermarkAccessUrl(String watermarkAccessUrl) {
		this.watermarkAccessUrl = watermarkAccessUrl;
	}

	/**
	 * In the tests the compressed file name ends in _1 or _2 depending on the image options.
	 */
	public String getSmallFilePath() {
		return smallFilePath;
	}

	public void setSmallFilePath(String smallFilePath) {
		this.smallFilePath = smallFilePath;
	}

	public String getSmallAbsolutePath() {
		return smallAbsolutePath;
	}

	public void setSmallAbsolutePath(String smallAbsolutePath) {
		this.smallAbsolutePath = smallAbsolutePath;
	}

	public String getSmallAccessUrl() {
		return smallAccessUrl;
	}

	public void setSmallAccessUrl(String smallAccessUrl) {
		this.smallAccessUrl = smallAccessUrl;
	}
}
