/*
 * Known host app names; toString returns the label, which BaojiaConfig compares with the app name
 * from Courier.
 */
package cn.branonex.baojia;

public enum ServiceType {
    DrivingTest("DrivingTest"),
    QueryViolations("QueryViolations"),
    DratetiaWelfare("DratetiaWelfare");

    String label;

    ServiceType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
