/*
 * Gives image-loading code a choice of disk caching that does not expose Glide types. Each
 * constant keeps its Glide counterpart in a package-private field, so only code in this package
 * reads the Glide value.
 */
package com.dratetia.support.image;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 图片磁盘缓存策略, each mapped onto Glide's disk cache strategy.
 */
public enum ImageCacheStrategy {
    /** 缓存原图和转换后的图 */
    ALL(DiskCacheStrategy.ALL),
    /** 不缓存 */
    NONE(DiskCacheStrategy.NONE),
    /** 只缓存原图 */
    SOURCE(DiskCacheStrategy.SOURCE);

    final DiskCacheStrategy glideStrategy;

    ImageCacheStrategy(DiskCacheStrategy glideStrategy) {
        this.glideStrategy = glideStrategy;
    }
}
