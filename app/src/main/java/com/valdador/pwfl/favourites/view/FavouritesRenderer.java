package com.valdador.pwfl.favourites.view;

/**
 * Renders a favourite (an element or a tile) for the user: its texts, icon, colour and the action
 * that opens it. A null icon or colour leaves the default.
 */
public interface FavouritesRenderer {

    String renderName();

    String renderType();

    String renderDescription();

    String renderIcon();

    String renderTileColor();

    String renderAction();

    /** Whether the user may see the tile; a tile the user may not see is not rendered. */
    default boolean shouldTileGadgetRender() {
        return true;
    }
}
