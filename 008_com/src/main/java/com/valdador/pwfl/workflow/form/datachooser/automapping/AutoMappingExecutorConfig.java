/*
 * Holds the inputs for one automapping run. Grid rows, process id and activity id are fixed by the
 * generated constructor, and the remaining settings change through generated setters.
 */
package com.valdador.pwfl.workflow.form.datachooser.automapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class AutoMappingExecutorConfig {

    private final List<Map<String, Object>> gridData;
    private final String processId;
    private final String activityId;
    private boolean overrideCurrentGridValues = true;
    private Set<String> dataChoosersWithSuspendedAutomappings = new HashSet<>();
    private Map<String, Object> activityContext = new HashMap<>();
    /**
     * Unlike the other collections, this one starts null until a caller sets it.
     */
    private Set<String> columnsToProcess;
}
