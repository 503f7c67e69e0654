package com.valdador.plugin.dashboard.web.support;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The place of one gadget of a dashboard, as the browser saves it.
 */
@Data
@NoArgsConstructor
public class GadgetLayout {

    private Long gadgetId;
    private Integer positionX;
    private int positionY;
    private Integer width;
    private Integer height;
    private boolean collapsed;
    private boolean fitHeight;
}
