/*
 * Decodes a Base64 string, optionally wrapped as a data URI, into an in-memory byte array once at
 * construction and serves it as an UploadSource. The constructor reads the data URI header to pick
 * the content type and a fallback extension. When no usable file name is given, it builds a random
 * one from that extension. Size and streams come straight from the decoded bytes, so each
 * openStream call returns a fresh stream over the same array.
 */
package cn.dordatec.fileupload.adapter.base64;

import cn.dordatec.fileupload.core.UploadSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.UUID;

/**
 * <p>
 *
 *	Base64上传源实现
 *
 * <p>
 */
public class Base64UploadSource implements UploadSource {

	/**
	 * 二进制数据
	 */
	private final byte[] data;
	
	/**
	 * 原始文件名
	 */
	private final String originalFilename;
	
	/**
	 * 内容类型
	 */
	private final String contentType;

	/**
	 * Passes a null file name, so the name is always generated from a random UUID plus the
	 * detected extension.
	 */
	public Base64UploadSource(String base64DataUri) {
        this(base64DataUri, null);
    }
	
	public Base64UploadSource(String base64DataUri, String fileName) {
        if (base64DataUri == null || base64DataUri.trim().isEmpty()) {
            throw new IllegalArgumentException("base64 data can not be empty");
        }
        
        // Trimming first keeps leading whitespace from hiding the "data:" prefix. Without a data
        // URI header the defaults stay, so plain Base64 yields an octet-stream type and a ".bin"
        // name.
        String text = base64DataUri.trim();
        String ct = "application/octet-stream";
        String ext = "bin";
        String payload = text;
        
        // data:image/jpeg;base64,xxxx
        int commaIndex = text.indexOf(',');
        // commaIndex > 0 requires text before the comma. For example,
        // "data:image/png;base64,iVBO..." gives meta "image/png;base64", content type "image/png"
        // and extension "png". A header with no semicolon, such as "data:image/gif,", takes the
        // whole trimmed meta as the type.
        if (text.startsWith("data:") && commaIndex > 0) {
            String meta = text.substring(5, commaIndex);
            payload = text.substring(commaIndex + 1);
            int semicolonIndex = meta.indexOf(';');
            if (semicolonIndex > 0) {
                ct = meta.substring(0, semicolonIndex).trim();
            } else if (!meta.trim().isEmpty()) {
                ct = meta.trim();
            }
            ext = detectExtensionByContentType(ct);
        }
        
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped payloads decode. Bad padding still throws IllegalArgumentException.
        this.data = Base64.getMimeDecoder().decode(payload);
        this.contentType = ct;
        // A caller-supplied name is kept untrimmed. Otherwise the name is 32 hex characters from a
        // dashless UUID plus the extension.
        this.originalFilename = (fileName != null && !fileName.trim().isEmpty())
                ? fileName
                : UUID.randomUUID().toString().replace("-", "") + "." + ext;
    }
	
	@Override
	public String getOriginalFilename() {
		return originalFilename;
	}

	@Override
	public long getSize() {
		return data.length;
	}

	@Override
	public InputStream openStream() throws IOException {
		return new ByteArrayInputStream(data);
	}
	
	@Override
	public String getContentType() {
		return contentType;
	}
	
	private String detectExtensionByContentType(String contentType) {
        if (contentType == null) {
            return "bin";
        }
        // Matching is exact apart from case, so unlisted types such as "image/webp" fall back to
        // "bin".
        String ct = contentType.toLowerCase();
        if ("image/jpeg".equals(ct)) {
            return "jpg";
        }
        if ("image/png".equals(ct)) {
            return "png";
        }
        if ("image/gif".equals(ct)) {
            return "gif";
        }
        if ("image/bmp".equals(ct)) {
            return "bmp";
        }
        return "bin";
    }
}
