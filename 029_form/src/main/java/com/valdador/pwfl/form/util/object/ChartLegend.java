/*
 * Legend settings that keep the position as its name string and convert it to and from the
 * Position enum on access.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Position;

public class ChartLegend {
    
    private String position;
    
    public Position getPosition() {
        return Position.getByName(this.position);
    }
    
    /**
     * A null argument is ignored, so the earlier position stays.
     */
    public void setPosition(Position position) {
        if (position != null) {
            this.position = position.getName();
        }
    }
    
}
