/*
 * Static converters between stored favourites and browser models. Sets become models with their
 * elements sorted by position, and browser models become detached elements. For an element whose
 * type has a registered handler, the handler's renderer supplies the texts shown; a failure while
 * rendering is logged, and the favourite keeps its stored values.
 */
package com.valdador.pwfl.favourites.util;

import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.FavouriteHandler;
import com.valdador.pwfl.favourites.FavouritesRegistry;
import com.valdador.pwfl.favourites.FavouritesSet;
import com.valdador.pwfl.favourites.support.model.FavouriteModel;
import com.valdador.pwfl.favourites.support.model.FavouritesSetModel;
import com.valdador.pwfl.favourites.support.model.UpdateFavouriteModel;
import com.valdador.pwfl.favourites.view.FavouritesRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * Converts favourites between their stored form and the browser's, the stored ones rendered by
 * the handler of their kind (a kind no handler knows is shown as stored).
 */
@Slf4j
public final class ModelConvertUtils {

    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private ModelConvertUtils() {
    }

    public static List<FavouritesSetModel> convertSet(Collection<FavouritesSet> sets, FavouritesRegistry registry) {
        List<FavouritesSetModel> models = new ArrayList<>();
        // The output keeps the order in which the collection iterates.
        sets.forEach(set -> models.add(convertSet(set, registry)));
        return models;
    }

    public static FavouritesSetModel convertSet(FavouritesSet set, FavouritesRegistry registry) {
        FavouritesSetModel model = new FavouritesSetModel();
        model.setId(set.getId());
        model.setName(set.getName());
        model.setDescription(set.getDescription());
        model.setFavourites(convert(set.getElements(), registry));
        return model;
    }

    public static List<FavouriteModel> convert(Collection<FavouriteElement> elements, FavouritesRegistry registry) {
        List<FavouriteModel> models = new ArrayList<>();
        elements.stream()
                .sorted(Comparator.comparing(FavouriteElement::getPosition, Comparator.nullsLast(Comparator.naturalOrder())))
                .forEach(element -> models.add(convert(element, registry)));
        return models;
    }

    /**
     * The id is copied so FavouritesService.updateFavourites can match stored elements; the set
     * and the rendered texts are not set here.
     */
    public static FavouriteElement convert(UpdateFavouriteModel model) {
        FavouriteElement element = new FavouriteElement();
        element.setId(model.getId());
        element.setName(model.getName());
        element.setType(model.getType());
        element.setParameter(model.getParameter());
        element.setCounted(model.isCounted());
        element.setDisplayNameMode(model.getDisplayNameMode());
        element.setPosition(model.getPosition());
        element.setNewWindow(model.isNewWindow());
        element.setHasInputVariables(model.isHasInputVariables());
        element.setInputVariables(model.getInputVariables());
        return element;
    }

    private static FavouriteModel convert(FavouriteElement element, FavouritesRegistry registry) {
        FavouriteModel model = new FavouriteModel();
        model.setId(element.getId());
        // An element with no set gives a null set id.
        model.setSet(element.getSet() == null ? null : element.getSet().getId());
        model.setName(element.getName());
        model.setType(element.getType());
        model.setParameter(element.getParameter());
        model.setCounted(element.isCounted());
        model.setDisplayNameMode(element.getDisplayNameMode());
        model.setPosition(element.getPosition());
        model.setNewWindow(element.isNewWindow());
        model.setHasInputVariables(element.isHasInputVariables());
        model.setInputVariables(element.getInputVariables());
        // getHandler rebuilds the registry's handler map for each element converted.
        FavouriteHandler handler = registry.getHandler(element.getType());
        if (handler != null) {
            model.setTypeDescription(handler.getTypeDescription());
            // A RuntimeException from getRenderer or any render call is only logged, and the
            // fields filled before it stay set.
            try {
                FavouritesRenderer renderer = handler.getRenderer(element);
                if (renderer != null) {
                    // A null rendered name falls back to the stored name.
                    model.setName(Objects.toString(renderer.renderName(), element.getName()));
                    model.setDescription(renderer.renderDescription());
                    model.setIcon(renderer.renderIcon());
                    model.setTileColor(renderer.renderTileColor());
                    model.setAction(renderer.renderAction());
                }
            } catch (RuntimeException e) {
                log.warn("Favourite {} of type {} cannot be rendered", element.getId(), element.getType(), e);
            }
        }
        return model;
    }
}
