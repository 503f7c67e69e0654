package com.valdador.pwfl.search.dynamic.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A process type's search view as the dashboard's gadget lists it: its id (the definition and the
 * kind, as "processDefId:TYPE") and its name.
 */
@Getter
@AllArgsConstructor
public class DynamicViewDto {

    private final String viewId;

    private final String viewName;
}
