package com.valdador.pwfl.applications.appinstance.dto;

/**
 * An instance by its id and name: the value of the first field the object's table shows.
 */
public record ApplicationObjectInstanceSummaryDto(Long id, String name) {
}
