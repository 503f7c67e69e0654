/*
 * Stores data source declarations through the DAO. It turns a declaration into a runnable
 * DataSourceInstance by looking up the component registered under its type and invoking it with
 * the declaration's parameters. Adding or updating first runs the component's optional validator,
 * and a refusal surfaces as DataSourceValidateException. Listing supports a type filter and a
 * counted, sorted page. getChooserValues reads one output column to feed a chooser. The static
 * instance method is shared with TemporaryDataSourceExecutor, which runs unsaved declarations the
 * same way.
 */
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.support.InstanceBinder;
import com.valdador.pwfl.component.support.InvocableMethod;
import com.valdador.pwfl.component.support.ParametersBinder;
import com.valdador.pwfl.datasource.dao.DataSourceDeclaration;
import com.valdador.pwfl.datasource.dao.DataSourceDeclarationDao;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;
import com.valdador.pwfl.workflow.component.declaration.DeclaredParameters;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import lombok.RequiredArgsConstructor;

/**
 * Keeps the declarations in their table and makes a declaration's data source by calling the
 * `datasource` method of the registered component its type names, with the declared parameters.
 */
@Service
@Transactional
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class DataSourceServiceImpl implements DataSourceService {

    private final DataSourceDeclarationDao dao;
    private final WorkflowComponentRegistry registry;

    @Override
    @Transactional(readOnly = true)
    public DataSourceInstance getDataSource(String name) {
        // The argument is used as the DAO key; getChooserValues passes a declaration id here. No
        // stored declaration gives null, and otherwise the declaration's own operation is used.
        DataSourceDeclaration declaration = dao.get(name);
        return declaration != null ? instance(registry, declaration, declaration.getOperation()) : null;
    }

    /**
     * The data source a declaration makes, running the given operation; null when no registered
     * component has its type.
     */
    static DataSourceInstance instance(WorkflowComponentRegistry registry, DataSourceDeclaration declaration,
            DataSourceOperation operation) {
        InvocableDataSource component = registry.getDataSource(declaration.getType());
        if (component == null) {
            return null;
        }
        // The invocation result is cast, so a result of another type fails with
        // ClassCastException. A null result passes the instanceof check as false and is returned
        // as null.
        DataSourceInstance instance = (DataSourceInstance) component.invokeWithResult(DeclaredParameters.of(component, declaration));
        // Only instances extending AbstractDataSourceInstance receive the declaration id, the
        // requested operation and the semicolon replacement. Each is set only where the component
        // left it empty, so values the component set itself are kept.
        if (instance instanceof AbstractDataSourceInstance declared) {
            declared.setDataSourceIdIfEmpty(declaration.getId());
            declared.setDataSourceOperationIfEmpty(operation);
            declared.setDataSourceReplaceSemicolonsCharIfEmpty(declaration.getReplaceSemicolonsChar());
        }
        return instance;
    }

    @Override
    public void addDeclaration(DataSourceDeclaration declaration) {
        // Validation runs before the write, so a refused declaration is never saved;
        // updateDeclaration does the same check before merging.
        validate(declaration);
        dao.save(declaration);
    }

    @Override
    public void updateDeclaration(DataSourceDeclaration declaration) {
        validate(declaration);
        dao.merge(declaration);
    }

    /** The component's validator, when it has one, refuses a declaration by throwing. */
    private void validate(DataSourceDeclaration declaration) {
        InvocableDataSource component = registry.getDataSource(declaration.getType());
        // No registered component, or a component without a validator, lets the declaration
        // through as it is.
        if (component == null || component.getValidator().isEmpty()) {
            return;
        }
        DataSourceValidator validator = component.getValidator().get();
        ParametersBinder parameters = new ParametersBinder(DeclaredParameters.of(component, declaration));
        try {
            // The validator method is called reflectively with two binders, one over the declared
            // parameters and one over the declaration, to fill its arguments.
            new InvocableMethod(validator.getMethod()).invoke(validator.getInstance(), parameters, new InstanceBinder(declaration));
        } catch (InvocationTargetException e) {
            throw new DataSourceValidateException(e.getCause().getMessage());
        } catch (Exception e) {
            throw new DataSourceValidateException(e.getMessage());
        }
    }

    @Override
    public void removeDeclaration(DataSourceDeclaration declaration) {
        dao.delete(declaration);
    }

    @Override
    @Transactional(readOnly = true)
    public DataSourceDeclaration getDeclaration(String id) {
        return dao.get(id);
    }

    @Override
    @Transactional(readOnly = true)
    public List<DataSourceDeclaration> getDeclarations() {
        return dao.getAll();
    }

    @Override
    @Transactional(readOnly = true)
    public List<DataSourceDeclaration> getDeclarations(String type) {
        return dao.findByCriteria(DetachedCriteria.forClass(DataSourceDeclaration.class).add(Restrictions.eq("type", type)));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<DataSourceDeclaration> getDeclarations(Pagination pagination) {
        return getDeclarations(null, pagination);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<DataSourceDeclaration> getDeclarations(HibernateFilter filter, Pagination pagination) {
        DetachedCriteria count = DetachedCriteria.forClass(DataSourceDeclaration.class);
        DetachedCriteria page = DetachedCriteria.forClass(DataSourceDeclaration.class);
        if (filter != null) {
            // The filter goes on both the count and the page criteria, so the total counts the
            // same rows the page is cut from.
            count.add(filter.buildCriterion());
            page.add(filter.buildCriterion());
        }
        // Ordering applies only to the page query. Any direction other than DESC, including null,
        // sorts ascending.
        if (pagination.getSorter() != null && pagination.getSorter().getProperty() != null) {
            String property = pagination.getSorter().getProperty();
            page.addOrder(pagination.getSorter().getDirection() == SortDirection.DESC ? Order.desc(property) : Order.asc(property));
        }
        return new CountedResult<>(dao.countByCriteria(count), dao.findByCriteria(page, pagination.getStart(), pagination.getLimit()));
    }

    /**
     * The distinct values of one output column of a declaration's data source, those containing
     * the value typed so far (any case) when one is given.
     */
    @Override
    @Transactional(readOnly = true)
    public List<String> getChooserValues(String id, String outputParameter, String value) {
        DataSourceInstance instance = getDataSource(id);
        if (instance == null) {
            return List.of();
        }
        // The rows are read with no input values, sorted by the chosen output column, with null
        // start and limit given to Pagination.create.
        CountedResult<Map<String, Object>> rows = instance.execute(new HashMap<>(), Pagination.create(new Sorter(outputParameter), null, null));
        // Null cells are dropped and the rest are turned into strings. The LinkedHashSet drops
        // duplicates but keeps the sorted order. For example, cells A, a, A with value "a" give
        // [A, a], because matching ignores case but duplicate removal does not.
        Set<String> values = rows.getData().stream()
                .map(row -> row.get(outputParameter))
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .filter(cell -> StringUtils.isBlank(value) || StringUtils.containsIgnoreCase(cell, value))
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // An unmodifiable copy is returned, and a missing declaration gives an empty list rather
        // than null.
        return List.copyOf(values);
    }
}
