package com.valdador.pwfl.favourites.support.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A stored favourite as the browser shows it: the element and, when its kind is registered, the
 * kind's description and its rendered texts.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class FavouriteModel extends UpdateFavouriteModel {

    private String typeDescription;
    private String description;
    private String icon;
    private String tileColor;
    private String action;
}
