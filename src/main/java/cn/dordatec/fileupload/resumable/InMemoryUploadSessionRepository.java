/*
 * Keeps upload sessions in a concurrent map keyed by upload id, so they live only as long as this
 * object. Saving again under the same id replaces the earlier session.
 */
package cn.dordatec.fileupload.resumable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 基于内存的上传会话存储器
 */
public class InMemoryUploadSessionRepository implements UploadSessionRepository {

    private final ConcurrentMap<String, UploadSession> store = new ConcurrentHashMap<>();

    @Override
    public UploadSession save(UploadSession session) {
        store.put(session.getUploadId(), session);
        return session;
    }

    @Override
    public UploadSession find(String uploadId) {
        // Returns null for an unknown id.
        return store.get(uploadId);
    }

    @Override
    public void delete(String uploadId) {
        store.remove(uploadId);
    }

}
