/*
 * Accumulates the outcome of a component registration run: registered workflow components and AI
 * tools, classes found invalid, and ids reported as duplicates with their source. It only collects
 * and never checks or deduplicates entries.
 */
package com.valdador.pwfl.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdador.pwfl.ai.tool.AiToolDefinition;
import com.valdador.pwfl.workflow.component.WorkflowComponent;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class RegistrationSummary {

    @Getter
    @Setter
    private List<WorkflowComponent> registeredComponents = Lists.newArrayList();
    @Getter
    private List<AiToolDefinition> registeredTools = Lists.newArrayList();
    @Getter
    @Setter
    private List<Class<?>> invalidComponents = Lists.newArrayList();
    /**
     * Keyed by component id, so a second report for the same id replaces the earlier source.
     */
    @Getter
    private Map<String, String> duplicatedComponents = Maps.newHashMap();

    public void addRegisteredComponent(WorkflowComponent component) {
        registeredComponents.add(component);
    }

    public void addRegisteredTool(AiToolDefinition aiToolDefinition) {
        registeredTools.add(aiToolDefinition);
    }

    public void addInvalidComponent(Class<?> clazz) {
        invalidComponents.add(clazz);
    }

    public void addDuplicatedComponent(String id, String source) {
        duplicatedComponents.put(id, source);
    }
}
