/*
 * Holds an action's outcome as a success flag, data text and state; only the flag and state can
 * change after building.
 */
package com.valdador.pwfl.impl.assistant.model;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@AllArgsConstructor
@Getter
public class ActionResult {
    @Setter
    boolean success;
    /**
     * Has no setter, so data is fixed at construction.
     */
    String data;
    @Setter
    String state;
}
