/*
 * Turns a MostUsed row into a tile. The row's type selects the registered favourite handler, and
 * the handler's renderer fills in the name, description, icon, colour and action. The count and
 * ids are copied from the row. A type with no handler, or with a renderer that is missing or
 * declines to render in the tile gadget, raises TileConversionException, which callers must
 * handle.
 */
package com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile;

import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities.MostUsed;
import com.valdador.pwfl.favourites.FavouriteHandler;
import com.valdador.pwfl.favourites.FavouritesRegistry;
import com.valdador.pwfl.favourites.view.FavouritesRenderer;
import com.valdador.pwfl.favourites.view.support.TileDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Shows a most used thing as a tile, rendered by the kind of favourite it is.
 */
@Service
public class MostUsedToTileConverterService {

    @Autowired
    private FavouritesRegistry favouritesRegistry;

    public MostUsedTileDto convert(MostUsed mostUsed) throws TileConversionException {
        // The handler is chosen only by the row's type.
        FavouriteHandler handler = favouritesRegistry.getHandler(mostUsed.getType());
        if (handler == null) {
            throw new TileConversionException("No kind of favourite " + mostUsed.getType());
        }
        // The tile starts with only the type and parameter, the input the renderer works from.
        TileDto tile = TileDto.builder().type(mostUsed.getType()).parameter(mostUsed.getParam()).build();
        FavouritesRenderer renderer = handler.getTileRenderer(tile);
        // A renderer can exist and still decline to render in the tile gadget; both cases reject
        // the row.
        if (renderer == null || !renderer.shouldTileGadgetRender()) {
            throw new TileConversionException("The tile of " + mostUsed.getType() + " cannot be rendered");
        }
        // Runs the renderer on the tile before the builder below reads the tile's name,
        // description, icon, colour and action.
        tile.executeTileRenderer(renderer);
        return MostUsedTileDto.builder().id(mostUsed.getId()).type(mostUsed.getType()).parameter(mostUsed.getParam())
                .count(mostUsed.getCount()).name(tile.getName()).description(tile.getDescription()).icon(tile.getIcon())
                .tileColor(tile.getTileColor()).action(tile.getAction()).build();
    }
}
