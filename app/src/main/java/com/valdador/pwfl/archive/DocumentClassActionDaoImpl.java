/*
 * Extends the generic Hibernate DAO for document class actions with a lookup of one class's
 * actions, sorted by id, that can join-fetch named associations.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentClassActionDaoImpl extends HibernateEditableDao<DocumentClassAction, Long> implements DocumentClassActionDao {

	@Override
	public List<DocumentClassAction> findByDocumentClass(Long documentClassId, String... fields) {
		DetachedCriteria dc = DetachedCriteria.forClass(DocumentClassAction.class)
				.add(Restrictions.eq("documentClass.id", documentClassId)).addOrder(Order.asc("id"));
		// Each field named is fetched by join in the same query; with no fields, only the actions
		// are loaded.
		for (String field : fields) {
			dc.setFetchMode(field, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}
}
