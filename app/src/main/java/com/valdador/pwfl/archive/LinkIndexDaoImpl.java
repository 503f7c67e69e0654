/*
 * Repository for LinkIndex entities, built on the generic editable Hibernate DAO, that also lists
 * one link's indexes.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class LinkIndexDaoImpl extends HibernateEditableDao<LinkIndex, Long> implements LinkIndexDao {

	/** The indexes of the link in their order. */
	@Override
	public List<LinkIndex> findByLinkId(Long linkId) {
		// Ascending "order" makes list position equal place in the link, which is what the
		// service's move-up and last-position logic read.
		return findByCriteria(DetachedCriteria.forClass(LinkIndex.class).add(Restrictions.eq("link.id", linkId)).addOrder(Order.asc("order")));
	}
}
