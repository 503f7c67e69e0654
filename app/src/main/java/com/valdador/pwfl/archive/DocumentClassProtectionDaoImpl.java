/*
 * A Hibernate DAO for document class protections under a composite key; getByResource lists the
 * rows whose key holds the given resource id and group flag.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentClassProtectionDaoImpl extends HibernateEditableDao<DocumentClassProtection, DocumentClassProtectionPk>
		implements DocumentClassProtectionDao {

	@Override
	public List<DocumentClassProtection> getByResource(String resource, boolean isGroup) {
		return findByCriteria(DetachedCriteria.forClass(DocumentClassProtection.class)
				.add(Restrictions.eq("pk.resourceId", resource))
				.add(Restrictions.eq("pk.isGroup", isGroup)));
	}
}
