package com.valdador.pwfl.web.search.model;

import lombok.Data;

/** One process variable of the advanced search form: its id, its name and the value searched. */
@Data
public class VariableSearchModelDto {
    private String id;
    private String name;
    private ValueSearchModelDto value;
}
