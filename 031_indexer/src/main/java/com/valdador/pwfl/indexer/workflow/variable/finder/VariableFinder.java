/*
 * Reads the current variable values of a process or an activity and types them using the variable
 * definitions of its process definition. Both public methods fetch the definitions and a context
 * map of values, then split the definitions into single-valued header variables, keyed by variable
 * id, and array variables, whose ';'-separated string value becomes a list. An empty context gives
 * empty maps for both.
 */
package com.valdador.pwfl.indexer.workflow.variable.finder;

import com.valdador.pwfl.indexer.workflow.variable.definition.VariableDefinitionsResolver;
import com.valdador.pwfl.indexer.workflow.variable.finder.model.ProcessVariables;
import com.valdador.pwfl.indexer.workflow.variable.model.ValueModel;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.xpdl.packages.VariableDefinitionValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class VariableFinder {

    @Autowired
    private VariableDefinitionsResolver variableDefinitionsResolver;

    @Autowired
    private ProcessService processService;

    @Autowired
    private ActivityService activityService;

    public ProcessVariables getVariablesForProcess(String processId, String packageId, Long packageVersion,
            String processDefId) {
        List<VariableDefinitionValue> cachedVariableDefinitions =
                variableDefinitionsResolver.getDefinitions(packageId, packageVersion, processDefId);
        Map<String, Object> processContext = processService.getProcessContext(processId);

        return new ProcessVariables(
                collectHeaderVariables(cachedVariableDefinitions, processContext),
                collectArrayVariables(cachedVariableDefinitions, processContext));
    }

    /**
     * Uses the same definitions as the process case, but the values come from the activity's own
     * context instead of the process's.
     */
    public ProcessVariables getVariablesForActivity(String processId, String activityId, String packageId,
            Long packageVersion, String processDefId) {
        List<VariableDefinitionValue> cachedVariableDefinitions =
                variableDefinitionsResolver.getDefinitions(packageId, packageVersion, processDefId);
        Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);

        return new ProcessVariables(
                collectHeaderVariables(cachedVariableDefinitions, activityContext),
                collectArrayVariables(cachedVariableDefinitions, activityContext));
    }

    private Map<String, ValueModel> collectHeaderVariables(List<VariableDefinitionValue> cachedVariableDefinitions,
            Map<String, Object> processContext) {
        // With no values in the context there is nothing to type, so no definition is mapped, not
        // even to a null value.
        if (processContext.isEmpty()) {
            return Collections.emptyMap();
        }
        // Each non-array definition becomes one entry; a definition with no value in the context
        // passes null to ValueModel.fromValue. Collectors.toMap throws IllegalStateException if
        // two definitions share an id.
        return cachedVariableDefinitions.parallelStream()
                .filter(cachedVariable -> !cachedVariable.isArray())
                .collect(Collectors.toMap(VariableDefinitionValue::getId,
                        cachedVariable -> ValueModel.fromValue(processContext.get(cachedVariable.getId()),
                                cachedVariable.getType())));
    }

    private Map<String, List<ValueModel>> collectArrayVariables(List<VariableDefinitionValue> cachedVariableDefinitions,
            Map<String, Object> activityContext) {
        if (activityContext.isEmpty()) {
            return Collections.emptyMap();
        }

        List<VariableDefinitionValue> cachedArrayDefinitions = cachedVariableDefinitions.stream()
                .filter(VariableDefinitionValue::isArray)
                .collect(Collectors.toList());

        Map<String, List<ValueModel>> resultMap = new HashMap<>();

        // Unlike the header map, a repeated id is not rejected here: the later definition's list
        // replaces the earlier one.
        cachedArrayDefinitions.forEach(cachedArrayDefinition -> {

            // All of array's elements are separated with ';' and then we can convert them
            Object arrayValue = activityContext.get(cachedArrayDefinition.getId());
            // Throws IllegalArgumentException if the value is missing or not a String, so every
            // array variable must be present once the context is non-empty.
            Assert.isInstanceOf(String.class, arrayValue);
            // String.split drops trailing empty strings: "1;2;3" gives three elements, "a;;" gives
            // one, and "" gives a single empty element; each element is then converted with the
            // definition's type.
            List<String> valuesArray = new LinkedList<>(Arrays.asList(
                    String.class.cast(arrayValue).split(";")));
            resultMap.put(cachedArrayDefinition.getId(),
                    valuesArray.stream()
                            .map(value -> ValueModel.fromValue(value, cachedArrayDefinition.getType()))
                            .collect(Collectors.toList()));
        });

        return resultMap;
    }

}
