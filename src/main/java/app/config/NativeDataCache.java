/*
 * A process-wide singleton holding two maps of IDPNativeData keyed by group id. ConcurrentHashMap
 * lets callers on different threads add and remove entries. Caching an item whose group id is
 * already present replaces the earlier entry, and null data is ignored by every method.
 */
package app.config;

import com.bytedance.sdk.dp.IDPNativeData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeDataCache {

    private Map<Long, IDPNativeData> primaryData = new ConcurrentHashMap<>();

    private Map<Long, IDPNativeData> secondaryData = new ConcurrentHashMap<>();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * cache.
     */
    private volatile static NativeDataCache instance;

    private NativeDataCache() {

    }

    public static NativeDataCache getInstance() {
        if (instance == null) {
            synchronized (NativeDataCache.class) {
                if (instance == null) {
                    instance = new NativeDataCache();
                }
            }
        }
        return instance;
    }

    public void cache(IDPNativeData data) {
        if (data == null) {
            return;
        }

        primaryData.put(data.getGroupId(), data);
    }

    public void evict(IDPNativeData data) {
        if (data == null) {
            return;
        }

        // Removes whatever entry has this group id, even if it is a different object from data.
        primaryData.remove(data.getGroupId());
    }

    public void cacheSecondary(IDPNativeData data) {
        if (data == null) {
            return;
        }

        secondaryData.put(data.getGroupId(), data);
    }

    public void evictSecondary(IDPNativeData data) {
        if (data == null) {
            return;
        }

        secondaryData.remove(data.getGroupId());
    }

}
