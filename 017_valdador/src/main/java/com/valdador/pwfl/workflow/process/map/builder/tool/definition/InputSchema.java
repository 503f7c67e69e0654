/*
 * Mutable holder of a parameter map and the names of required parameters.
 */
package com.valdador.pwfl.workflow.process.map.builder.tool.definition;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * The package-private constructor leaves the public builder as the way other packages create
 * instances.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Setter
@Getter
@Builder
public class InputSchema {
    private Map<String, Object> parameters;
    private List<String> required;
}
