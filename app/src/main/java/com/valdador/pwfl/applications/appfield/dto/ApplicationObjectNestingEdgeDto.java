package com.valdador.pwfl.applications.appfield.dto;

/**
 * An object that holds instances of another through one of its OBJECT fields.
 */
public record ApplicationObjectNestingEdgeDto(Long parentObjectId, Long childObjectId, Long fieldId) {
}
