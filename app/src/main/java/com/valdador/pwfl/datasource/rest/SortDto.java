package com.valdador.pwfl.datasource.rest;

import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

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

    /** The sorter this sort names, or null when it names no property. */
    public Sorter getSorter() {
        if (property == null) {
            return null;
        }
        return new Sorter(property, "DESC".equalsIgnoreCase(direction) ? SortDirection.DESC : SortDirection.ASC);
    }
}
