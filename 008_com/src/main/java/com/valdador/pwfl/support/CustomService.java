package com.valdador.pwfl.support;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate CRUD helper for one entity class. sessionFactory must be set before any call, because
 * getSession dereferences it.
 */
public class CustomService<T, PK> {

	protected Class<T> type;
	private SessionFactory sessionFactory;

	/**
	 * The no-arg constructor leaves type null, and get and every criteria query need it.
	 */
	@SuppressWarnings("unused")
	CustomService() {
	}

	public CustomService(Class<T> type) {
		this.type = type;
	}

	/**
	 * Update entity
	 * 
	 * @param entity
	 */
	@Transactional
	public void update(T entity) {
		getSession().update(entity);
	}

	/**
	 * Delete entity
	 * 
	 * @param entity
	 */
	@Transactional
	public void delete(T entity) {
		getSession().delete(entity);
	}

	/**
	 * Save entity
	 * 
	 * @param entity
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public PK save(T entity) {
		// The cast assumes the identifier returned by Hibernate is of type PK.
		return (PK) getSession().save(entity);
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public Session getSession() {
		// Uses the session bound to the current transaction, which is why the data methods are
		// @Transactional.
		return getSessionFactory().getCurrentSession();
	}

	/**
	 * Find array of entities by specified criteria
	 * 
	 * @param dc - DetachedCriteria instance
	 * @return List<T> - array of entities
	 */
	@Transactional
	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(DetachedCriteria dc) {
		Criteria crit = dc.getExecutableCriteria(getSession());
		return crit.list();
	}

	/**
	 * Find List of entities with pagination
	 * 
	 * @param dc DetachedCriteria instance with query for entities
	 * @param start Result index to start collecting entities
	 * @param limit Maximum number of entities to return
	 * @return List of entities as specified by search criteria (dc parameter)
	 */
	@Transactional
	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(DetachedCriteria dc, int start, int limit) {
		Criteria crit = dc.getExecutableCriteria(getSession());
		// Both bounds are primitive ints, so this overload always applies a limit. Use the
		// one-argument form for all rows.
		crit.setMaxResults(limit);
		crit.setFirstResult(start);
		return crit.list();
	}

	/**
	 * Find entity by id
	 * 
	 * @param id
	 * @return T - entity
	 */
	@Transactional
	public T get(final PK id) {
		return getSession().get(type, (Serializable) id);
	}

	/**
	 * find all entities
	 * 
	 * @return List<T> - array of entities
	 */
	@Transactional
	public List<T> getAll() {
		return getAll(new String[0]);
	}

	/**
	 * find all entities
	 * 
	 * @return List<T> - array of entities
	 */
	@Transactional
	public List<T> getAll(String ... joins) {
		// No distinct-root transformer is applied, unlike HibernateBaseDao.getAll. A JOIN fetch of
		// a collection can therefore repeat the root entity.
		Criteria dc = getSession().createCriteria(type);
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return dc.list();
	}

	/**
	 * find all entities with pagination
	 * 
	 * @param start - from what row
	 * @param limit - length
	 * @return List<T> - array of entities
	 */
	@Transactional
	public List<T> getAll(int start, int limit) {
		return getAll(start, limit, new String[0]);
	}

	/**
	 * find all entities with pagination
	 * 
	 * @param start - from what row
	 * @param limit - length
	 * @return List<T> - array of entities
	 */
	@Transactional
	public List<T> getAll(int start, int limit, String ... joins) {
		Criteria dc = getSession().createCriteria(type).setFirstResult(start).setMaxResults(limit);
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return dc.list();
	}

	@Transactional
	public T get(PK id, String ... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		dc.add(Restrictions.idEq(id));
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		List<T> list = findByCriteria(dc);
		// idEq matches one entity, but a collection join can repeat it, so the first row is taken.
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	@Transactional
	public T getByField(String field, Object value, String ... joins) {
		DetachedCriteria criteria = DetachedCriteria.forClass(type);
		criteria.add(Restrictions.eq(field, value));
		for (String join: joins) {
			criteria.setFetchMode(join, FetchMode.JOIN);
		}
		List<T> obj = findByCriteria(criteria);
		// When several entities match, only the first is returned.
		if (obj.isEmpty()) {
			return null;
		}
		return obj.get(0);
	}

	@Transactional
	public void delete(Iterable<PK> ids) {
		// Each id is loaded and deleted in turn, inside the caller's transaction.
		for (PK id: ids) {
			T obj = get(id);
			delete(obj);
		}
	}
}
