/*
 * On the first refresh of the root application context, scans two base packages for classes with
 * the tool annotation and creates each one with a BeanInstanceFactory over that context. Each tool
 * describes itself on a builder, and the resulting definition is stored by id in insertion order.
 * Refreshes of child contexts and any later refresh are ignored, so the set is filled once. The
 * map is shared between the event listener and callers, so every method that touches it directly
 * is synchronized; executeTool reaches the map only through findToolById.
 */
package com.valdador.pwfl.ai.tool;

import com.valdador.pwfl.ai.tool.annotation.AiToolComponent;
import com.valdador.pwfl.component.AnnotatedComponentDiscovery;
import com.valdador.pwfl.component.ComponentSource;
import com.valdador.pwfl.component.support.BeanInstanceFactory;
import com.valdador.pwfl.translation.Translators;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistryImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * The tools the AI may call: the @AiToolComponent classes of the program (packages com.valdador
 * and com.talrarex), each defined through its define method once the root context has started and
 * run through its execute method. A tool's id is unique; a second tool with it is left out.
 */
@Slf4j
@Service
public class AiToolServiceImpl implements AiToolService {

    /**
     * LinkedHashMap keeps registration order, which is the order getTools returns.
     */
    private final Map<String, AiToolDefinition> tools = new LinkedHashMap<>();

    @EventListener
    public synchronized void onContextRefreshed(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        // Only the root context registers tools, and a non-empty map means an earlier refresh
        // already did.
        if (context.getParent() != null || !tools.isEmpty()) {
            return;
        }
        BeanInstanceFactory instanceFactory = new BeanInstanceFactory(context);
        for (String basePackage : new String[] { "com.valdador", "com.talrarex" }) {
            // A new discovery is made for each package, each scanning one base package; a class
            // found twice would meet the duplicate-id check in register.
            AnnotatedComponentDiscovery discovery = new AnnotatedComponentDiscovery(context, AiToolComponent.class);
            discovery.setBasePackage(basePackage);
            for (Class<?> clazz : discovery.discoverComponentsClasses()) {
                // Every class found here is registered under the system source.
                register(clazz, instanceFactory, WorkflowComponentRegistryImpl.SYSTEM_SOURCE);
            }
        }
        log.info("Registered {} AI tools", tools.size());
    }

    private void register(Class<?> clazz, BeanInstanceFactory instanceFactory, ComponentSource source) {
        try {
            // The cast throws ClassCastException for an annotated class that does not implement
            // AiTool; the catch below logs it and skips the class.
            AiTool tool = (AiTool) instanceFactory.createInstance(clazz);
            // The builder is given the translator that Translators returns for the class.
            AiToolBuilder builder = new AiToolBuilder(Translators.get(clazz));
            tool.define(builder);
            AiToolDefinition definition = new AiToolDefinition(builder, tool, source);
            // putIfAbsent keeps the first tool registered with an id; a later one with the same id
            // is logged and dropped.
            if (tools.putIfAbsent(definition.getId(), definition) != null) {
                log.warn("AI tool {} of {} is already registered", definition.getId(), clazz.getName());
            }
        } catch (RuntimeException e) {
            // A failing tool is logged and skipped, so the remaining classes still register.
            log.error("AI tool class {} cannot be registered", clazz.getName(), e);
        }
    }

    @Override
    public synchronized List<AiToolDefinition> getTools() {
        // A copy is returned, so callers can iterate it while the map changes.
        return new ArrayList<>(tools.values());
    }

    @Override
    public synchronized List<AiToolDefinition> getToolsByPluginId(String pluginId) {
        // The plugin id is compared with each tool's source id; the tools scanned here all carry
        // the system source.
        return tools.values().stream().filter(tool -> tool.getComponentSource().getId().equals(pluginId)).toList();
    }

    @Override
    public synchronized Optional<AiToolDefinition> findToolById(String toolId) {
        return Optional.ofNullable(tools.get(toolId));
    }

    @Override
    public String executeTool(String toolId, String inputJson) {
        AiToolDefinition definition = findToolById(toolId)
                .orElseThrow(() -> new IllegalArgumentException("No AI tool " + toolId));
        // execute runs outside the lock, so a slow tool does not hold up lookups.
        return definition.getImplementation().execute(inputJson);
    }
}
