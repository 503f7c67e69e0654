package com.valdador.pwfl.support;

import java.io.Serializable;

/**
 * HibernateBaseDao with the write operations of EditableDao, run on the current session.
 */
public abstract class HibernateEditableDao<T, PK extends Serializable> extends HibernateBaseDao<T, PK>
		implements EditableDao<T, PK> {

	@Override
	public void delete(T entity) {
		getSession().delete(entity);
	}

	/**
	 * Persists the entity, so that the JPA cascades of its mapping (PERSIST) reach its new
	 * associations, and returns the key it got.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public PK save(T entity) {
		getSession().persist(entity);
		return (PK) getSession().getIdentifier(entity);
	}

	@Override
	public void update(T entity) {
		getSession().update(entity);
	}

	@Override
	@SuppressWarnings("unchecked")
	public T merge(T object) {
		return (T) getSession().merge(object);
	}

	@Override
	public void refresh(T object) {
		getSession().refresh(object);
	}

	@Override
	public void flush() {
		getSession().flush();
	}
}
