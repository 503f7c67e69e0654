package com.valdador.pwfl.support;

import java.io.Serializable;

/**
 * Write side of BaseDao. After merge, make further changes on the returned instance, not on the
 * argument.
 */
public interface EditableDao<T, PK extends Serializable> extends BaseDao<T, PK> {
	
	/**
	 * Delete entity and all relationships 
	 * 
	 * @param entity
	 */
	void delete(T entity);

	/**
	 * Save entity and return primary key for this entity
	 * 
	 * @param entity
	 * @return primary key for persisted {@code entity}
	 */
	PK save(T entity);
	
	/**
	 * Update entity
	 * 
	 * @param entity
	 */
	void update(T entity);

	/**
	 * Merge entity and return managed instance
	 * 
	 * @param object
	 * @return merged instance of object
	 */
	T merge(T object);
	
	/**
	 * Refresh entity from database
	 * 
	 * @param object
	 */
	void refresh(T object);
	
	
	/**
	 * Flush session
	 */
	void flush();
	
}
