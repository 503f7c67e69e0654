/*
 * Chart record kept as a string-keyed map: one name under the key "name" and one float per series
 * under "data" plus the series number, so series 2 lives under "data2".
 */
package com.valdador.pwfl.form.util.object;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ChartData extends HashMap<String, Object> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Parses the stored value's string form, so values put in by other means still read as floats;
     * a missing key gives 0.
     */
    public float getData(int seriesNo) {
        Object value = get(buildDataKey(seriesNo));
        return (value != null ? Float.valueOf(value.toString()).floatValue() : 0);
    }
    
    public void setData(int seriesNo, float data) {
        this.put(buildDataKey(seriesNo), data);
    }
    
    private String buildDataKey(int seriesNo) {
        return "data" + String.valueOf(seriesNo);
    }
    
    public String getName() {
        Object value = get(buildNameKey());
        return (value != null ? value.toString() : StringUtils.EMPTY);
    }
    
    public void setName(String name) {
        this.put(buildNameKey(), name);
    }
    
    private String buildNameKey() {
        return "name";
    }
    
}
