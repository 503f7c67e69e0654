package com.talrarex.util;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.exception.AdditionalFileRightsClassNotFoundException;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * Rights of users and groups to parts of the system, kept in the database (pm_rights, see
 * {@link Right}) by their path in the rights tree (see RightTreeBuilder), e.g.
 * "System.Archive.DocClasses.7.read"; paths are compared in lower case. Granting a right marks
 * each level above it as a partial right. A check answers 0 when the right is granted at that
 * level or at a level above it, 1 when only rights below it are granted, and -1 when none is. A
 * user's check counts the rights of its groups, unless only its own rights are asked for.
 */
public final class Authorization {

	public static final int NO_RIGHT = -1;
	public static final int FULL_RIGHT = Right.FULL;
	public static final int PARTIAL_RIGHT = Right.PARTIAL;

	private static final String DOC_CLASS_CONDITIONS_QUERY = "SELECT condition FROM pm_docclassconditionprotection "
			+ "WHERE userid = ? AND isgroup = ? AND docclassid = ?";

	private static final java.util.List<ChangeRightListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The rights of each user ("U:") and group ("G:") read so far, dropped when they change. */
	private static final Map<String, List<Right>> rightsTrees = new ConcurrentHashMap<>();

	/**
	 * The listener is told of every change of a user's or group's rights.
	 */
	public static void addListener(ChangeRightListener listener) {
		listeners.add(listener);
	}

	/**
	 * Tells the listeners that the rights of the user, or of the group when isGroup, have changed;
	 * the methods that change rights call it.
	 */
	public static void rightChanged(String resourceId, boolean isGroup) {
		clearRightsTree(resourceId);
		listeners.forEach(listener -> listener.rightChanged(resourceId, isGroup));
	}

	private Authorization() {
	}

	/**
	 * The right of the user (or of the group when isGroup) at the level: 0 granted, 1 granted only
	 * below it, -1 none. With ownOnly, a user's groups are not counted. The check runs in the
	 * program's Hibernate transaction, not on the connection given.
	 */
	public static int checkRight(Connection connection, String rightLevel, String userId, boolean isGroup,
			boolean ownOnly) throws SQLException {
		if (userId == null) {
			return NO_RIGHT;
		}
		String level = RightsManager.normalize(rightLevel);
		return read(session -> {
			int right = evaluate(rightsOf(session, userId, isGroup), level);
			if (!isGroup && !ownOnly && right != FULL_RIGHT) {
				for (String group : groupsOf(session, userId)) {
					right = better(right, evaluate(rightsOf(session, group, true), level));
				}
			}
			return right;
		});
	}

	/** The form most callers use, on a connection of its own. */
	public static int checkRight(String rightLevel, String userId, boolean isGroup, boolean ownOnly)
			throws SQLException {
		return checkRight(null, rightLevel, userId, isGroup, ownOnly);
	}

	public static int CheckRight(String rightLevel, String userId, boolean isGroup) {
		return CheckRight(rightLevel, userId, isGroup, false);
	}

	public static int CheckRight(String rightLevel, String userId, boolean isGroup, boolean ownOnly) {
		try {
			return checkRight(null, rightLevel, userId, isGroup, ownOnly);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As {@link #CheckRight(String, String, boolean)}, on the caller's connection. */
	public static int CheckRight(String rightLevel, String userId, boolean isGroup, Connection connection) {
		return CheckRight(rightLevel, userId, isGroup, false);
	}

	/** An administrator holds the administration right (System.Admin, or the whole System). */
	public static boolean checkIsUserAdmin(String userName) {
		return CheckRight(RightTreeBuilder.builder().system().admin().build(), userName, false) == FULL_RIGHT;
	}

	/** Grants the right at the level (full) and marks the levels above it as partial rights. */
	public static void addRight(String rightLevel, String resourceId, boolean isGroup) {
		AddRight(rightLevel, resourceId, isGroup, true);
	}

	/**
	 * Grants the right at the level, in full or as a partial one, and marks each level above it
	 * as a partial right where it holds none.
	 */
	public static void AddRight(String rightLevel, String resourceId, boolean isGroup, boolean full) {
		String level = RightsManager.normalize(rightLevel);
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			String[] parts = level.split("\\.");
			StringBuilder path = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				path.append(i > 0 ? "." : "").append(parts[i]);
				byte type = i == parts.length - 1 && full ? Right.FULL : Right.PARTIAL;
				Right right = RightsManager.getRight(session, resourceId, isGroup, path.toString());
				if (right == null) {
					session.save(new Right(resourceId, isGroup, path.toString(), type));
				} else if (type == Right.FULL && right.getType() != Right.FULL) {
					right.setType(type);
				}
			}
		});
		rightChanged(resourceId, isGroup);
	}

