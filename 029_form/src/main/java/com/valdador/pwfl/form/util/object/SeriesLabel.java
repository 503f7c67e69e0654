/*
 * Label settings for a chart series. Display and orientation are stored as name strings and turned
 * back into SeriesDisplay and Orientation values on read, while contrast, field and font are kept
 * as given.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Orientation;
import com.valdador.pwfl.form.util.enumeration.SeriesDisplay;

public class SeriesLabel {
    
    private Boolean contrast;
    
    /**
     * Holds the enum name, not the enum, and is set only through setDisplay.
     */
    private String display;
    
    private String field;
    
    private String font;
    
    private String orientation;

    public Boolean getContrast() {
        return contrast;
    }

    public void setContrast(Boolean contrast) {
        this.contrast = contrast;
    }

    public SeriesDisplay getDisplay() {
        return SeriesDisplay.getByName(this.display);
    }

    /**
     * Ignores null, so an existing display value stays.
     */
    public void setDisplay(SeriesDisplay seriesDisplay) {
        if (seriesDisplay != null) {
            this.display = seriesDisplay.getName();
        }
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Orientation getOrientation() {
        return Orientation.getByName(this.orientation);
    }

    /**
     * Ignores null in the same way, keeping any earlier orientation.
     */
    public void setOrientation(Orientation orientation) {
        if (orientation != null) {
            this.orientation = orientation.getName();
        }
    }

}
