/*
 * Maps stored destination ids to constants; FORM's id is "TASKFORM" and HISTORY's is
 * "TASKDETAILS", not their constant names.
 */
package com.valdador.pwfl.form.util.enumeration;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Destination {

    FORM("TASKFORM"),
    HISTORY("TASKDETAILS"),
    ALL("ALL");

    private final String id;

    /**
     * A null or unknown id throws IllegalArgumentException carrying the id.
     */
    public static Destination fromId(String id) {
        return Arrays.stream(Destination.values())
                .filter(d -> d.id.equals(id))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(id));
    }
}
