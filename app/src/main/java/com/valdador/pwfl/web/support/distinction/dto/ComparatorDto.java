package com.valdador.pwfl.web.support.distinction.dto;

/** A comparator of distinctions' conditions: its name and the symbol their formatted conditions show. */
public record ComparatorDto(String name, String symbol) {
}
