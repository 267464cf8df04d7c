// Stand-in of the platform's application cache (see AppCache).
package kd.bos.entity.cache;

public interface IAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
