package pool;

/** One slot of the cache array; nothing here reads into it. */
public final class CacheEntry {
}
