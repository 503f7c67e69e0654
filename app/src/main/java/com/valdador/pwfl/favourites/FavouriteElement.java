package com.valdador.pwfl.favourites;

import com.valdador.pwfl.favourites.support.model.DisplayNameMode;

import lombok.Getter;
import lombok.Setter;

/**
 * An element of a user's favourites set: what it opens (type and parameter), under which name
 * and at which position.
 */
@Getter
@Setter
public class FavouriteElement {

    private Long id;
    private String name;
    private String type;
    private String parameter;
    private boolean counted;
    private DisplayNameMode displayNameMode;
    private Integer position;
    private boolean newWindow;
    private boolean hasInputVariables;
    private String inputVariables;
}
