package com.drarolia.metroshare.express.cache.cacheable;

/**
 *  缓存file类型到本地存储
 */
public interface FileCacheable extends Cacheable{
}
