/*
 * Returns the ids of the processes a stored file is attached to, over the base DAO's Hibernate
 * session, as a scroll instead of a loaded list.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.support.EntityScroll;
import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.ScrollMode;
import org.springframework.stereotype.Repository;

@Repository
public class ActivityDocumentDaoImpl extends HibernateEditableDao<ActivityDocument, Long> implements ActivityDocumentDao {

	/**
	 * The ids of the processes that the file is attached to, each once.
	 */
	@Override
	public EntityScroll<String> scrollProcessesByFileId(Long fileId) {
		// FORWARD_ONLY means the scroll can only move on to the next row; the file id is bound as
		// a named parameter.
		return new EntityScroll<>(getSession()
				.createQuery("select distinct d.process.processId from ActivityDocument d where d.file.id = :fileId")
				.setParameter("fileId", fileId).scroll(ScrollMode.FORWARD_ONLY));
	}
}
