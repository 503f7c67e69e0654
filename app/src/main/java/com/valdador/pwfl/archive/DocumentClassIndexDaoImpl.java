/*
 * A Hibernate DAO for document class indexes, adding a lookup of one class's indexes in their
 * display order.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentClassIndexDaoImpl extends HibernateEditableDao<DocumentClassIndex, Long> implements DocumentClassIndexDao {

	/** The indexes of the class in their order. */
	@Override
	public List<DocumentClassIndex> findByDocumentClassId(long documentClassId) {
		// Ordering by id after orderId gives indexes with the same orderId a fixed order.
		return findByCriteria(DetachedCriteria.forClass(DocumentClassIndex.class)
				.add(Restrictions.eq("documentClass.id", documentClassId)).addOrder(Order.asc("orderId")).addOrder(Order.asc("id")));
	}
}
