/*
 * Reads an uploaded image file and, as ImageOptions direct, writes up to two derived files beside
 * it: a full-size copy with a watermark, and a smaller copy that may also carry the watermark.
 * process drives the whole path, decoding the source once and loading the watermark image. It then
 * sizes the image through resize, calculateScale, multiStepResize and scaleOnce, marks it through
 * applyWatermark and calculateWatermarkPosition, and saves it through writeImage, with writeJpeg
 * and toRgb for JPEG. Each step returns a new image, so the decoded source is never drawn on. The
 * outcome is reported in an ImageProcessResult, and the original is deleted only when asked and
 * only once at least one derived file exists.
 */
package cn.dordatec.fileupload.image;

import cn.dordatec.fileupload.util.FileTypeUtils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * JDK内置图片处理器
 */
public class JdkImageProcessor implements ImageProcessor {

    /** 原图加水印后文件后缀 */
    private static final String SUFFIX_WATERMARK = "_0";
    /** 小文件文件后缀 */
    private static final String SUFFIX_COMPRESS = "_1";
    /** 小文件加水印后文件后缀 */
    private static final String SUFFIX_COMPRESS_WATERMARK = "_2";

    /**
     * 处理图片
     */
    @Override
    public ImageProcessResult process(File originalFile, ImageOptions options) throws IOException {
        // The result starts out holding only the original file, and each early return hands back
        // this bare result.
        ImageProcessResult result = new ImageProcessResult();
        result.setOriginalFile(originalFile);

        // 如果配置为空，则什么都不做
        if (options == null) {
            return result;
        }

        // ImageIO.read returns null when no installed reader recognises the file, so an
        // undecodable upload produces no derived files.
        BufferedImage source = ImageIO.read(originalFile);
        if (source == null) {
            return result;
        }

        String fileName = originalFile.getName();
        String ext = FileTypeUtils.getExtension(fileName);
        String baseName = FileTypeUtils.getBaseName(fileName);
        // Derived files go into the same directory as the original, named base name plus suffix
        // plus the original extension, e.g. photo.jpg gives photo_0.jpg, then photo_1.jpg or
        // photo_2.jpg.
        File parent = originalFile.getParentFile();

        BufferedImage watermarkImage = null;
        boolean hasWatermark = options.getWatermarkImagePath() != null && !options.getWatermarkImagePath().trim().isEmpty();

        if (hasWatermark) {
            // If the watermark file cannot be decoded, watermarking is switched off for this call
            // instead of failing it.
            watermarkImage = ImageIO.read(new File(options.getWatermarkImagePath()));
            if (watermarkImage == null) {
                hasWatermark = false;
            }
        }

        // 原图添加水印
        if (hasWatermark && options.isWatermarkToOriginal() && canApplyWatermark(source, watermarkImage)) {
            File watermarkFile = new File(parent, baseName + SUFFIX_WATERMARK + "." + ext);
            // The copy keeps the decoded source untouched, so the resize below still starts from
            // the plain image.
            BufferedImage watermarked = applyWatermark(copyImage(source), watermarkImage, options.getWatermarkPosition(), options.getWatermarkOpacity());
            writeImage(watermarked, ext, watermarkFile, options.getOutputQuality());
            result.setWatermarkFile(watermarkFile);
        }

        // 是否需要压缩
        if (shouldCompress(originalFile, options)) {
            BufferedImage target = resize(source, options);
            String targetSuffix = SUFFIX_COMPRESS;

            // 处理小文件加水印
            if (hasWatermark && options.isWatermarkToCompressed() && canApplyWatermark(target, watermarkImage)) {
                target = applyWatermark(target, watermarkImage, options.getWatermarkPosition(), options.getWatermarkOpacity());
                targetSuffix = SUFFIX_COMPRESS_WATERMARK;
            }

            File smallFile = new File(parent, baseName + targetSuffix + "." + ext);
            writeImage(target, ext, smallFile, options.getOutputQuality());
            result.setSmallFile(smallFile);
        }

        // 删除原图
        if (options.isDeleteOriginalImage() && (result.getWatermarkFile() != null || result.getSmallFile() != null)) {
            // The original is deleted only when at least one derived file was written, and the
            // result records whether File.delete actually succeeded.
            result.setOriginalDeleted(originalFile.delete());
        }

        return result;
    }

    /**
     * 判断是否需要压缩
     */
    private boolean shouldCompress(File originalFile, ImageOptions options) {
        Integer criticalSizeKb = options.getCriticalSizeKb();
        if (criticalSizeKb != null && criticalSizeKb > 0) {
            // Rounds bytes up to whole kilobytes: 1025 bytes count as 2 KB and an empty file as 0.
            long sizeKb = (originalFile.length() + 1023L) / 1024L;
            // With a threshold set, the file must exceed it and a resize target must exist;
            // without a threshold, any resize target is enough.
            return sizeKb > criticalSizeKb && hasResizeTarget(options);
        }

        return hasResizeTarget(options);
    }

