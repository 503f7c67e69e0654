/*
 * Keeps CustomFileEntity rows through the transaction-bound Hibernate session. Every public method
 * runs in the class-level transaction. Each lookup by id goes through getEntity, so an unknown id
 * raises IllegalArgumentException instead of yielding null.
 */
package com.valdador.pwfl.customfile;

import com.valdador.pwfl.customfile.dao.CustomFileEntity;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Makes, finds, renames and deletes the program's kept files.
 */
@Service
@Transactional
public class CustomFileService {

	@Autowired
	private SessionFactory sessionFactory;

	/** A new empty file of the name; its id. */
	public Long createNewFile(String fileName) {
		return (Long) sessionFactory.getCurrentSession().save(new CustomFileEntity(fileName));
	}

	public CustomFile getFile(Long id) {
		return new CustomFile(getEntity(id));
	}

	public CustomFileEntity getEntity(Long id) {
		CustomFileEntity entity = sessionFactory.getCurrentSession().get(CustomFileEntity.class, id);
		if (entity == null) {
			throw new IllegalArgumentException("No custom file " + id);
		}
		return entity;
	}

	public void changeFileName(Long id, String fileName) {
		// Nothing is saved explicitly: the loaded entity is managed by the session, so the new
		// name is written when the transaction commits.
		getEntity(id).setFileName(fileName);
	}

	public void deleteFile(Long id) {
		sessionFactory.getCurrentSession().delete(getEntity(id));
	}
}
