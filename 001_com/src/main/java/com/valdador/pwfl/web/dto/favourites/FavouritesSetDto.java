/*
 * Named, identified favourites set whose row list is held by reference and stays null unless set
 * or built.
 */
package com.valdador.pwfl.web.dto.favourites;

import java.util.List;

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
public class FavouritesSetDto {

    private Long id;
    private String name;
    private List<FavouritesRowDto> favourites;

}
