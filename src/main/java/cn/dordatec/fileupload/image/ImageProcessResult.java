/*
 * Carries the files an image processor produced for one upload. The facade reads only the
 * watermark and small files, adding their paths and URLs to the upload result when non-null. The
 * original file and deletion flag are carried alongside but not read there.
 */
package cn.dordatec.fileupload.image;

import java.io.File;

/**
 * <p>
 *
 * 图片处理结果
 *
 * <p>
 */
public class ImageProcessResult {

	private File originalFile;
	private File watermarkFile;
	private File smallFile;
	private boolean originalDeleted;
	
	public File getOriginalFile() {
		return originalFile;
	}
	public void setOriginalFile(File originalFile) {
		this.originalFile = originalFile;
	}
	public File getWatermarkFile() {
		return watermarkFile;
	}
	public void setWatermarkFile(File watermarkFile) {
		this.watermarkFile = watermarkFile;
	}
	public File getSmallFile() {
		return smallFile;
	}
	public void setSmallFile(File smallFile) {
		this.smallFile = smallFile;
	}
	public boolean isOriginalDeleted() {
		return originalDeleted;
	}
	public void setOriginalDeleted(boolean originalDeleted) {
		this.originalDeleted = originalDeleted;
	}
}
