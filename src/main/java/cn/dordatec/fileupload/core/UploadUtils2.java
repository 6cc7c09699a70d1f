/*
 * Wraps a Spring multipart file or a Base64 string in an upload source and passes it, with the
 * caller's options, to one shared facade that uses local storage, a validator and the JDK image
 * processor; file methods call the facade's uploadFile, image methods its uploadImage.
 */
package cn.dordatec.fileupload.core;

import cn.dordatec.fileupload.adapter.base64.Base64UploadSource;
import cn.dordatec.fileupload.adapter.spring.SpringMultipartUploadSource;
import cn.dordatec.fileupload.image.JdkImageProcessor;
import cn.dordatec.fileupload.storage.LocalStorageEngine;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public final class UploadUtils2 {
    /**
     * Built once when the class loads and shared by all four methods, so every call uses the same
     * storage engine, validator and image processor.
     */
    private static final FileUploadFacade DEFAULT_FACADE = new FileUploadFacade(
            new LocalStorageEngine(), new UploadValidator(), new JdkImageProcessor());

    private UploadUtils2() {
    }

    public static UploadResult uploadFile(MultipartFile multipartFile, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadFile(new SpringMultipartUploadSource(multipartFile), options);
    }

    public static UploadResult uploadImage(MultipartFile multipartFile, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadImage(new SpringMultipartUploadSource(multipartFile), options);
    }

    /**
     * Decoded content takes the plain file path; use uploadBase64Image for image handling.
     */
    public static UploadResult uploadBase64(String base64, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadFile(new Base64UploadSource(base64), options);
    }

    public static UploadResult uploadBase64Image(String base64, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadImage(new Base64UploadSource(base64), options);
    }
}
