/*
 * One selectable option: val is the value sent, name is the label, and the selected flag is
 * changed through setSelected. The range fields matter only for the price option and are otherwise
 * left at their int default of zero.
 */
package cn.branonex.baojia.model;

/**
 * One option of a selector category; the price category has one, giving the range bar (start/end shown, min/max sent, step).
 */
public class FindCarContentModel {
    private String val;
    private String name;
    private boolean selected;
    private int start;
    private int end;
    private int min;
    private int max;
    private int step;

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }
}
