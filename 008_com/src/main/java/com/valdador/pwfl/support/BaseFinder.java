/*
 * Defines a read-only finder for entities of type T keyed by PK. Lookups go by id, by equality on
 * one property, or by a Hibernate DetachedCriteria. Variants take paging bounds (firstResult,
 * maxResults) and names of associations to fetch. Scroll variants return an EntityScroll for
 * one-pass iteration. The getCountedResult variants take a DetachedCriteria together with either a
 * Sorter and paging bounds or a Pagination.
 */
package com.valdador.pwfl.support;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.Sorter;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface BaseFinder<T, PK extends Serializable> {

    List<T> findByCriteria(DetachedCriteria dc, Integer firstResult, Integer maxResults);

    List<T> findByCriteria(DetachedCriteria dc);

    T get(PK id);

    T get(PK id, String... joins);

    List<T> getAll(String... joins);

    List<T> getAll(Integer firstResult, Integer maxResults, String... joins);

    long count(DetachedCriteria criteria);

    long countAll();

    EntityScroll<T> scrollByCriteria(DetachedCriteria dc);

    EntityScroll<T> scrollByCriteria(DetachedCriteria dc, Integer start, Integer limit);

    T findOneByProperty(String propName, Object value, String ... joins);

    List<T> findByProperty(String propName, Object value, Integer firstResult, Integer maxResults, String... joins);

    T findOne(DetachedCriteria dc);

    CountedResult<T> getCountedResult(DetachedCriteria criteria, Sorter sorter, Integer firstResult, Integer maxResults);

    CountedResult<T> getCountedResult(DetachedCriteria criteria, Pagination pagination);

}
