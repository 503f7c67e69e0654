/*
 * Describes one kind of data source component: the shared component metadata, plus the set of
 * operations it supports and whether it reads data page by page. The constructor passes null for
 * one parent argument and refuses a definition with no operations.
 */
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ComponentDefinition;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.Icon;

import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.springframework.util.Assert;

public class DataSourceDefinition extends ComponentDefinition {

    private Set<DataSourceOperation> operations;

    /**
     * Whether the data source reads its rows page by page; off unless set.
     */
    @Getter
    @Setter
    private boolean supportsPagination;

    public DataSourceDefinition(String id, String documentationLink, LocalizedString name,
            LocalizedString description, Icon icon, List<Category> categories, List<ParameterDefinition<?>> parameters,
            Set<DataSourceOperation> operations, LocalizedString deprecationDescription) {
        super(id, documentationLink, name, description, icon, categories, parameters, null, deprecationDescription);
        // Spring's Assert.notEmpty throws IllegalArgumentException when the set is null or empty,
        // so each definition declares at least one operation.
        Assert.notEmpty(operations, "Data source operations cannot be empty.");
        this.operations = operations;
    }

    public Set<DataSourceOperation> getOperations() {
        return operations;
    }
}
