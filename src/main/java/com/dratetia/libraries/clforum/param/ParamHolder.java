/*
 * Plain bean pairing a name with a count, set and read through accessors with no checks. Until
 * set, the name is null and the count is 0.
 */
package com.dratetia.libraries.clforum.param;

public class ParamHolder {
    private String name;
    /**
     * 数字
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
