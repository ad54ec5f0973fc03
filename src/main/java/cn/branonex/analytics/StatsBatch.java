/*
 * Gson model for one upload batch: values shared by every record go under key "c" and the records
 * themselves under "d".
 */
package cn.branonex.analytics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class StatsBatch
{
    @Expose
    @SerializedName("c")
    public Map<String, Object> commonData;
    @Expose
    @SerializedName("d")
    public List<StatsRecord> items;
}
