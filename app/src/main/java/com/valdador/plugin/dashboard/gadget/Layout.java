package com.valdador.plugin.dashboard.gadget;

import javax.persistence.Embeddable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A gadget's place on its dashboard: column and row (the dashboard is 24 columns wide), width in
 * columns, height in pixels, and whether it is collapsed or fits its content's height.
 */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
public class Layout {

    public static final int DASHBOARD_COLUMNS = 24;

    private Integer positionX = 0;

    private int positionY;

    private Integer width = DASHBOARD_COLUMNS / 2;

    private Integer height;

    private boolean collapsed;

    private boolean fitHeight;

    public Layout copy() {
        Layout copy = new Layout();
        copy.setPositionX(positionX);
        copy.setPositionY(positionY);
        copy.setWidth(width);
        copy.setHeight(height);
        copy.setCollapsed(collapsed);
        copy.setFitHeight(fitHeight);
        return copy;
    }
}
