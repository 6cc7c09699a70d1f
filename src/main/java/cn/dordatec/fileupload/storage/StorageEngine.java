package cn.dordatec.fileupload.storage;

import cn.dordatec.fileupload.core.StoredFile;
import cn.dordatec.fileupload.core.UploadSource;

import java.io.File;
import java.io.IOException;

/**
 * 统一存储引擎。上传层只负责产生输入和 {@link StoredFile} 元数据，持久化细节由实现类决定。
 */
public interface StorageEngine {

    /**
     * 将上游提供的输入保存到存储系统。
     *
     * @param source 上传输入
     * @param targetDir 目标目录
     * @param fileName 最终文件名
     * @return 上传后的文件元数据
     * @throws IOException 读取或写入失败时抛出
     */
    StoredFile save(UploadSource source, File targetDir, String fileName) throws IOException;
}
