/*
 * Pairs a column id with a direction string, both plain mutable fields.
 */
package com.valdador.pwfl.xpdl.table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
public class Grouper {

    @Getter
    @Setter
    private String columnId;
    @Getter
    @Setter
    private String direction;

}
