/*
 * A favourites set shaped for the browser, built by ModelConvertUtils. Its favourites list starts
 * empty rather than null, so callers can add to it directly.
 */
package com.valdador.pwfl.favourites.support.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored favourites set with its favourites.
 */
@Data
@NoArgsConstructor
public class FavouritesSetModel {

    private Long id;
    private String name;
    private String description;
    private List<FavouriteModel> favourites = new ArrayList<>();
}
