package com.valdador.pwfl.favourites.support.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A favourite as the browser sends it: of a set, what it opens, its name and position.
 */
@Data
@NoArgsConstructor
public class UpdateFavouriteModel {

    private Long id;
    private Long set;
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
