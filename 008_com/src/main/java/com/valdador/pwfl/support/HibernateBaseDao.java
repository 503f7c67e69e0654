/*
 * Implements BaseDao's generic entity lookups on Hibernate's Criteria API, using the current
 * session of the Spring-injected SessionFactory. Concrete subclasses fix the entity type through
 * their generic arguments, and the queried class is read from those arguments. Most lookups build
 * a DetachedCriteria and pass it to one of the two findByCriteria methods. Single-result lookups
 * take the first row of the returned list. Counts swap in a row-count projection, and the scroll
 * methods wrap a Hibernate cursor in EntityScroll.
 */
package com.valdador.pwfl.support;

import com.valdador.pwfl.support.hibernate.criterion.HibernateCriteria;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public abstract class HibernateBaseDao<T, PK extends Serializable> implements BaseDao<T, PK> {

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * getCurrentSession needs a session bound to the current context, such as an open transaction,
	 * or it throws.
	 */
	public Session getSession() {
		return getSessionFactory().getCurrentSession();
	}

	/**
	 * Taken from the subclass's declared superclass: for a class extending
	 * HibernateBaseDao<Account, Long>, this is Account. It needs a direct subclass with concrete
	 * type arguments, or the cast to ParameterizedType fails during construction.
	 */
	protected Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public List<T> findByCriteria(DetachedCriteria dc) {
		Criteria crit = dc.getExecutableCriteria(getSession());
		return crit.list();
	}

	@Override
	public EntityScroll<T> scrollByCriteria(DetachedCriteria dc) {
		// Null bounds leave the query unpaged.
		return scrollByCriteria(dc, null, null);
	}

	@Override
	public EntityScroll<T> scrollByCriteria(DetachedCriteria dc, Integer start, Integer limit) {
		Criteria criteria = dc.getExecutableCriteria(getSession());
		if (limit != null) {
			criteria.setMaxResults(limit);
		}
		if (start != null) {
			criteria.setFirstResult(start);
		}
		return new EntityScroll<>(criteria.scroll());
	}

	@Override
	public List<T> findByCriteria(DetachedCriteria dc, Integer firstResult, Integer maxResults) {
		Criteria crit = dc.getExecutableCriteria(getSession());
		// A maxResults of zero or below is ignored and means no limit, unlike scrollByCriteria,
		// which applies any non-null limit.
		if (maxResults != null && maxResults > 0) {
			crit.setMaxResults(maxResults);
		}
		if (firstResult != null) {
			crit.setFirstResult(firstResult);
		}
		return crit.list();
	}

	@Override
	public List<T> findByCriteria(HibernateCriteria<T> criteria) {
		return findByCriteria(criteria.unwrap());
	}

	@Override
	public List<T> findByCriteria(HibernateCriteria<T> criteria, Integer firstResult, Integer maxResults) {
		return findByCriteria(criteria.unwrap(), firstResult, maxResults);
	}

	@Override
	public T get(final PK id) {
		return (T) getSession().get(type, id);
	}

	@Override
	public List<T> getAll(String ... joins) {
		Criteria dc = getSession().createCriteria(type);
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		// Join fetching a collection repeats the root row once per child, so the duplicates are
		// folded back into distinct entities in memory.
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return dc.list();
	}

	public List<T> getAll(int start, int limit, String ... joins) {
		Criteria dc = getSession().createCriteria(type);
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		// The limit and offset apply to SQL rows before deduplication, so with a collection join a
		// page can hold fewer than limit distinct entities.
		return dc.
				setMaxResults(limit).
				setFirstResult(start).
				list();
	}

	@Override
	public T get(PK id, String ... joins) {
		// With no joins, this goes straight to Session.get, which may return an instance already
		// held by the session.
		if (joins.length == 0)
			return get(id);
		DetachedCriteria dc = DetachedCriteria.forClass(type);
		dc.add(Restrictions.idEq(id));
		for (String join: joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		// No distinct transformer is set here, so a collection join can repeat the entity; the
		// first row is returned.
		List<T> list = findByCriteria(dc);
		if (list != null && !list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public T getByField(String field, Object value, String ... joins) {
		DetachedCriteria criteria = DetachedCriteria.forClass(type);
		criteria.add(Restrictions.eq(field, value));
		for (String join: joins) {
			criteria.setFetchMode(join, FetchMode.JOIN);
		}
		List<T> obj = findByCriteria(criteria);
		if (obj.isEmpty()) {
			return null;
		}
		return obj.get(0);
	}

	@Override
	public long countByCriteria(DetachedCriteria dc) {
		// This replaces the caller's criteria projection, so the same DetachedCriteria returns
		// counts, not entities, if it is reused afterwards.
		dc.setProjection(Projections.rowCount());
		return (Long) dc.getExecutableCriteria(getSession()).uniqueResult();
	}

	@Override
	public long countByCriteria(HibernateCriteria<T> criteria) {
		return countByCriteria(criteria.unwrap());
	}

	@Override
	public long countAll() {
		return countByCriteria(DetachedCriteria.forClass(type));
	}

	@Override
	public T findOneByProperty(String propName, Object value, String ... joins) {
		// Null bounds fetch every match even though only the first is kept.
		List<T> list = findByProperty(propName, value, null, null, joins);
		if (list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public List<T> findByProperty(String propName, Object value, Integer firstResult, Integer maxResults, String... joins) {
		DetachedCriteria criteria = DetachedCriteria.forClass(type);
		criteria.add(Restrictions.eq(propName, value));
		for (String join: joins) {
			criteria.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(criteria, firstResult, maxResults);
	}

	@Override
	public T findOne(DetachedCriteria dc) {
		// Offset 0 with a limit of 1 fetches at most one row, and null is returned when nothing
		// matches.
		List<T> list = findByCriteria(dc, 0, 1);
		if (list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public T findOne(HibernateCriteria<T> criteria) {
		return findOne(criteria.unwrap());
	}

	@Override
	public String[] propertyList() {
		// Reads the property names from Hibernate's mapping metadata for the entity class.
		return sessionFactory.getClassMetadata(type).getPropertyNames();
	}
}
