/*
 * Checks whether a document class association already links a given parent class to a given child
 * class, by counting matching rows with a Hibernate criteria query.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentClassAssociationDaoImpl extends HibernateEditableDao<DocumentClassAssociation, Long> implements DocumentClassAssociationDao {

	/**
	 * Whether the parent class is associated with the child class already.
	 */
	@Override
	public boolean associationExists(DocumentClassAssociation association) {
		// Only this direction is matched, so an association with parent and child swapped is not
		// counted. Any count above zero gives true, so duplicate rows also give true.
		return countByCriteria(DetachedCriteria.forClass(DocumentClassAssociation.class)
				.add(Restrictions.eq("parentClass", association.getParentClass()))
				.add(Restrictions.eq("childClass", association.getChildClass()))) > 0;
	}
}
