package com.valdador.pwfl.favourites;

import com.valdador.pwfl.favourites.view.Definition;
import com.valdador.pwfl.favourites.view.FavouritesRenderer;
import com.valdador.pwfl.favourites.view.support.TileDto;

import java.util.List;

/**
 * A kind of favourite (a process to start, a view, a document class, ...), registered by its type:
 * what of its kind a user can choose and how a chosen one is rendered.
 */
public interface FavouriteHandler {

    String getType();

    String getTypeDescription();

    /** The things of this kind the current user can choose. */
    List<Definition> getDefinitions();

    /** The thing the parameter names, or null. */
    default Definition getDefinition(String parameter) {
        return getDefinitions().stream()
                .filter(definition -> java.util.Objects.equals(definition.getParameter(), parameter))
                .findFirst().orElse(null);
    }

    FavouritesRenderer getRenderer(FavouriteElement element);

    FavouritesRenderer getTileRenderer(TileDto tile);
}
