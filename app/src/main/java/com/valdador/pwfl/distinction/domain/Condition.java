package com.valdador.pwfl.distinction.domain;

/**
 * A condition of a distinction: its variable's value compared with the condition's value. A
 * distinction keeps its conditions as their JSON list (its variable value).
 */
public record Condition(Comparator comparator, String value) {
}
