package com.valdador.pwfl.datasource.rest;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A page of rows for a grid, with their total, and whether they could be read (else why not).
 */
@Getter
@AllArgsConstructor
public class CountedResultDto<T> {

    private final Long total;
    private final List<T> data;
    private final boolean success;
    private final String message;
}
