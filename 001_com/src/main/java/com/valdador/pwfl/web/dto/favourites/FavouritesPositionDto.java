/*
 * Mutable pair of a favourite's id and position, both boxed and so null when unset.
 */
package com.valdador.pwfl.web.dto.favourites;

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
public class FavouritesPositionDto {

    private Long id;
    private Integer position;

}
