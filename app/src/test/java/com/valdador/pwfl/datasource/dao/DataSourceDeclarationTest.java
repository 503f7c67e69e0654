/*
 * Builds a data source declaration whose parameters mix a plain string value with an array that
 * holds a variable and a function, where the function takes a variable of its own. It saves the
 * declaration in one Hibernate transaction and loads it by id in a second one. The assertions then
 * check that the whole parameter tree comes back: the scalar value, the array flag, and the
 * variable names gathered from every nesting level.
 */
package com.valdador.pwfl.datasource.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.start.StartedTomcat;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.component.declaration.FunctionDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A data source declaration keeps its declared parameters (values, arrays, functions with their
 * own parameters) in its row on PostgreSQL and reads them back.
 */
@ExtendWith(StartedTomcat.class)
class DataSourceDeclarationTest {

    @Test
    void keepsDeclaredParameters() {
        // The function's own parameter names the variable city, and the function sits inside the
        // filters array, so collecting variables has to descend through a function's parameters to
        // find city.
        FunctionDeclaration function = new FunctionDeclaration();
        function.setId("concat");
        function.setParameters(List.of(new ParameterDeclaration(false, new ParameterValue(Types.VARIABLE, "city"))));
        // The insertion order is kept. Inside filters the variable comes before the function,
        // which matches the expected list of country followed by city.
        Map<String, ParameterDeclaration> parameters = new LinkedHashMap<>();
        parameters.put("query", new ParameterDeclaration(false, new ParameterValue(Types.STRING, "select 1")));
        parameters.put("filters", new ParameterDeclaration(true,
                List.of(new ParameterValue(Types.VARIABLE, "country"), new ParameterValue(Types.FUNCTION, function))));
        // System.nanoTime gives an id that differs from run to run against the same database, so
        // the save never meets a row left by an earlier run.
        String id = "ds" + System.nanoTime();

        TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
            session.save(new DataSourceDeclaration(id, "sql", "Cities", "", parameters, DataSourceOperation.READ, null));
        });
        DataSourceDeclaration read = TransactionWrapper.get()
                .doInHibernateTransaction((Session session) -> session.get(DataSourceDeclaration.class, id));

        assertEquals("select 1", ((ParameterValue) read.getParameter("query").getValue()).getValue());
        assertTrue(read.getParameter("filters").isArray());
        // country comes from the array's variable entry and city from inside the function's
        // parameters, so both nesting levels must be visited.
        assertEquals(List.of("country", "city"), read.collectVariablesUsedInParameters());
    }
}
