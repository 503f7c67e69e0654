package com.valdador.pwfl.datasource.rest;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sorter as a grid sends it: the property and the direction (ASC or DESC).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SortDto {

    private String property;
    private String direction;
}
