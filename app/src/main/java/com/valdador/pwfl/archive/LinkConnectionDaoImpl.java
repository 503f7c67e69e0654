/*
 * Repository for LinkConnection entities, built on the generic editable Hibernate DAO, that also
 * finds the connections made to one document class index.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class LinkConnectionDaoImpl extends HibernateEditableDao<LinkConnection, Long> implements LinkConnectionDao {

	@Override
	public List<LinkConnection> getLinkConnectionsForDocClassIndex(Long documentClassIndexId, String... joins) {
		// The joins are handed unchanged to findByProperty.
		return findByProperty("documentClassIndex.id", documentClassIndexId, null, null, joins);
	}
}
