/*
 * Enumerates the administrable permissions as a fixed tree. Each constant names its parent, the
 * right level string the rights builder produces for it, and the message key of its label.
 * PermissionsService matches stored rights against the normalized rightLevel, sorts by declaration
 * order, and builds its tree by walking the constants in that order.
 */
package com.valdador.pwfl.administration.permissions;

import com.talrarex.database.authorization.RightTreeBuilder;

/**
 * The permissions the administration grants users and groups, each a right at a level of the
 * rights tree; parent is the permission whose level lies above it.
 */
public enum PermissionType {

	/**
	 * Parents must be declared before their children: getTree looks up each parent node while
	 * walking values(), and a parent declared later would not be there yet.
	 */
	SYSTEM(null, RightTreeBuilder.builder().system().build(), "System"),
	ADMIN(SYSTEM, RightTreeBuilder.builder().system().admin().build(), "Administracja"),
	ARCHIVE(SYSTEM, RightTreeBuilder.builder().system().archive().build(), "Archiwum"),
	DOC_CLASSES(ARCHIVE, RightTreeBuilder.builder().system().archive().docClasses().build(), "Klasy_dokumentow"),
	LINK(ARCHIVE, RightTreeBuilder.builder().system().archive().links().build(), "Zestawy_dokumentow"),
	WORKFLOW(SYSTEM, RightTreeBuilder.builder().system().workflow().build(), "Obieg_dokumentow"),
	/**
	 * The process permissions sit under WORKFLOW even though their levels pass through an
	 * intermediate processes level that has no constant of its own.
	 */
	CREATE_PROCESS(WORKFLOW, RightTreeBuilder.builder().system().workflow().processes().create().build(), "Tworzenie_procesow"),
	SEARCH_PROCESS(WORKFLOW, RightTreeBuilder.builder().system().workflow().processes().view().build(), "Wyszukiwanie_procesow"),
	STATS(WORKFLOW, RightTreeBuilder.builder().system().workflow().processes().stats().build(), "Statystyki"),
	HISTORY(WORKFLOW, RightTreeBuilder.builder().system().workflow().processes().history().build(), "History"),
	CALENDAR(WORKFLOW, RightTreeBuilder.builder().system().workflow().calendar().build(), "Kalendarz"),
	USER_ACCOUNT(SYSTEM, RightTreeBuilder.builder().system().userAccount().build(), "Konto_uzytkownika"),
	REPORTS(SYSTEM, RightTreeBuilder.builder().system().reports().build(), "Raporty"),
	VIEWS(SYSTEM, RightTreeBuilder.builder().system().views().build(), "Widoki"),
	PLUGINS(SYSTEM, RightTreeBuilder.builder().system().plugins().build(), "Moduly"),
	HIDE_SYSTEM_DASHBOARD(SYSTEM, RightTreeBuilder.builder().system().hideSystemDashboard().build(), "Ukryj_pulpit_systemowy");

	private final PermissionType parent;
	private final String rightLevel;
	private final String messageKey;

	PermissionType(PermissionType parent, String rightLevel, String messageKey) {
		this.parent = parent;
		this.rightLevel = rightLevel;
		this.messageKey = messageKey;
	}

	/** The key of the permission's name in the message bundle. */
	public String getMessageKey() {
		return messageKey;
	}

	public PermissionType getParent() {
		return parent;
	}

	public String getRightLevel() {
		return rightLevel;
	}
}
