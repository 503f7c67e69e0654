/*
 * Reads, grants, replaces and revokes the administrative permissions of users and groups by
 * translating between PermissionType constants and stored Right rows. A stored right counts as a
 * permission only when it is of type FULL and its level equals the normalized right level of a
 * constant, which typeOf decides. Reads and deletions run through the transaction wrapper's
 * Hibernate session, while grants go through Authorization.addRight. Edits and deletions end with
 * Authorization.rightChanged for the affected resource. The tree for the screen is built from the
 * enum alone, with labels from the message bundle.
 */
package com.valdador.pwfl.administration.permissions;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.transaction.support.TransactionWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The permissions of users and groups, kept as full rights (Authorization) at their levels of the
 * rights tree. Rights below those levels (of single document classes, processes...) are partial
 * permissions; deleting a resource's permissions keeps them unless asked to delete them too.
 */
@Service
public class PermissionsService {

	@Autowired
	private TransactionWrapper transactionWrapper;

	@Autowired
	private MessageHelperBean messageHelper;

	/** Every user and group holding at least one permission. */
	public List<Permissions> getPermissions() {
		// Levels are normalized here the same way typeOf normalizes them before comparing with
		// right.getLevel(), so both sides use the same form.
		List<String> levels = Arrays.stream(PermissionType.values()).map(type -> RightsManager.normalize(type.getRightLevel()))
				.collect(Collectors.toList());
		List<Right> rights = transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> session
				.createQuery("from Right r where r.type = :type and r.level in (:levels) order by r.resource", Right.class)
				.setParameter("type", Right.FULL).setParameterList("levels", levels).list());
		// Insertion order follows the query's ordering by resource, and ResourceId equality keeps
		// a user and a group of the same name apart.
		Map<ResourceId, Permissions> permissions = new LinkedHashMap<>();
		for (Right right : rights) {
			ResourceId resourceId = new ResourceId(right.getResource(), right.isGroup());
			Permissions resourcePermissions = permissions.computeIfAbsent(resourceId,
					id -> new Permissions(id.resourceName(), id.isGroup()));
			// Every row already passed the level filter, so typeOf normally finds a type; a row it
			// does not match is skipped.
			typeOf(right.getLevel()).ifPresent(type -> setPermissionBasedOnType(resourcePermissions, type));
		}
		return new ArrayList<>(permissions.values());
	}

	public List<PermissionType> getPermissionTypesForResourceId(ResourceId resourceId) {
		// Rights that are not FULL, or that sit at deeper levels, are left out; sorting uses
		// declaration order, so parents come before their children.
		return transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> RightsManager
				.getRights(session, resourceId.resourceName(), resourceId.isGroup()).stream()
				.filter(right -> right.getType() == Right.FULL)
				.map(right -> typeOf(right.getLevel()))
				.flatMap(java.util.Optional::stream)
				.sorted()
				.collect(Collectors.toList()));
	}

	/** Grants the permissions, keeping those the resource holds already. */
	public void addPermissions(ResourceId resourceId, List<PermissionType> permissionTypes) {
		for (PermissionType type : permissionTypes) {
			// Each type is added on its own; no rightChanged notice follows here, unlike in
			// editPermissions and deletePermission.
			Authorization.addRight(type.getRightLevel(), resourceId.resourceName(), resourceId.isGroup());
		}
	}

	/** The resource holds exactly the given permissions afterwards; its partial permissions stay. */
	public void editPermissions(ResourceId resourceId, List<PermissionType> permissionTypes) {
		transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> {
			for (Right right : RightsManager.getRights(session, resourceId.resourceName(), resourceId.isGroup())) {
				// Only full rights at a permission level can be deleted here; rights at other
				// levels stay. Example: holding SYSTEM and ADMIN and edited to SYSTEM and REPORTS,
				// ADMIN is deleted here and REPORTS is added below.
				boolean permission = right.getType() == Right.FULL && typeOf(right.getLevel()).isPresent();
				if (permission && !permissionTypes.contains(typeOf(right.getLevel()).get())) {
					RightsManager.deleteRight(session, right);
				}
			}
		});
		// Runs after the deleting transaction has finished, and re-adds the kept types along with
		// the new ones.
		addPermissions(resourceId, permissionTypes);
		Authorization.rightChanged(resourceId.resourceName(), resourceId.isGroup());
	}

	/**
	 * Takes the resource's permissions away, with deletePartialPermissions its partial ones too;
	 * false when it held none.
	 */
	public boolean deletePermission(ResourceId resourceId, boolean deletePartialPermissions) {
		boolean deleted = transactionWrapper.doInHibernateTransaction((org.hibernate.Session session) -> {
			boolean any = false;
			for (Right right : RightsManager.getRights(session, resourceId.resourceName(), resourceId.isGroup())) {
				boolean permission = right.getType() == Right.FULL && typeOf(right.getLevel()).isPresent();
				// With deletePartialPermissions, every right of the resource goes, whatever its
				// type or level.
				if (permission || deletePartialPermissions) {
					RightsManager.deleteRight(session, right);
					any = true;
				}
			}
			return any;
		});
		// Called even when nothing was deleted.
		Authorization.rightChanged(resourceId.resourceName(), resourceId.isGroup());
		return deleted;
	}

	public void setPermissionBasedOnType(Permissions permissions, PermissionType type) {
		// A constant with no case here sets no flag, so a new type needs a case here as well as a
		// field in Permissions.
		switch (type) {
			case SYSTEM -> permissions.setSystem(true);
			case ADMIN -> permissions.setAdmin(true);
			case ARCHIVE -> permissions.setArchive(true);
			case DOC_CLASSES -> permissions.setDocClasses(true);
			case LINK -> permissions.setLink(true);
			case WORKFLOW -> permissions.setWorkflow(true);
			case CREATE_PROCESS -> permissions.setCreateProcess(true);
			case SEARCH_PROCESS -> permissions.setSearchProcess(true);
			case STATS -> permissions.setStats(true);
			case HISTORY -> permissions.setHistory(true);
			case CALENDAR -> permissions.setCalendar(true);
			case USER_ACCOUNT -> permissions.setUserAccount(true);
			case REPORTS -> permissions.setReports(true);
			case VIEWS -> permissions.setViews(true);
			case PLUGINS -> permissions.setPlugins(true);
			case HIDE_SYSTEM_DASHBOARD -> permissions.setHideSystemDashboard(true);
		}
	}

	/** The permissions as a tree, each under the one whose level lies above it. */
	public List<PermissionTreeNode> getTree() {
		Map<PermissionType, PermissionTreeNode> nodes = new EnumMap<>(PermissionType.class);
		List<PermissionTreeNode> roots = new ArrayList<>();
		for (PermissionType type : PermissionType.values()) {
			PermissionTreeNode node = new PermissionTreeNode(type, messageHelper.getMessage(type.getMessageKey()));
			nodes.put(type, node);
			if (type.getParent() == null) {
				roots.add(node);
			} else {
				// Works only because values() lists each parent before its children; otherwise get
				// would return null here.
				nodes.get(type.getParent()).getChildren().add(node);
			}
		}
		return roots;
	}

	/**
	 * Scans all constants and normalizes each level on every call; the first equal level wins.
	 */
	private static java.util.Optional<PermissionType> typeOf(String level) {
		return Arrays.stream(PermissionType.values())
				.filter(type -> RightsManager.normalize(type.getRightLevel()).equals(level))
				.findFirst();
	}
}