	/** Takes away the right at the level and all below it. */
	public static void deleteRight(String rightLevel, String resourceId, boolean isGroup) {
		deleteRight(rightLevel, resourceId, isGroup, new String[0]);
	}

	/** As deleteRight, within the caller's Hibernate transaction (whose session is given). */
	public static void deleteRight(Session session, String rightLevel, String resourceId, boolean isGroup) {
		deleteRight(rightLevel, resourceId, isGroup);
	}

	/**
	 * Takes away the right at the level and all below it but those whose level matches one of the
	 * excluded patterns (SQL LIKE patterns, e.g. "system.archive.docclasses%"); a partial right
	 * left with nothing below it goes too.
	 */
	public static void deleteRight(String rightLevel, String resourceId, boolean isGroup, String[] excludedRights) {
		String level = RightsManager.normalize(rightLevel);
		List<Pattern> excluded = Arrays.stream(excludedRights).map(Authorization::likePattern).collect(Collectors.toList());
		TransactionWrapper.get().doInHibernateTransaction(session -> {
			List<Right> rights = RightsManager.getRights(session, resourceId, isGroup);
			List<Right> kept = new ArrayList<>();
			for (Right right : rights) {
				boolean below = right.getLevel().equals(level) || right.getLevel().startsWith(level + ".");
				if (below && excluded.stream().noneMatch(pattern -> pattern.matcher(right.getLevel()).matches())) {
					session.delete(right);
				} else {
					kept.add(right);
				}
			}
			List<Right> byDepth = new ArrayList<>(kept);
			byDepth.sort((a, b) -> b.getLevel().length() - a.getLevel().length());
			for (Right right : byDepth) {
				if (right.getType() == Right.PARTIAL && kept.stream().noneMatch(other -> other.getLevel().startsWith(right.getLevel() + "."))) {
					session.delete(right);
					kept.remove(right);
				}
			}
		});
		rightChanged(resourceId, isGroup);
	}

	/** The users (or groups) granted the right at this level. */
	public static Set<String> listRights(String rightLevel, boolean isGroup) {
		return read(
				session -> new HashSet<>(RightsManager.getResources(session, rightLevel, isGroup, Right.FULL)));
	}

	/** Drops every cached rights tree: the next checks read the database. */
	public static void invalidateCache() {
		rightsTrees.clear();
	}

	/** Drops the cached rights tree of the user and of the group of this name. */
	public static void clearRightsTree(String resourceId) {
		rightsTrees.remove(key(resourceId, false));
		rightsTrees.remove(key(resourceId, true));
	}

	/**
	 * A process type whose visibility nobody is granted is visible to all; otherwise only to those
	 * granted it.
	 */
	public static boolean isProcessVisibleToUser(String userName, String processDefId) {
		String level = RightTreeBuilder.builder().system().workflow().processes().processVisibility().custom(processDefId).build();
		boolean restricted = read(session -> RightsManager.isAnyRight(session, level));
		return !restricted || CheckRight(level, userName, false) == FULL_RIGHT;
	}

	/**
	 * The conditions on index values (e.g. "idx17 = 'ABC'") under which the user, or one of its
	 * groups, may see documents of the class, joined by OR and put after the prefix; empty when
	 * there are none.
	 */
	public static String GetDocClassConditionProtection(String prefix, String userName, String docClassId) {
		List<String> conditions = read(session -> {
			List<String> found = new ArrayList<>(conditionsOf(session, userName, false, docClassId));
			for (String group : groupsOf(session, userName)) {
				found.addAll(conditionsOf(session, group, true, docClassId));
			}
			return found;
		});
		if (conditions.isEmpty()) {
			return "";
		}
		return prefix + conditions.stream().map(condition -> "(" + condition + ")").collect(Collectors.joining(" OR "));
	}

	public static boolean hasGlobalArchiveRights(String userId) {
		return CheckRight(RightTreeBuilder.builder().system().archive().docClasses().build(), userId, false) == FULL_RIGHT;
	}

