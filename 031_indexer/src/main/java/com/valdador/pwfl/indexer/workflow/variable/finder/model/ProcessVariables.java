/*
 * Immutable holder pairing header variables, one value per name, with variable-set variables,
 * where each name maps to a list of values.
 */
package com.valdador.pwfl.indexer.workflow.variable.finder.model;

import com.valdador.pwfl.indexer.workflow.variable.model.ValueModel;

import java.util.List;
import java.util.Map;

import lombok.Value;

@Value
public class ProcessVariables {

    private final Map<String, ValueModel> headerVariables;

    private final Map<String, List<ValueModel>> variableSetVariables;

}
