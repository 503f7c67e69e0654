/*
 * Read-only query layer in which each lookup, scroll and count method forwards to a DAO inside a
 * read-only transaction. The constructor finds the entity class from the subclass's generic
 * superclass. getCountedResult runs a count and then a page of distinct, optionally sorted
 * entities from the same criteria object.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.BaseDao;
import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.support.EntityScroll;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

public abstract class BaseFinderImpl<T, PK extends Serializable, Dao extends BaseDao<T, PK>> implements BaseFinder<T, PK> {

    /**
     * Nothing in this class assigns this field, so a subclass or injection must set it before any
     * query. Otherwise every method fails with a NullPointerException.
     */
    protected Dao dao;

    /**
     * Holds the first type argument of the direct generic superclass, or null when the subclass is
     * not directly parameterized.
     */
    protected Class<?> type;

    @Override
    @Transactional(readOnly = true)
    public List<T> findByCriteria(DetachedCriteria dc, Integer firstResult, Integer maxResult) {
        return dao.findByCriteria(dc, firstResult, maxResult);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findByCriteria(DetachedCriteria dc) {
        return dao.findByCriteria(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public EntityScroll<T> scrollByCriteria(DetachedCriteria dc) {
        return dao.scrollByCriteria(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public EntityScroll<T> scrollByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
        return dao.scrollByCriteria(dc, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public T findOneByProperty(String property, Object value, String... joins) {
        return dao.findOneByProperty(property, value, joins);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findByProperty(String property, Object value, Integer start, Integer limit, String... joins) {
        return dao.findByProperty(property, value, start, limit, joins);
    }

    @Override
    @Transactional(readOnly = true)
    public T findOne(DetachedCriteria dc) {
        return dao.findOne(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public T get(PK id) {
        return dao.get(id);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> getAll(String... joins) {
        // Passes null paging, so the unpaged DAO overload runs.
        return getAll(null, null, joins);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> getAll(Integer start, Integer limit, String... joins) {
        // Paging applies only when both values are present. For example, start=0 with limit=null
        // loads every row.
        if (start != null && limit != null) {
            return dao.getAll(start.intValue(), limit.intValue(), joins);
        }
        return dao.getAll(joins);
    }

    @Override
    @Transactional(readOnly = true)
    public T get(PK id, String... joins) {
        return dao.get(id, joins);
    }

    @SuppressWarnings("unchecked")
    public BaseFinderImpl() {
        // This works only one level down. For a class declared as extending BaseFinderImpl with
        // Position, Long and a DAO type, type becomes Position. A subclass of that class sees a
        // non-generic superclass, so type stays null.
        if (getClass().getGenericSuperclass() instanceof ParameterizedType) {
            this.type = ((Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public long count(DetachedCriteria dc) {
        return dao.countByCriteria(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public long countAll() {
        return dao.countAll();
    }

    /**
     * Adds a case-insensitive match only for non-blank values. The value is used as given, so
     * callers must include any % wildcards.
     */
    protected void addLike(String field, String value, DetachedCriteria dc) {
        if (StringUtils.isNotBlank(value)) {
            dc.add(Restrictions.ilike(field, value));
        }
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<T> getCountedResult(DetachedCriteria dc, Sorter sorter, Integer start, Integer limit) {
        // The count runs on the same criteria first. Clearing the projection afterwards makes the
        // list query select entities again, whatever projection the count left behind.
        long total = count(dc);
        dc.setProjection(null);
        // Collapses repeated root entities that joins produce in the result rows.
        dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        // dc is changed in place, so reusing it adds another order on each call. Any direction
        // other than ASC, including null, sorts descending.
        if (sorter != null) {
            if (sorter.getDirection() == SortDirection.ASC) {
                dc.addOrder(Order.asc(sorter.getProperty()));
            }
            else {
                dc.addOrder(Order.desc(sorter.getProperty()));
            }
        }
        List<T> list = findByCriteria(dc, start, limit);
        CountedResult<T> result = new CountedResult<>();
        result.setData(list);
        result.setTotal(total);
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<T> getCountedResult(DetachedCriteria dc, Pagination pagination) {
        // pagination must not be null, since it is dereferenced directly.
        return getCountedResult(dc, pagination.getSorter(), pagination.getStart(), pagination.getLimit());
    }

}
