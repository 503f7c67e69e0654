package com.valdador.pwfl.support;

import java.io.Serializable;

/**
 * Adds the write operations on top of the BaseFinder reads. save returns the generated key.
 */
public interface EditableService<T, PK extends Serializable> extends BaseFinder<T, PK> {
	
	/**
     * Update object in DB.
     * 
     * @param entity object to update
     */
    void update(T entity);
    
    /**
     * Save object to DB.
     * 
     * @param entity object to save
     * @return generated object id (or primary key)
     */
    PK save(T entity);
    
    /**
     * Delete object in DB.
     * 
     * @param entity object to delete
     */
    void delete(T entity);
    
}
