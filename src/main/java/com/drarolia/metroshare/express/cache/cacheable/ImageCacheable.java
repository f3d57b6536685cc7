package com.drarolia.metroshare.express.cache.cacheable;

/**
 * 以常规图片类型缓存
 */
public interface ImageCacheable  extends FileCacheable {
}
