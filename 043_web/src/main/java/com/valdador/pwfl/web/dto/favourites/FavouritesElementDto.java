/*
 * Flat transfer copy of a favourite element: the mapping constructor copies each of the ten fields
 * one to one from a FavouriteElement, while Lombok adds getters, setters, a builder, an empty
 * constructor and an all-arguments constructor.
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
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FavouritesElementDto {

    private Long id;
    private String name;
    private String type;
    private String parameter;
    private boolean counted;
    private DisplayNameMode displayNameMode;
    /**
     * Boxed, so a missing position stays null instead of becoming zero.
     */
    private Integer position;
    private boolean newWindow;
    private boolean hasInputVariables;
    /**
     * Copied independently of hasInputVariables; nothing here checks that the flag and this text
     * agree.
     */
    private String inputVariables;

    /**
     * A null argument throws NullPointerException at the first getter call.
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
