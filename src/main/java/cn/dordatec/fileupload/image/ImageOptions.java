/*
 * Settings for the image processor, chained through setters that return this instance. The boxed
 * size limits and scale are null by default, so each resize rule starts unset. Quality 0.85,
 * bottom-right placement, opacity 0.35 and watermarking of both original and compressed output
 * start enabled, and deleting the original starts off. How each value is applied is left to the
 * ImageProcessor implementation, which receives the whole object.
 */
package cn.dordatec.fileupload.image;

/**
 * <p>
 *
 * 图片处理参数
 *
 * <p>
 */
public class ImageOptions {

	/**
	 * 原图临界大小（KB）
	 */
	private Integer criticalSizeKb;
	
	/**
	 * 目标最大宽度
	 */
	private Integer maxWidth;
	
	/**
	 * 目标最大高度
	 */
	private Integer maxHeight;
	
	/**
	 * 缩放比例（0~1）
	 */
	private Double scale;
	
	/**
	 * 输出质量（0~1）
	 */
	private Float outputQuality = 0.85F;
	
	/**
	 * 水印图片路径（可选）
	 */
	private String watermarkImagePath;
	
	/**
	 * 水印位置
	 */
	private ImagePosition watermarkPosition = ImagePosition.BOTTOM_RIGHT;
	
	/**
	 * 水印透明度（0~1）
	 */
	private float watermarkOpacity = 0.35F;
	
	/**
	 * 是否给原图加水印
	 */
	private boolean watermarkToOriginal = true;
	
	/**
	 * 是否给压缩图加水印
	 */
	private boolean watermarkToCompressed = true;
	
	/**
	 * 是否删除原图
	 */
	private boolean deleteOriginalImage;

	/**
	 * Boxed, so null means the threshold is unset, distinct from zero.
	 */
	public Integer getCriticalSizeKb() {
		return criticalSizeKb;
	}

	public ImageOptions setCriticalSizeKb(Integer criticalSizeKb) {
		this.criticalSizeKb = criticalSizeKb;
		return this;
	}

	public Integer getMaxWidth() {
		return maxWidth;
	}

	public ImageOptions setMaxWidth(Integer maxWidth) {
		this.maxWidth = maxWidth;
		return this;
	}

	public Integer getMaxHeight() {
		return maxHeight;
	}

	public ImageOptions setMaxHeight(Integer maxHeight) {
		this.maxHeight = maxHeight;
		return this;
	}

	/**
	 * Null leaves scaling unset. No range check is made on this value, quality or opacity.
	 */
	public Double getScale() {
		return scale;
	}

	public ImageOptions setScale(Double scale) {
		this.scale = scale;
		return this;
	}

	public Float getOutputQuality() {
		return outputQuality;
	}

	/**
	 * Accepts null, which replaces the 0.85 default with no value.
	 */
	public ImageOptions setOutputQuality(Float outputQuality) {
		this.outputQuality = outputQuality;
		return this;
	}

	public String getWatermarkImagePath() {
		return watermarkImagePath;
	}

	public ImageOptions setWatermarkImagePath(String watermarkImagePath) {
		this.watermarkImagePath = watermarkImagePath;
		return this;
	}

	public ImagePosition getWatermarkPosition() {
		return watermarkPosition;
	}

	public ImageOptions setWatermarkPosition(ImagePosition watermarkPosition) {
		this.watermarkPosition = watermarkPosition;
		return this;
	}

	public float getWatermarkOpacity() {
		return watermarkOpacity;
	}

	/**
	 * Stored as given; a primitive, so it can't be unset and keeps 0.35 unless changed.
	 */
	public ImageOptions setWatermarkOpacity(float watermarkOpacity) {
		this.watermarkOpacity = watermarkOpacity;
		return this;
	}

	public boolean isWatermarkToOriginal() {
		return watermarkToOriginal;
	}

	public ImageOptions setWatermarkToOriginal(boolean watermarkToOriginal) {
		this.watermarkToOriginal = watermarkToOriginal;
		return this;
	}

	public boolean isWatermarkToCompressed() {
		return watermarkToCompressed;
	}

	public ImageOptions setWatermarkToCompressed(boolean watermarkToCompressed) {
		this.watermarkToCompressed = watermarkToCompressed;
		return this;
	}

	/**
	 * Off by default, since a primitive boolean starts false.
	 */
	public boolean isDeleteOriginalImage() {
		return deleteOriginalImage;
	}

	public ImageOptions setDeleteOriginalImage(boolean deleteOriginalImage) {
		this.deleteOriginalImage = deleteOriginalImage;
		return this;
	}
}
