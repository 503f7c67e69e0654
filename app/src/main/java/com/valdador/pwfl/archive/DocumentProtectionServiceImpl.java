/*
 * Reads and edits two kinds of document class protection: per-condition DocumentProtection rows
 * through one DAO, and per-resource DocumentClassProtection rows, keyed by class id, group flag
 * and name, through another. Every finder of condition rows starts from one criteria that is
 * ordered by id and narrowed to a class when an id is given, and may then be narrowed to a user or
 * group name. Resource lookups join a name's own rows, its rows as a group and, when asked, the
 * rows of each group the user belongs to, read through the current Hibernate session. The
 * class-level annotation runs every method in a transaction.
 */
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The protections of document classes: the conditions under which a user or group sees a class's
 * documents (pm_docclassconditionprotection) and the logical connection of a resource's conditions
 * on a class (pm_docclassprotection). The "condition" the callers pass to the finders is the
 * document class's id, as every caller hands it.
 */
@Service("documentProtectionService")
@Transactional
public class DocumentProtectionServiceImpl implements DocumentProtectionService {

	/** An index column in a condition (idx000 and the index's id), as the conditions name them. */
	private static final Pattern INDEX_COLUMN = Pattern.compile("idx000(\\d+)");

	/**
	 * Reads and writes the condition rows.
	 */
	@Autowired
	private DocumentProtectionDao documentProtectionDao;

	/**
	 * Reads and writes the per-resource rows, keyed by DocumentClassProtectionPk.
	 */
	@Autowired
	private DocumentClassProtectionDao documentClassProtectionDao;

	/**
	 * Used only for the group-membership query in getDocumentProtectionForResource, which needs
	 * the session bound to the surrounding transaction.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Base query for condition rows. Sorting by id gives callers a stable order. A null id adds no
	 * class filter and yields the rows of every class, which deleteByResource relies on.
	 */
	private static DetachedCriteria protections(Long documentClassId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(DocumentProtection.class).addOrder(Order.asc("id"));
		if (documentClassId != null) {
			criteria.add(Restrictions.eq("documentClass.id", documentClassId));
		}
		return criteria;
	}

	@Override
	public List<DocumentProtection> getDocumentProtectionForUser(String username, boolean forGroups, Long condition) {
		DetachedCriteria criteria = protections(condition);
		if (username != null) {
			criteria.add(Restrictions.eq("userId", username)).add(Restrictions.eq("isGroup", forGroups));
		}
		return documentProtectionDao.findByCriteria(criteria);
	}

	@Override
	public List<DocumentProtection> getDocumentProtectionForUser(String username, Long condition) {
		return getDocumentProtectionForUser(username, false, condition);
	}

	@Override
	public List<DocumentProtection> getDocumentProtectionForGroup(String groupName, Long condition) {
		return getDocumentProtectionForUser(groupName, true, condition);
	}

	@Override
	public List<DocumentProtection> getDocumentProtectionForResource(String resource, boolean relative, Long condition) {
		// The DAO result is copied into an ArrayList so the later lists can be appended to it.
		// Rows come in this order: the name's rows as a user, then its rows as a group, then, when
		// relative is true, the rows of each group it belongs to; nothing removes duplicates
		// between these sources.
		List<DocumentProtection> protections = new ArrayList<>(getDocumentProtectionForUser(resource, false, condition));
		protections.addAll(getDocumentProtectionForGroup(resource, condition));
		if (relative) {
			// HQL over the User entity's groups association. A name with no user, or a user
			// without groups, adds nothing.
			for (String group : sessionFactory.getCurrentSession()
					.createQuery("select g.name from User u join u.groups g where u.userName = :userName", String.class)
					.setParameter("userName", resource).list()) {
				protections.addAll(getDocumentProtectionForGroup(group, condition));
			}
		}
		return protections;
	}

	/** The protections of the document class with this id. */
	@Override
	public List<DocumentProtection> getDocumentProtection(Long id) {
		return documentProtectionDao.findByCriteria(protections(id));
	}

	@Override
	public void deleteDocumentProtection(Long id) {
		// Deleting an id with no row does nothing rather than raising an error.
		DocumentProtection protection = documentProtectionDao.get(id);
		if (protection != null) {
			documentProtectionDao.delete(protection);
		}
	}

	@Override
	public void createDocumentProtection(DocumentProtection documentProtection) {
		documentProtectionDao.save(documentProtection);
	}

	@Override
	public void updateDocumentProtection(DocumentProtection documentProtection) {
		// merge copies the given state onto the persistent row, so the caller's object itself is
		// not attached to the session.
		documentProtectionDao.merge(documentProtection);
	}

	@Override
	public int deleteByResource(String resource, boolean group) {
		// The null condition selects the resource's condition rows in every class. Its
		// per-resource rows are removed as well, but the returned count covers only the condition
		// rows. The same group flag is passed to both lookups.
		List<DocumentProtection> protections = getDocumentProtectionForUser(resource, group, null);
		protections.forEach(documentProtectionDao::delete);
		documentClassProtectionDao.getByResource(resource, group).forEach(documentClassProtectionDao::delete);
		return protections.size();
	}

	@Override
	public void createDocumentClassProtection(DocumentClassProtection documentClassProtection) {
		// Uses merge rather than save, so a row with an existing key is overwritten instead of
		// failing as a duplicate; create and update therefore behave the same.
		documentClassProtectionDao.merge(documentClassProtection);
	}

	@Override
	public void updateDocumentClassProtection(DocumentClassProtection documentClassProtection) {
		documentClassProtectionDao.merge(documentClassProtection);
	}

	@Override
	public DocumentClassProtection getDocumentClassProtection(DocumentClassProtectionPk documentClassProtectionPk) {
		return documentClassProtectionDao.get(documentClassProtectionPk);
	}

	@Override
	public DocumentClassProtection getDocumentClassProtection(String username, boolean forGroups, Long documentClassId) {
		// The key takes the class id first, then the group flag, then the name, which is the
		// reverse of this method's parameter order.
		return getDocumentClassProtection(new DocumentClassProtectionPk(documentClassId, forGroups, username));
	}

	@Override
	public void deleteDocumentClassProtection(DocumentClassProtectionPk documentClassProtectionPk) {
		// A key with no row does nothing.
		DocumentClassProtection protection = getDocumentClassProtection(documentClassProtectionPk);
		if (protection != null) {
			documentClassProtectionDao.delete(protection);
		}
	}

	@Override
	public void deleteDocumentClassProtection(String username, boolean forGroups, Long documentClassId) {
		deleteDocumentClassProtection(new DocumentClassProtectionPk(documentClassId, forGroups, username));
	}

	@Override
	public void deleteDocumentProtection(String username, boolean forGroups, Long documentClassId) {
		// Removes every condition row of the name and flag for the class. A null class id removes
		// them across all classes; a null name removes every row of the class whatever the flag.
		getDocumentProtectionForUser(username, forGroups, documentClassId).forEach(documentProtectionDao::delete);
	}

	/** The id of the first index column the condition names, or null. */
	@Override
	public Long getIndexIdFromCondition(DocumentProtection documentProtection) {
		if (documentProtection.getCondition() == null) {
			return null;
		}
		// find takes the first match anywhere in the text. Example: for "idx0007 = 1 and idx00012
		// > 2" the digits after idx000 are "7", so the result is 7. The digits are parsed as a
		// Long, so a number beyond Long's range throws NumberFormatException.
		Matcher matcher = INDEX_COLUMN.matcher(documentProtection.getCondition());
		return matcher.find() ? Long.valueOf(matcher.group(1)) : null;
	}
}
