package com.talrarex.database.authorization;

import com.talrarex.util.Authorization;

import java.util.List;
import java.util.Locale;

import org.hibernate.Session;

/**
 * Reads and writes the nodes of the rights trees (pm_rights) on the caller's Hibernate session.
 * Levels are compared in lower case; each change drops the resource's cached rights in
 * {@link Authorization}.
 */
public final class RightsManager {

	private RightsManager() {
	}

	public static String normalize(String level) {
		return level == null ? "" : level.trim().toLowerCase(Locale.ROOT);
	}

	/** The rights of the user (or group) in its tree. */
	public static List<Right> getRights(Session session, String resourceId, boolean isGroup) {
		return session.createQuery("from Right r where r.resource = :resource and r.isGroup = :isGroup", Right.class)
				.setParameter("resource", resourceId).setParameter("isGroup", isGroup).list();
	}

	public static Right getRight(Session session, String resourceId, boolean isGroup, String level) {
		return session.createQuery("from Right r where r.resource = :resource and r.isGroup = :isGroup and r.level = :level",
				Right.class).setParameter("resource", resourceId).setParameter("isGroup", isGroup)
				.setParameter("level", normalize(level)).uniqueResult();
	}

	/** The rights of the resource whose level starts with the given one ("system.archive.docclasses." gives its classes). */
	public static List<Right> getRightHierarchy(Session session, String resourceId, boolean isGroup, String levelPrefix) {
		return session.createQuery("from Right r where r.resource = :resource and r.isGroup = :isGroup and r.level like :prefix "
				+ "order by r.level", Right.class).setParameter("resource", resourceId).setParameter("isGroup", isGroup)
				.setParameter("prefix", normalize(levelPrefix).replace("%", "\\%").replace("_", "\\_") + "%").list();
	}

	/** The resources (users, or groups) that hold the right at this very level. */
	public static List<String> getResources(Session session, String level, boolean isGroup, Byte type) {
		return session.createQuery("select r.resource from Right r where r.level = :level and r.isGroup = :isGroup and r.type = :type",
				String.class).setParameter("level", normalize(level)).setParameter("isGroup", isGroup)
				.setParameter("type", type).list();
	}

	public static boolean isAnyRight(Session session, String level) {
		return !session.createQuery("select r.id from Right r where r.level = :level", Long.class)
				.setParameter("level", normalize(level)).setMaxResults(1).list().isEmpty();
	}

	public static Right addRight(Session session, String resourceId, boolean isGroup, String level, Byte type) {
		Right right = new Right(resourceId, isGroup, normalize(level), type);
		session.save(right);
		Authorization.clearRightsTree(resourceId);
		return right;
	}

	public static void changeRight(Session session, Right right) {
		session.update(right);
		Authorization.clearRightsTree(right.getResource());
	}

	public static void deleteRight(Session session, Right right) {
		session.delete(right);
		Authorization.clearRightsTree(right.getResource());
	}
}
