/*
 * Holds a list of ActivityElement that starts empty; the Lombok getter returns the list itself, so
 * callers add to it directly.
 */
package com.valdador.pwfl.workflow.process.map.element;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ProcessElement {
    private final List<ActivityElement> activities = new ArrayList<>();
}
