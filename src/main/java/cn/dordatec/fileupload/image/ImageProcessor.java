/*
 * Processes a stored image with the given options and reports the files it produced.
 */
package cn.dordatec.fileupload.image;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 *
 * 图片处理器抽象
 *
 * <p>
 */
public interface ImageProcessor {

	ImageProcessResult process(File originalFile, ImageOptions options) throws IOException;
}
