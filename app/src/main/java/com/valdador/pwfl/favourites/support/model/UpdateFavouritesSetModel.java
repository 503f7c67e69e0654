package com.valdador.pwfl.favourites.support.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A favourites set as the browser sends it: its name, description and favourites.
 */
@Data
@NoArgsConstructor
public class UpdateFavouritesSetModel {

    private String name;
    private String description;
    private List<UpdateFavouriteModel> favourites = new ArrayList<>();
}
