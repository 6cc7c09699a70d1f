/*
 * Saves an upload source as a file on local disk.
 */
package cn.dordatec.fileupload.storage;

import cn.dordatec.fileupload.core.StoredFile;
import cn.dordatec.fileupload.core.UploadSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 本地磁盘存储引擎。
 */
public class LocalStorageEngine implements StorageEngine {

    @Override
    public StoredFile save(UploadSource source, File targetDir, String fileName) throws IOException {
        // The target directory must already exist, because Files.copy does not create parent
        // folders.
        File target = new File(targetDir, fileName);
        try (InputStream in = source.openStream()) {
            // A file of the same name is replaced; the input stream is closed even if the copy
            // fails.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new StoredFile(target);
    }
}
