package com.valdador.pwfl.support;

import com.valdador.pwfl.support.hibernate.criterion.HibernateCriteria;

import java.io.Serializable;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Read access for entity type T keyed by PK. EditableDao adds the write operations.
 */
public interface BaseDao<T, PK extends Serializable> {

	List<T> findByCriteria(DetachedCriteria dc);

	/**
	 * joins names associations fetched together with the entity.
	 */
	T get(PK id, String ... joins);

	List<T> getAll(String... joins);

	/**
	 * One page of all entities, from start, at most limit of them.
	 */
	List<T> getAll(int start, int limit, String... joins);

	/**
	 * Returns list of entities with scroll functionality
	 * 
	 * @param dc DetachedCriteria instance with query for entities
	 * @return List of entities as specified by search criteria (dc parameter)
	 */
	EntityScroll<T> scrollByCriteria(DetachedCriteria dc);

	/**
	 * Returns list of entities with scroll functionality
	 * 
	 * @param dc DetachedCriteria instance with query for entities
	 * @param start Result index to start collecting entities
	 * @param limit Maximum number of entities which can be returned at once
	 * @return List of entities as specified by search criteria (dc parameter)
	 */
	EntityScroll<T> scrollByCriteria(DetachedCriteria dc, Integer start, Integer limit);

	/**
	 * In HibernateBaseDao, a null firstResult or maxResults leaves that bound unset.
	 */
	List<T> findByCriteria(DetachedCriteria dc, Integer firstResult, Integer maxResults);
	
	/**
	 * The HibernateCriteria overloads unwrap to a DetachedCriteria and behave like the
	 * DetachedCriteria forms.
	 */
	List<T> findByCriteria(HibernateCriteria<T> criteria);

	List<T> findByCriteria(HibernateCriteria<T> criteria, Integer firstResult, Integer maxResults);

	/**
	 * Find entity by id
	 * 
	 * @param id
	 * @return T
	 */
	T get(final PK id);

	/**
	 * Returns the first match when several match, and null when none match.
	 */
	T getByField(String field, Object value, String ... joins);

	/**
	 * In HibernateBaseDao this sets a row-count projection on dc itself, so dc yields counts
	 * afterwards.
	 */
	long countByCriteria(DetachedCriteria dc);

	long countByCriteria(HibernateCriteria<T> criteria);

	/**
	 * Count all entities
	 * 
	 * @return Number of entities
	 */
	long countAll();

	/**
	 * Find unique entity, first one when not unique
	 * 
	 * @param propName
	 * @param value
	 * @param joins
	 * @return T
	 */
	T findOneByProperty(String propName, Object value, String ... joins);

	/**
	 * Find {@link List} entities with pagination
	 * @param propName Property name
	 * @param value Specified value
	 * @param firstResult Result index to start collecting entities
	 * @param maxResults Maximum number of entities which can be returned at once
	 * @param joins Fetch one-to-many associations
	 * @return List of entities with pagination
	 */
	List<T> findByProperty(String propName, Object value, Integer firstResult, Integer maxResults, String... joins);

	/**
	 * Returns the first row, or null when the query yields nothing.
	 */
	T findOne(DetachedCriteria dc);

	T findOne(HibernateCriteria<T> criteria);

	/**
	 * Return array of names of entity properties
	 */
	String[] propertyList();
}
