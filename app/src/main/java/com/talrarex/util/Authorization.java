package com.talrarex.util;

import com.talrarex.util.exception.AdditionalFileRightsClassNotFoundException;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Rights of users to parts of the system, looked up by their path in the rights tree (see
 * RightTreeBuilder). A right level of 0 is full access, 1 read access and -1 none. The program
 * holds no rights tree yet, so no user has a right: every check answers -1 or false.
 */
public final class Authorization {

	public static final int NO_RIGHT = -1;

	private static final java.util.List<ChangeRightListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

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
		listeners.forEach(listener -> listener.rightChanged(resourceId, isGroup));
	}

	private Authorization() {
	}

	public static int checkRight(Connection connection, String rightLevel, String userId, boolean inherited,
			boolean cached) {
		return NO_RIGHT;
	}

	/** The form most callers use, on a connection of its own. */
	public static int checkRight(String rightLevel, String userId, boolean inherited, boolean cached)
			throws SQLException {
		return checkRight(null, rightLevel, userId, inherited, cached);
	}

	public static int CheckRight(String rightLevel, String userId, boolean inherited) {
		return checkRight(null, rightLevel, userId, inherited, false);
	}

	public static boolean hasGlobalArchiveRights(String userId) {
		return false;
	}

	public static boolean hasRightsToDetachDocument(ActivityDocument activityDocument, String userId,
			Long documentClassId) {
		return false;
	}

	public static boolean hasRightsToModifyFile(String userId, Long documentClassId) {
		return false;
	}

	public static boolean hasRightsToReadFile(String userId, Long fileId) {
		return false;
	}

	public static boolean hasRightsToViewDocument(String userId, long fileId, long newestFileId, String processId,
			String processRightKey) throws AdditionalFileRightsClassNotFoundException {
		return false;
	}

}
