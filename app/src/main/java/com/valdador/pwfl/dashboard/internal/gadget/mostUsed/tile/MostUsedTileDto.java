/*
 * Carries a most used row together with how its favourite kind renders it as a tile.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A most used thing as a tile.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MostUsedTileDto {

    /**
     * The id of the MostUsed row the tile shows.
     */
    private Long id;
    private String type;
    private String parameter;
    private long count;
    private String name;
    private String description;
    private String icon;
    private String tileColor;
    /**
     * The action comes from the rendered tile.
     */
    private String action;
}
