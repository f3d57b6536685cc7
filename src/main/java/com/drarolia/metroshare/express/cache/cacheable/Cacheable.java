package com.drarolia.metroshare.express.cache.cacheable;

/**
 * 以预设模式缓存到本地
 */
public interface Cacheable {

}
