/*
 * Holds settings for one chart series, such as its title, type, area fill, line smoothing and
 * tips, as a mutable bean read and written through matching getters and setters.
 */
package com.valdador.pwfl.form.template;

public class ChartSeriesConfig {

    /**
     * Every field is a nullable wrapper or String with no default, so a new instance reports null
     * for all six until set.
     */
    private Integer donut;
    private Boolean fillArea;
    private Boolean showTips;
    private Boolean smoothLine;
    private String title;
    private String type;

    public Integer getDonut() {
        return donut;
    }

    public void setDonut(Integer donut) {
        this.donut = donut;
    }

    public Boolean getFillArea() {
        return fillArea;
    }

    public void setFillArea(Boolean fillArea) {
        this.fillArea = fillArea;
    }

    public Boolean getShowTips() {
        return showTips;
    }

    public void setShowTips(Boolean showTips) {
        this.showTips = showTips;
    }

    public Boolean getSmoothLine() {
        return smoothLine;
    }

    public void setSmoothLine(Boolean smoothLine) {
        this.smoothLine = smoothLine;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
