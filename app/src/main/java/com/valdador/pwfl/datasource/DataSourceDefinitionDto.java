package com.valdador.pwfl.datasource;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * A data source component as the declaration editor shows it: what it is, the operations it runs
 * and the parameters a declaration gives it.
 */
@Getter
public class DataSourceDefinitionDto {

    private final String id;
    private final String name;
    private final String description;
    private final String documentationLink;
    private final Set<DataSourceOperation> operations;
    private final Boolean supportsPagination;
    private final List<Parameter> parameters;

    public DataSourceDefinitionDto(InvocableDataSource component) {
        this.id = component.getId();
        this.name = component.getName();
        this.description = component.getDescription();
        this.documentationLink = component.getDocumentationLink();
        this.operations = component.getOperations();
        this.supportsPagination = component.getSupportsPagination();
        this.parameters = component.getParameters().stream()
                .map(parameter -> new Parameter(parameter.getId(), parameter.getName(), parameter.getType().name()))
                .collect(Collectors.toList());
    }

    public record Parameter(String id, String name, String type) {
    }
}
