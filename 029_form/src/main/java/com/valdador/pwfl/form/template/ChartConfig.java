/*
 * Holds one chart's settings as a mutable bean: switches for animation, saving and the legend,
 * axes and legend settings, a data-loader string and a list of per-series settings, each stored
 * and returned as is by a getter and setter.
 */
package com.valdador.pwfl.form.template;

import java.util.List;

public class ChartConfig {

    /**
     * Flags use Boolean rather than boolean, so null stays distinct from false and marks a setting
     * never set.
     */
    private Boolean animate;
    private ChartAxesConfig axesConfig;
    private String dataLoader;
    private Boolean enableSave;
    private ChartLegendConfig legendConfig;
    private List<ChartSeriesConfig> seriesConfigs;
    private Boolean showLegend;

    public Boolean getAnimate() {
        return animate;
    }

    public void setAnimate(Boolean animate) {
        this.animate = animate;
    }

    public ChartAxesConfig getAxesConfig() {
        return axesConfig;
    }

    public void setAxesConfig(ChartAxesConfig axesConfig) {
        this.axesConfig = axesConfig;
    }

    public String getDataLoader() {
        return dataLoader;
    }

    public void setDataLoader(String dataLoader) {
        this.dataLoader = dataLoader;
    }

    public Boolean getEnableSave() {
        return enableSave;
    }

    public void setEnableSave(Boolean enableSave) {
        this.enableSave = enableSave;
    }

    public ChartLegendConfig getLegendConfig() {
        return legendConfig;
    }

    public void setLegendConfig(ChartLegendConfig legendConfig) {
        this.legendConfig = legendConfig;
    }

    /**
     * Returns the same list instance the setter stored, so edits through it change this config.
     */
    public List<ChartSeriesConfig> getSeriesConfigs() {
        return seriesConfigs;
    }

    public void setSeriesConfigs(List<ChartSeriesConfig> seriesConfigs) {
        this.seriesConfigs = seriesConfigs;
    }

    public Boolean getShowLegend() {
        return showLegend;
    }

    public void setShowLegend(Boolean showLegend) {
        this.showLegend = showLegend;
    }
}
