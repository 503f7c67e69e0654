/*
 * Finds the file name template of a document class with a criteria on its documentClass id,
 * through findOne inherited from HibernateEditableDao.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class FileNameTemplateDaoImpl extends HibernateEditableDao<FileNameTemplate, Long> implements FileNameTemplateDao {

	@Override
	public FileNameTemplate findByDocumentClassId(Long documentClassId) {
		return findOne(DetachedCriteria.forClass(FileNameTemplate.class).add(Restrictions.eq("documentClass.id", documentClassId)));
	}
}
