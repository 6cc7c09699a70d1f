/*
 * Offers static entry points that wrap a Spring MultipartFile or a Base64 string in an upload
 * source and pass it to one shared facade. The facade is built with local storage, the default
 * validator and the JDK image processor. The image methods call the facade's image upload, and the
 * others call its plain file upload.
 */
package cn.dordatec.fileupload.util;

import cn.dordatec.fileupload.adapter.base64.Base64UploadSource;
import cn.dordatec.fileupload.adapter.spring.SpringMultipartUploadSource;
import cn.dordatec.fileupload.core.FileUploadFacade;
import cn.dordatec.fileupload.core.UploadOptions;
import cn.dordatec.fileupload.core.UploadResult;
import cn.dordatec.fileupload.core.UploadValidator;
import cn.dordatec.fileupload.image.JdkImageProcessor;
import cn.dordatec.fileupload.storage.LocalStorageEngine;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * 静态工具门面，使用本地存储的默认 {@code FileUploadFacade}。
 */
public class UploadUtils {

    /**
     * Created once when the class loads and shared by every call, so all calls use the same
     * storage, validator and image processor.
     */
    private static final FileUploadFacade DEFAULT_FACADE = new FileUploadFacade(
            new LocalStorageEngine(), new UploadValidator(), new JdkImageProcessor());

    private UploadUtils() {
    }

    public static UploadResult uploadFile(MultipartFile file, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadFile(new SpringMultipartUploadSource(file), options);
    }

    public static UploadResult uploadImage(MultipartFile file, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadImage(new SpringMultipartUploadSource(file), options);
    }

    /**
     * Base64 input goes through the same facade methods as multipart files, so the paired methods
     * differ only in the source adapter they build.
     */
    public static UploadResult uploadBase64(String base64, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadFile(new Base64UploadSource(base64), options);
    }

    public static UploadResult uploadBase64Image(String base64, UploadOptions options) throws IOException {
        return DEFAULT_FACADE.uploadImage(new Base64UploadSource(base64), options);
    }
}
