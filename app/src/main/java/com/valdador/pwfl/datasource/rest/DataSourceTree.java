/*
 * Builds a two-level tree with one definition node per registered data source component, sorted by
 * lower-cased name. Each definition node holds a leaf for every declaration whose type equals that
 * component's id. Declarations whose type matches no registered component appear nowhere in the
 * tree.
 */
package com.valdador.pwfl.datasource.rest;

import com.valdador.pwfl.datasource.DataSourceDeclarationDto;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * The registered data source types, each with the declarations of its type beneath it.
 */
@Getter
public class DataSourceTree {

    private final List<Node> children;

    public DataSourceTree(List<DataSourceDeclarationDto> declarations, WorkflowComponentRegistry registry) {
        // The declaration list is scanned once per component, and a component with no declarations
        // still gets a node with an empty child list.
        this.children = registry.getDataSources().stream()
                .sorted(Comparator.comparing(component -> component.getName().toLowerCase()))
                .map(component -> new Node(component.getId(), component.getName(), true, declarations.stream()
                        .filter(declaration -> component.getId().equals(declaration.getType()))
                        .map(declaration -> new Node(declaration.getId(), declaration.getName(), false, List.of()))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    /**
     * Definition nodes carry the component id and leaves carry the declaration id; the flag tells
     * the two apart.
     */
    public record Node(String id, String name, boolean definition, List<Node> children) {
    }
}
