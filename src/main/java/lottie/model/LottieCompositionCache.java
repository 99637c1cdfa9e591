/*
 * Process-wide singleton holding compositions in an LRU cache. Both get and put ignore null keys,
 * so get returns null for them.
 */
package lottie.model;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.collection.LruCache;

/**
 * Caches {@link com.airbnb.lottie.LottieComposition} by key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LottieCompositionCache {
  private static final LottieCompositionCache instance = new LottieCompositionCache();

  public static LottieCompositionCache getInstance() {
    return instance;
  }

  /**
   * Holds at most 20 entries, since LruCache counts each entry as 1 by default; the least recently
   * used entry is dropped first.
   */
  private final LruCache<String, com.airbnb.lottie.LottieComposition> cache = new LruCache<>(20);

  @VisibleForTesting
  LottieCompositionCache() {}

  @Nullable public com.airbnb.lottie.LottieComposition get(@Nullable String cacheKey) {
    if (cacheKey == null) {
      return null;
    }

    return cache.get(cacheKey);
  }

  public void put(@Nullable String cacheKey, com.airbnb.lottie.LottieComposition composition) {
    if (cacheKey == null) {
      return;
    }
    cache.put(cacheKey, composition);
  }
}