    private boolean hasResizeTarget(ImageOptions options) {
        // A scale only counts inside (0, 1], so 1.5 or 0 is ignored and then only a positive max
        // width or height can qualify.
        return (options.getScale() != null && options.getScale() > 0 && options.getScale() <= 1.0) || (options.getMaxWidth() != null && options.getMaxWidth() > 0) || (options.getMaxHeight() != null && options.getMaxHeight() > 0);
    }

    /**
     * 压缩图片
     */
    private BufferedImage resize(BufferedImage source, ImageOptions options) {
        double scale = calculateScale(source, options);
        if (scale >= 1.0) {
            // With nothing to shrink, an unchanged copy is returned, and process still writes it
            // as the small file.
            return copyImage(source);
        }

        // Math.max keeps at least one pixel: a 3-pixel side at scale 0.1 rounds to 0 and becomes
        // 1.
        int targetWidth = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int targetHeight = Math.max(1, (int) Math.round(source.getHeight() * scale));

        return multiStepResize(source, targetWidth, targetHeight);
    }

    /**
     * 计算图片压缩比例
     */
    private double calculateScale(BufferedImage source, ImageOptions options) {
        // A valid explicit scale takes priority over max width and max height.
        if (options.getScale() != null && options.getScale() > 0 && options.getScale() <= 1.0) {
            return options.getScale();
        }

        Integer maxWidth = options.getMaxWidth();
        Integer maxHeight = options.getMaxHeight();

        if ((maxWidth == null || maxWidth <= 0) && (maxHeight == null || maxHeight <= 0)) {
            return 1.0;
        }

        // One factor is applied to both sides, so the aspect ratio is kept. Example: 4000x3000
        // with maxWidth 1000 and no maxHeight gives 0.25 and 1.0, so 0.25, which yields 1000x750.
        // The final minimum with 1.0 stops enlargement.
        double widthRatio = maxWidth == null || maxWidth <= 0 ? 1.0 : (double) maxWidth / source.getWidth();
        double heightRatio = maxHeight == null || maxHeight <= 0 ? 1.0 : (double) maxHeight / source.getHeight();

        // 不放大图片
        return Math.min(Math.min(widthRatio, heightRatio), 1.0);
    }

    /**
     * 多步压缩图片
     */
    private BufferedImage multiStepResize(BufferedImage source, int targetWidth, int targetHeight) {
        int currentWidth = source.getWidth();
        int currentHeight = source.getHeight();
        BufferedImage current = source;

        // Halves while both sides stay at or above the target, a well-known way to keep detail
        // that one large bicubic reduction would lose. For 4000x3000 to 800x600, this passes
        // 2000x1500 and 1000x750, then stops because 500 < 800.
        while (currentWidth / 2 >= targetWidth && currentHeight / 2 >= targetHeight) {
            currentWidth /= 2;
            currentHeight /= 2;
            current = scaleOnce(current, currentWidth, currentHeight);
        }

        if (currentWidth != targetWidth || currentHeight != targetHeight) {
            // A final direct pass covers the remainder, such as 1000x750 to 800x600. It is skipped
            // when halving lands exactly on the target.
            current = scaleOnce(current, targetWidth, targetHeight);
        }

        return current;
    }

