/*
 * Nine anchor points in a three-by-three grid for placing a watermark on an image.
 */
package cn.dordatec.fileupload.image;

/**
 * <p>
 *
 * 图片位置枚举
 *
 * <p>
 */
public enum ImagePosition {

	TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
