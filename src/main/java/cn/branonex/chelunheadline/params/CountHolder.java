/*
 * Mutable int box; setCount returns this so calls can chain.
 */
package cn.branonex.chelunheadline.params;

public class CountHolder {
    public int count;

    public CountHolder setCount(int count) {
        this.count = count;
        return this;
    }
}
