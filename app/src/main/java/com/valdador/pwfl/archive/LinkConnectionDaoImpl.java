package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class LinkConnectionDaoImpl extends HibernateEditableDao<LinkConnection, Long> implements LinkConnectionDao {

	@Override
	public List<LinkConnection> getLinkConnectionsForDocClassIndex(Long documentClassIndexId, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(LinkConnection.class).add(Restrictions.eq("documentClassIndex.id", documentClassIndexId));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}
}
