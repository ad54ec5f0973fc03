/*
 * Shared static routing state: hostEntries maps a request host to its HostEntry, and resolvedUrls
 * maps an alias to a URL. HostRewriteInterceptor reads resolvedUrls under ApiFactory's read lock,
 * while HostUpdater fills it under the write lock.
 */
package com.dratetia.support.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Description：服务注册<br>
 */
class HostRegistry {

    /**
     * 请求域名拦截路由表，用来拦截（修改）请求的地址<br>
     */
    final static Map<String, HostEntry> hostEntries = new HashMap<>();

    /**
     * 拦截域名别名对应的服务地址Map
     */
    final static Map<String, HttpUrl> resolvedUrls = new HashMap<>();

    /**
     * 是否是需要附加 appid 并使用违章签名的请求地址
     *
     * @param host 待检测Host地址
     * @return true 是   false 否
     */
    static boolean isApiHost(String host) {
        // Exact match only; null or any other host gives false.
        boolean isCommonApi;
        if ("violation-query.example".equals(host)) {
            isCommonApi = true;
        } else {
            isCommonApi = false;
        }
        return isCommonApi;
    }
}
