package cn.dordatec.fileupload.resumable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 分片临时文件存储接口
 */
public interface ChunkStore {

    /**
     * 写入分片数据
     *
     * @param uploadId uploadId
     * @param offset 分片相对文件的开始字节偏移量(文件续传支持)
     * @param inputStream 分片输入流
     * @param chunkLength 当前分片字节长度
     */
    void append(String uploadId, long offset, InputStream inputStream, long chunkLength) throws IOException;

    /**
     * 获取已上传的字节数
     *
     * @param uploadId uploadId
     */
    long getUploadedBytes(String uploadId) throws IOException;

    /**
     * 将临时文件移动到正式目录
     *
     * @param uploadId uploadId
     * @param targetAbsolutePath 正式文件绝对路径
     */
    void finalizeTo(String uploadId, String targetAbsolutePath) throws IOException;

    /**
     * 删除临时文件
     *
     * @param uploadId uploadId
     */
    void deleteTemp(String uploadId) throws IOException;

}
