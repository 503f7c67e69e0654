/*
 * Carries automapping output: the resulting rows and the names of mapped variables. Both fields
 * start as empty collections, and the constructors replace them only with non-empty arguments, so
 * the getters never return null.
 */
package com.valdador.pwfl.workflow.form.datachooser.automapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.collections.CollectionUtils;

/**
 * Object containing result of applying automappings
 */
@Getter
@NoArgsConstructor
public class AutoMappingTaskResult {

    private List<Map<String, Object>> data = new ArrayList<>();

    private Set<String> mappedVariables = new HashSet<>();

    public AutoMappingTaskResult(List<Map<String, Object>> data) {
        // Null or empty input keeps the empty default list, so passing null gives an empty list.
        if (CollectionUtils.isNotEmpty(data)) {
            this.data = data;
        }
    }

    public AutoMappingTaskResult(List<Map<String, Object>> data, Set<String> mappedVariables) {
        // Reuses the one-argument constructor for the rows, then applies the same non-empty rule
        // to the variable set.
        this(data);
        if (CollectionUtils.isNotEmpty(mappedVariables)) {
            this.mappedVariables = mappedVariables;
        }
    }
}
