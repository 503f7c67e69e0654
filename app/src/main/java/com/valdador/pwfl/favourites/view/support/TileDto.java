package com.valdador.pwfl.favourites.view.support;

import com.valdador.pwfl.favourites.view.FavouritesRenderer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A favourite shown as a dashboard tile: the gadget's settings and what its renderer gives.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TileDto {

    private String type;
    private String name;
    private Boolean counted;
    private Boolean newWindow;
    private String parameter;
    private boolean hasCustomName;
    private String theme;
    private boolean hideOnError;
    private String gadgetId;
    private boolean system;
    private boolean hasInputVariables;
    private String description;
    private String icon;
    private String tileColor;
    private String action;

    /** Fills the tile from the renderer; a custom name stays. */
    public void executeTileRenderer(FavouritesRenderer renderer) {
        if (!hasCustomName) {
            name = renderer.renderName();
        }
        description = renderer.renderDescription();
        icon = renderer.renderIcon();
        tileColor = renderer.renderTileColor();
        action = renderer.renderAction();
    }
}
