package com.dratetia.support.config;

import java.util.Map;

public interface ConfigCallback {

    /**
     * 当配置读到时回调
     * @param configs 配置列表，可能为空
     */
    void onResult(Map<String, String> configs);

}
