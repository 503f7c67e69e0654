package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A variable of a search view: its id (name) and the name the view shows it by. */
@Getter
@AllArgsConstructor
public class AdvanceSearchVariableDto {

    private final String name;

    private final String translatedName;
}
