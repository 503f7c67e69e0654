/*
 * Holds one chart axis as plain fields: the data field names it plots, a grid flag, a minimum, a
 * title, and an axis type and position. Type and position are stored as their names and converted
 * back into enum constants on every read.
 */
package com.valdador.pwfl.form.axis;

import com.valdador.pwfl.form.util.enumeration.AxisType;
import com.valdador.pwfl.form.util.enumeration.Position;

import java.util.List;

public class Axis {

    private List<String> fields;
    private Boolean grid;
    private Float minimum;
    private String position;
    private String title;
    private String type;

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public Boolean getGrid() {
        return grid;
    }

    public void setGrid(Boolean grid) {
        this.grid = grid;
    }

    public Float getMinimum() {
        return minimum;
    }

    public void setMinimum(Float minimum) {
        this.minimum = minimum;
    }

    public Position getPosition() {
        return Position.getByName(position);
    }

    public void setPosition(Position position) {
        // A null argument is ignored and the earlier value stays, so this setter cannot reset
        // position to null.
        if (position != null) {
            this.position = position.getName();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AxisType getType() {
        return AxisType.getByName(type);
    }

    public void setType(AxisType axisType) {
        // As with setPosition, a null type leaves the stored name unchanged.
        if (axisType != null) {
            this.type = axisType.getName();
        }
    }

}
