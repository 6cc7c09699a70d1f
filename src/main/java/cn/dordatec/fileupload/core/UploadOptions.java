/*
 * Mutable settings for one upload call, built by chaining setters that each return the same
 * instance. The facade reads the directory, date flag, logical prefix and URL prefix to place and
 * address the file. The validator reads the directory, size limit and extensions. Image options
 * reach the image processor only for image uploads. Defaults are null, false and zero, which the
 * validator treats as a missing directory, no size limit and no extension limit.
 */
package cn.dordatec.fileupload.core;

import cn.dordatec.fileupload.image.ImageOptions;

/**
 * <p>
 *
 * 上传配置
 *
 * <p>
 */
public class UploadOptions {

	/**
	 * 上传根目录
	 */
	private String uploadDir;
	
	/**
	 * 是否按照日期分级
	 */
	private boolean generateByDate;
	
	/**
	 * 最大文件大小（KB，<=0表示不限制）
	 */
	private long maxSizeKb;
	
	/**
	 * 允许后缀（为空不限制）
	 */
	private String[] allowedExtensions;
	
	/**
	 * 访问前缀（如 http://127.0.0.1:8080）
	 */
	private String serverUrlPrefix;
	
	/**
	 * 逻辑路径前缀（如 /file）
	 */
	private String logicalPathPrefix;
	
	/**
	 * 图片处理参数
	 */
	private ImageOptions imageOptions;
	
	public String getUploadDir() {
		return uploadDir;
	}

	public UploadOptions setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
		return this;
	}

	public boolean isGenerateByDate() {
		return generateByDate;
	}

	public UploadOptions setGenerateByDate(boolean generateByDate) {
		this.generateByDate = generateByDate;
		return this;
	}

	public long getMaxSizeKb() {
		return maxSizeKb;
	}

	public UploadOptions setMaxSizeKb(long maxSizeKb) {
		this.maxSizeKb = maxSizeKb;
		return this;
	}

	/**
	 * The array is returned and stored as given, so later changes a caller makes to it affect
	 * validation.
	 */
	public String[] getAllowedExtensions() {
		return allowedExtensions;
	}

	public UploadOptions setAllowedExtensions(String[] allowedExtensions) {
		this.allowedExtensions = allowedExtensions;
		return this;
	}

	public String getServerUrlPrefix() {
		return serverUrlPrefix;
	}

	public UploadOptions setServerUrlPrefix(String serverUrlPrefix) {
		this.serverUrlPrefix = serverUrlPrefix;
		return this;
	}

	public String getLogicalPathPrefix() {
		return logicalPathPrefix;
	}

	public UploadOptions setLogicalPathPrefix(String logicalPathPrefix) {
		this.logicalPathPrefix = logicalPathPrefix;
		return this;
	}

	public ImageOptions getImageOptions() {
		return imageOptions;
	}

	public UploadOptions setImageOptions(ImageOptions imageOptions) {
		this.imageOptions = imageOptions;
		return this;
	}
}
