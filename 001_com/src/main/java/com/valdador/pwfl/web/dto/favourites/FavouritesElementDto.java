/*
 * Mutable transfer object mirroring a favourite element's settings, built either from a
 * FavouriteElement or through Lombok's builder, all-args constructor, or no-args constructor plus
 * setters. The boxed id and position may stay null, while the primitive flags default to false
 * when left unset.
 */
package com.valdador.pwfl.web.dto.favourites;

import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.support.model.DisplayNameMode;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FavouritesElementDto {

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

    /**
     * Copies all ten values straight from the element's getters; a null argument throws
     * NullPointerException on the first getter call.
     */
    public FavouritesElementDto(FavouriteElement favouriteElement) {
        this.id = favouriteElement.getId();
        this.name = favouriteElement.getName();
        this.type = favouriteElement.getType();
        this.parameter = favouriteElement.getParameter();
        this.counted = favouriteElement.isCounted();
        this.displayNameMode = favouriteElement.getDisplayNameMode();
        this.position = favouriteElement.getPosition();
        this.newWindow = favouriteElement.isNewWindow();
        this.hasInputVariables = favouriteElement.isHasInputVariables();
        this.inputVariables = favouriteElement.getInputVariables();
    }

}
