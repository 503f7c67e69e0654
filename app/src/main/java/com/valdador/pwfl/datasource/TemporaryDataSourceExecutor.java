/*
 * Lets an unsaved declaration be tried. executeDataSource builds its instance once, to check the
 * type and report its parameters, then keeps the declaration in a concurrent map under a random
 * UUID. Later reads and writing operations look the declaration up by that key and build a fresh
 * instance each time through DataSourceServiceImpl.instance. An entry stays until removeDataSource
 * drops it, and an unknown key raises DataSourceCacheExpiredException.
 */
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.datasource.rest.TemporaryDataSource;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs a declaration that is being edited, before it is saved: the declaration is kept under a key
 * until it is removed, and its rows are read or its writing operations run under that key.
 */
@Component
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class TemporaryDataSourceExecutor {

    private final WorkflowComponentRegistry registry;

    /**
     * Entries are removed only by removeDataSource; nothing here expires them by time.
     */
    private final Map<String, DataSourceDeclaration> declarations = new ConcurrentHashMap<>();

    public TemporaryDataSource executeDataSource(DataSourceDeclaration declaration) {
        DataSourceInstance instance = DataSourceServiceImpl.instance(registry, declaration, declaration.getOperation());
        if (instance == null) {
            throw new IllegalArgumentException("No data source of type " + declaration.getType());
        }
        String uuid = UUID.randomUUID().toString();
        declarations.put(uuid, declaration);
        return new TemporaryDataSource(uuid, instance.getInputParameters(), instance.getOutputParameters());
    }

    public CountedResult<Map<String, Object>> getDataSourceData(String uuid, Pagination pagination) {
        // Reads always use READ, whatever operation the declaration names, and pass no input
        // values.
        return instance(uuid, DataSourceOperation.READ).execute(new HashMap<>(), pagination);
    }

    public void executeDataSourceModification(String uuid, DataSourceOperation operation, Map<String, String> parameters) {
        // Writing operations get the given parameters as input, an empty second map and no
        // pagination.
        instance(uuid, operation).execute(parameters, new HashMap<>(), null);
    }

    public void removeDataSource(String uuid) {
        declarations.remove(uuid);
    }

    private DataSourceInstance instance(String uuid, DataSourceOperation operation) {
        DataSourceDeclaration declaration = declarations.get(uuid);
        if (declaration == null) {
            throw new DataSourceCacheExpiredException("Temporary data source " + uuid + " is no longer kept");
        }
        return DataSourceServiceImpl.instance(registry, declaration, operation);
    }
}
