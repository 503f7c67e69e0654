/*
 * Defines a read-only data source with id test-cities. It always returns the same three rows, each
 * holding one city field, whatever input, filters or pagination it is given. It takes no input
 * parameters and declares one output, city.
 */
package org.example.cities;

import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.datasource.AbstractDataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.DataSourceParameter;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plug-in's data source component: the tests pack this class into a plug-in bundle (its package is no package of
 * the program, so the bundle loads it from its own jar).
 */
@DataSource
public class Cities extends AbstractDataSourceInstance {

    @Define
    public void definition(DataSourceDefinitionBuilder builder) {
        // READ is the only operation declared.
        builder.id("test-cities").name("Test cities").description("Cities of the coast").operations(DataSourceOperation.READ);
    }

    public DataSourceInstance datasource() {
        // The component serves as its own instance.
        return this;
    }

    @Override
    public CountedResult<Map<String, Object>> getCountedData(Map<String, String> inputParams, Map<String, String> filters,
            Pagination limits) {
        // Filters and limits are ignored, so every page holds the same three rows.
        List<Map<String, Object>> rows = List.of(Map.of("city", "Gdansk"), Map.of("city", "Gdynia"), Map.of("city", "Sopot"));
        // The count is the number of rows, 3.
        return new CountedResult<>(rows.size(), rows);
    }

    @Override
    public Set<DataSourceParameter> getInputParameters() {
        return Set.of();
    }

    @Override
    public Set<DataSourceParameter> getOutputParameters() {
        // The output parameter's name matches the key of each row, city.
        return Set.of(new DataSourceParameter("city", "City", "string"));
    }
}
