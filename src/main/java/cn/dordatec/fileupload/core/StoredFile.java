/*
 * Wraps the file a storage engine wrote, as returned by LocalStorageEngine.save.
 */
package cn.dordatec.fileupload.core;

import java.io.File;

/**
 * <p>
 *
 * 存储后的文件元数据
 *
 * <p>
 */
public class StoredFile {

	/**
	 * 已保存的文件
	 */
	private final File file;

	public StoredFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
