package com.talrarex.database;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A variable of a search view under the name the view shows it by. */
@Getter
@AllArgsConstructor
public class AdvanceSearchVariableDto {

    private final String translatedName;
}
