/*
 * Adds write operations to BaseFinderImpl. delete, update and save each pass straight to the DAO
 * inside a read-write transaction, and save returns the key the DAO produces.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.support.EditableDao;
import com.valdador.pwfl.support.EditableService;

import java.io.Serializable;

import org.springframework.transaction.annotation.Transactional;

public abstract class EditableServiceImpl<T, PK extends Serializable, Dao extends EditableDao<T, PK>>
        extends BaseFinderImpl<T, PK, Dao> implements EditableService<T, PK> {

    @Override
    @Transactional
    public void delete(T entity) {
        dao.delete(entity);
    }

    @Override
    @Transactional
    public void update(T entity) {
        dao.update(entity);
    }

    @Override
    @Transactional
    public PK save(T entity) {
        return dao.save(entity);
    }

}
