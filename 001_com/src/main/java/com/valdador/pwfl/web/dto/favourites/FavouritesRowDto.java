/*
 * Builds one displayable favourites row: name, type, description, icon, tile colour and action
 * come from a FavouritesRenderer, while the nested element DTO copies the raw FavouriteElement.
 */
package com.valdador.pwfl.web.dto.favourites;

import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.view.FavouritesRenderer;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import java.util.Objects;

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
public class FavouritesRowDto {

    private String name;
    private String type;
    private String description;
    private String icon;
    private String tileColor;
    private String action;
    private FavouritesElementDto favouritesElementDto;

    /**
     * Neither argument is null-checked, so a null renderer or element throws NullPointerException.
     */
    public FavouritesRowDto(FavouriteElement favouriteElement, FavouritesRenderer renderer) {
        this.name = renderer.renderName();
        this.type = renderer.renderType();
        this.description = renderer.renderDescription();
        // The icon and tile colour getters are each called twice, once for the null test and once
        // for the value; a null result falls back to the STAR icon or BLUE colour code.
        this.icon = Objects.isNull(renderer.renderIcon()) ? DivanteIcon.STAR.getCode() : renderer.renderIcon();
        this.tileColor = Objects.isNull(renderer.renderTileColor()) ? DivanteColor.BLUE.getCode() : renderer.renderTileColor();
        this.action = renderer.renderAction();
        this.favouritesElementDto = new FavouritesElementDto(favouriteElement);
    }

}
