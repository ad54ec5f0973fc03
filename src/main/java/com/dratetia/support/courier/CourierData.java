/*
 * Carries named values between modules in a map filled through Builder. Builder.put accepts only
 * non-empty names and non-null values, and it keeps the first value given for a name. get looks
 * values up by name and returns null, with an error log, when the name is empty or absent.
 */
package com.dratetia.support.courier;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 在模块间传递数据的类
 */
public final class CourierData {

    private static final String tag = Courier.class.getSimpleName();
    private final Map<String, Object> data;

    private CourierData(Builder builder) {
        this.data = builder.data;
    }

    /**
     * 根据指定名称获取对应的数据
     *
     * 泛型方法，支持自动转换成目标类型
     *
     * 如果没有指定名称的数据，返回null并给出相应提示
     *
     * @param name 数据名
     * @param <T> 期望类型
     * @return 属性值
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        Object d = null;
        if (isValidName(name)) {
            if (data.containsKey(name)) {
                try {
                    d = data.get(name);
                } catch (ClassCastException e) {
                    Log.e(tag, "unsupported cast when get data with name: " + name);
                    d = null;
                }
            } else {
                Log.e(tag, "there is no data with name: " + name);
            }
        }
        // The cast is unchecked, so a value of the wrong type is only detected where the caller
        // assigns the result.
        return (T)d;
    }

    /**
     * Shared by get and Builder.put; null and "" both count as invalid.
     */
    private static boolean isValidName(String name) {
        boolean ret = true;
        if (TextUtils.isEmpty(name)) {
            ret = false;
            Log.e(tag, "invalid data name!");
        }
        return ret;
    }

    /* 构造CourierData的辅助类 */
    public static class Builder {

        private Map<String, Object> data = new HashMap<String, Object>();


        public Builder() {
        }

        /**
         * Rejected entries are logged and skipped rather than thrown, and chaining continues. A
         * repeated name keeps the first value: put("id", 1).put("id", 2) leaves 1.
         */
        public Builder put(String name, Object data) {
            if (isValidName(name)) {
                if (null == data) {
                    Log.e(tag, "data must not be null!");
                } else if (this.data.containsKey(name)) {
                    Log.w(tag, name + " has been added! ignore the new one!");
                } else {
                    this.data.put(name, data);
                }
            }
            return this;
        }

        public CourierData build() {
            CourierData ret = new CourierData(this);
            return ret;
        }
    }

}