    /**
     * 使用Graphics2D和高质量插值一次性缩放图片
     */
    private BufferedImage scaleOnce(BufferedImage source, int targetWidth, int targetHeight) {
        // Non-opaque sources such as transparent PNGs keep an alpha channel; opaque ones become
        // plain RGB.
        int imageType = source.getTransparency() == BufferedImage.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage target = new BufferedImage(targetWidth, targetHeight, imageType);
        Graphics2D g = target.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(source, 0, 0, targetWidth, targetHeight, null);
        } finally {
            g.dispose();
        }
        return target;
    }

    /**
     * 添加水印
     */
    private BufferedImage applyWatermark(BufferedImage target, BufferedImage watermark, ImagePosition position, float opacity) {
        // Draws on a copy, so the image passed in is left unchanged.
        BufferedImage result = copyImage(target);
        Graphics2D g = result.createGraphics();
        try {
            // 设置水印透明度
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, normalizeOpacity(opacity)));
            int[] xy = calculateWatermarkPosition(result, watermark, position);
            g.drawImage(watermark, xy[0], xy[1], null);
        } finally {
            g.dispose();
        }
        return result;
    }

    private float normalizeOpacity(float opacity) {
        if (opacity < 0F) {
            return 0F;
        }
        if (opacity > 1F) {
            return 1F;
        }
        return opacity;
    }

    /**
     * 计算水印位置
     */
    private int[] calculateWatermarkPosition(BufferedImage target, BufferedImage watermark, ImagePosition position) {
        // A null position falls back to bottom right.
        ImagePosition actualPosition = position == null ? ImagePosition.BOTTOM_RIGHT : position;
        // The 10-pixel margin applies only to edge-aligned axes; centred axes are split evenly.
        int margin = 10;
        int x;
        int y;

        switch (actualPosition) {
            case TOP_LEFT:
                x = margin;
                y = margin;
                break;
            case TOP_CENTER:
                x = (target.getWidth() - watermark.getWidth()) / 2;
                y = margin;
                break;
            case TOP_RIGHT:
                x = target.getWidth() - watermark.getWidth() - margin;
                y = margin;
                break;
            case CENTER_LEFT:
                x = margin;
                y = (target.getHeight() - watermark.getHeight()) / 2;
                break;
            case CENTER:
                x = (target.getWidth() - watermark.getWidth()) / 2;
                y = (target.getHeight() - watermark.getHeight()) / 2;
                break;
            case CENTER_RIGHT:
                x = target.getWidth() - watermark.getWidth() - margin;
                y = (target.getHeight() - watermark.getHeight()) / 2;
                break;
            case BOTTOM_LEFT:
                x = margin;
                y = target.getHeight() - watermark.getHeight() - margin;
                break;
            case BOTTOM_CENTER:
                x = (target.getWidth() - watermark.getWidth()) / 2;
                y = target.getHeight() - watermark.getHeight() - margin;
                break;
            case BOTTOM_RIGHT:
            default:
                // Example: an 800x600 image with a 100x50 watermark places it at x = 690, y = 540.
                x = target.getWidth() - watermark.getWidth() - margin;
                y = target.getHeight() - watermark.getHeight() - margin;
                break;
        }

        // Negative coordinates are clamped to 0, which pins a watermark wider or taller than the
        // space to the left or top edge.
        return new int[] { Math.max(0, x), Math.max(0, y) };
    }

    /**
     * 判断是否可以添加水印
     */
    private boolean canApplyWatermark(BufferedImage target, BufferedImage watermark) {
        // Each watermark side must be strictly below a third of the image side, using integer
        // division: a 900x600 image allows at most 299x199.
        return watermark.getWidth() < target.getWidth() / 3 && watermark.getHeight() < target.getHeight() / 3;
    }

    /**
     * 复制图片对象
     */
    private BufferedImage copyImage(BufferedImage source) {
        // Drawing into a new int RGB or ARGB image converts any source type, for example indexed
        // or grayscale, into one that later steps handle uniformly.
        int imageType = source.getTransparency() == BufferedImage.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), imageType);
        Graphics2D g = copy.createGraphics();
        try {
            g.drawImage(source, 0, 0, null);
        } finally {
            g.dispose();
        }
        return copy;
    }

    /**
     * 保存图片
     */
    private void writeImage(BufferedImage image, String ext, File targetFile, Float quality) throws IOException {
        // The output format follows the file extension. Lower-casing with Locale.ROOT keeps
        // letters unchanged under any default locale.
        String lowerExt = ext.toLowerCase(Locale.ROOT);
        if ("jpg".equals(lowerExt) || "jpeg".equals(lowerExt)) {
            // A null quality falls back to 0.85.
            writeJpeg(image, targetFile, quality == null ? 0.85F : quality);
            return;
        }

        // ImageIO.write returns false when no writer handles the format name, and that is raised
        // as an error instead of passing silently.
        if (!ImageIO.write(image, lowerExt, targetFile)) {
            throw new IOException("No writer found for format: " + lowerExt);
        }

    }

    /**
     * 保存JPEG格式图片
     */
    private void writeJpeg(BufferedImage image, File targetFile, float quality) throws IOException {
        // JPEG has no alpha channel, so ARGB images are first converted to plain RGB.
        BufferedImage rgbImage = toRgb(image);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG writer found");
        }

        ImageWriter writer = writers.next();
        try (FileOutputStream fos = new FileOutputStream(targetFile);
             ImageOutputStream ios = ImageIO.createImageOutputStream(fos)) {
            writer.setOutput(ios);
            JPEGImageWriteParam param = new JPEGImageWriteParam(Locale.getDefault());
            // Explicit mode is required before setCompressionQuality; ImageWriteParam rejects the
            // quality call otherwise.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(normalizeQuality(quality));

            // 优化霍夫曼表，并开启渐进式JPEG
            param.setOptimizeHuffmanTables(true);
            param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);

            // No metadata or thumbnails are written, only the pixels with the given parameters.
            writer.write(null, new IIOImage(rgbImage, null, null), param);
            ios.flush();
        } finally {
            // The writer is disposed even when writing fails; the streams are closed by
            // try-with-resources.
            writer.dispose();
        }
    }

    private float normalizeQuality(float quality) {
        // Clamps quality to [0.1, 1], so 0 becomes 0.1 and 1.2 becomes 1.
        if (quality < 0.1F) {
            return 0.1F;
        }
        if (quality > 1F) {
            return 1F;
        }
        return quality;
    }

    /**
     * 将图片对象转为RGB色彩空间
     */
    private BufferedImage toRgb(BufferedImage source) {
        // Opaque images from copyImage or scaleOnce are already TYPE_INT_RGB and pass through
        // without conversion.
        if (source.getType() == BufferedImage.TYPE_INT_RGB) {
            return source;
        }

        BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Converting into a destination without alpha drops transparency while mapping colours to
        // sRGB.
        ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_sRGB), null);
        op.filter(source, rgb);
        return rgb;
    }

}
