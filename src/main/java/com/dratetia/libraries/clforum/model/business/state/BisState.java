/*
 * Holds two independent flags, ignored and need, both false on construction. Each flag is read and
 * written only through its own getter and setter.
 */
package com.dratetia.libraries.clforum.model.business.state;

/**
 * 业务状态
 */
public class BisState {
    private boolean isIgnored;
    private boolean isBisNeed;

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setIgnored(boolean ignored) {
        isIgnored = ignored;
    }

    public boolean isBisNeed() {
        return isBisNeed;
    }

    public void setBisNeed(boolean bisNeed) {
        isBisNeed = bisNeed;
    }
}
