/*
 * Per-host record read by the interceptors: an alias into the resolved URL table, a fallback host,
 * and the signing settings.
 */
package com.dratetia.support.network;

/**
 * Description：请求拦截Host实体类（用来简单地标记本地或者远端请求的Host地址）<br>
 */
class HostEntry {
    /**
     * 别名地址
     */
    String alias;
    /**
     * 备用地址（用于做本地地址，当通过接口请求到别名地址对应的Host地址时，将优先使用网络请求）
     */
    String replacementHost;

    int signType;
    
    boolean signed;


}