	/** The user who attached the document, or one with the modify right to its class, may detach it. */
	public static boolean hasRightsToDetachDocument(ActivityDocument activityDocument, String userId,
			Long documentClassId) {
		boolean attachedByUser = activityDocument.getUser() != null && userId != null
				&& userId.equals(activityDocument.getUser().getUserName());
		return attachedByUser || hasRightsToModifyFile(userId, documentClassId);
	}

	public static boolean hasRightsToModifyFile(String userId, Long documentClassId) {
		return documentClassId != null && CheckRight(RightTreeBuilder.builder().system().archive().docClasses()
				.custom(documentClassId).modify().build(), userId, false) == FULL_RIGHT;
	}

	/** The read right to the class of the file. */
	public static boolean hasRightsToReadFile(String userId, Long fileId) {
		Long documentClassId = fileId == null ? null : read(
				session -> session.createQuery("select f.documentClass.id from WfFile f where f.id = :id", Long.class)
						.setParameter("id", fileId).uniqueResult());
		return documentClassId != null && CheckRight(RightTreeBuilder.builder().system().archive().docClasses()
				.custom(documentClassId).read().build(), userId, false) == FULL_RIGHT;
	}

	/** As {@link #hasRightsToReadFile(String, Long)}; the process the file is shown from grants no more. */
	public static boolean hasRightsToReadFile(String userId, Long fileId, String processRightKey) {
		return hasRightsToReadFile(userId, fileId);
	}

	/** The read right to the file or to its newest version. */
	public static boolean hasRightsToViewDocument(String userId, long fileId, long newestFileId, String processId,
			String processRightKey) throws AdditionalFileRightsClassNotFoundException {
		return hasRightsToReadFile(userId, fileId, processRightKey) || hasRightsToReadFile(userId, newestFileId, processRightKey);
	}

	/** A document reached by a link is shown to those with the read right to its class. */
	public static boolean hasRightsToDisplayDocumentByLink(Long documentClassId, String userName) {
		return CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(documentClassId).read().build(),
				userName, false) == FULL_RIGHT;
	}

	private static <T> T read(TransactionWrapper.HibernateCallable<T> callable) {
		return TransactionWrapper.get().doInHibernateTransaction(callable);
	}

	private static int evaluate(List<Right> rights, String level) {
		int result = NO_RIGHT;
		for (Right right : rights) {
			if (right.getLevel().equals(level)) {
				result = better(result, right.getType());
			} else if (right.getType() == Right.FULL && level.startsWith(right.getLevel() + ".")) {
				return FULL_RIGHT;
			}
		}
		return result;
	}

	private static int better(int right, int other) {
		if (right == FULL_RIGHT || other == FULL_RIGHT) {
			return FULL_RIGHT;
		}
		return Math.max(right, other);
	}

	private static List<Right> rightsOf(Session session, String resourceId, boolean isGroup) {
		return rightsTrees.computeIfAbsent(key(resourceId, isGroup), key -> {
			List<Right> rights = RightsManager.getRights(session, resourceId, isGroup);
			rights.forEach(session::evict);
			return rights;
		});
	}

	private static List<String> groupsOf(Session session, String userName) {
		return session.createQuery("select g.name from User u join u.groups g where u.userName = :userName", String.class)
				.setParameter("userName", userName).list();
	}

	private static List<String> conditionsOf(Session session, String resourceId, boolean isGroup, String docClassId) {
		return session.doReturningWork(connection -> {
			List<String> conditions = new ArrayList<>();
			try (java.sql.PreparedStatement statement = connection.prepareStatement(DOC_CLASS_CONDITIONS_QUERY)) {
				statement.setString(1, resourceId);
				statement.setBoolean(2, isGroup);
				statement.setLong(3, Long.parseLong(docClassId));
				try (java.sql.ResultSet resultSet = statement.executeQuery()) {
					while (resultSet.next()) {
						if (resultSet.getString(1) != null && !resultSet.getString(1).isBlank()) {
							conditions.add(resultSet.getString(1));
						}
					}
				}
			}
			return conditions;
		});
	}

	private static Pattern likePattern(String like) {
		StringBuilder regex = new StringBuilder();
		for (char c : RightsManager.normalize(like).toCharArray()) {
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString());
	}

	private static String key(String resourceId, boolean isGroup) {
		return (isGroup ? "G:" : "U:") + resourceId;
	}

}
