// Stand-in of the platform's application cache: one in-memory cache per app name.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String app) {
        // Values stay in this process's memory, so they are not shared between servers as in the
        // platform's cache.
        return CACHES.computeIfAbsent(app, name -> new IAppCache() {
            private final Map<String, Object> values = new ConcurrentHashMap<>();

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }
        });
    }
}
