/*
 * Write-only bean: each field has a setter but none has a getter, so its content is read only when
 * the whole object is turned into JSON. timestamp is a primitive and stays 0 if never set, and
 * referInfo nests a CarFilter as its own object.
 */
package cn.branonex.baojia.model;

/**
 * Where a series or car page was opened from, sent to the event report as JSON.
 */
public class RefParams {
    private String pos;
    private String submit;
    private long timestamp;
    private String carId;
    private String serialId;
    private String refer;
    private CarFilter referInfo;

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setReferInfo(CarFilter referInfo) {
        this.referInfo = referInfo;
    }
}
