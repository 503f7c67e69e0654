/*
 * Derives roles from the packages the Shark engine has loaded, compares them with the stored
 * roles, and edits the role sets of positions. declaredRoles turns each activity performer into a
 * Role keyed by participant id, package and process definition. Syncing saves the derived roles
 * not yet stored; the delete methods remove stored roles, first unlinking them from every
 * position. Position edits change the role set of the loaded position within the transaction, with
 * no explicit save call after them.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.SortDirection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the roles positions grant. The roles of a package are the participants its processes'
 * activities are performed by, one role per participant id and process definition, as the engine
 * has the package loaded; syncing adds the missing ones.
 */
@Service
public class RoleServiceImpl implements RoleService {

	@Autowired
	private RoleDao roleDao;

	@Autowired
	private RoleFinder roleFinder;

	@Autowired
	private PositionDao positionDao;

	@Autowired
	private PositionFinder positionFinder;

	/** The role a participant id names in a package's process definition, as all callers give them. */
	@Override
	@Transactional(readOnly = true)
	public Role getRole(String packageId, String processDefId, String roleId) {
		return roleDao.getRole(roleId, packageId, processDefId);
	}

	@Override
	@Transactional(readOnly = true)
	public Role getRole(Long roleId) {
		return roleDao.get(roleId);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Role> getRolesForPosition(Long positionId, String sortName, SortDirection sortDirection) {
		// Copied so the in-memory sort does not touch the finder's list.
		List<Role> roles = new ArrayList<>(roleFinder.findByPosition(positionId));
		// sortName picks roleId or processDefId; any other value, including null, sorts by
		// roleName. defaultString turns null into "", so roles lacking that value sort first
		// ascending and last descending.
		Comparator<Role> order = Comparator.comparing(role -> StringUtils.defaultString(
				"roleId".equals(sortName) ? role.getRoleId() : "processDefId".equals(sortName) ? role.getProcessDefId() : role.getRoleName()));
		roles.sort(sortDirection == SortDirection.DESC ? order.reversed() : order);
		return roles;
	}

	@Override
	@Transactional
	public void addRole(Long positionId, Long roleId) {
		Position position = positionDao.get(positionId);
		Role role = roleDao.get(roleId);
		// An unknown position or role id does nothing and throws nothing. The set keeps an
		// already-granted role only once.
		if (position != null && role != null) {
			position.getRoles().add(role);
		}
	}

	@Override
	@Transactional
	public void addRoles(Long positionId, List<Long> roleIds) {
		// Each id goes through addRole within this method's transaction, and unknown ids are
		// skipped.
		for (Long roleId : roleIds) {
			addRole(positionId, roleId);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public boolean doesUserHasRole(String userName, Long roleId) {
		// Compares database ids, not participant ids.
		return roleFinder.findByUserName(userName).stream().anyMatch(role -> Objects.equals(role.getId(), roleId));
	}

	@Override
	@Transactional
	public void detachRole(Long positionId, Long roleId) {
		Position position = positionDao.get(positionId);
		if (position != null) {
			// A missing position is ignored; an id the position does not grant changes nothing.
			position.getRoles().removeIf(role -> Objects.equals(role.getId(), roleId));
		}
	}

	@Override
	@Transactional
	public void detachRole(String userName, Long roleId) {
		for (Position position : positionFinder.findByUserName(userName)) {
			// Removes the role from every position the user holds.
			position.getRoles().removeIf(role -> Objects.equals(role.getId(), roleId));
		}
	}

	@Override
	@Transactional
	public void detachAllRoles(Long positionId) {
		Position position = positionDao.get(positionId);
		if (position != null) {
			position.getRoles().clear();
		}
	}

	@Override
	@Transactional
	public void syncRolesWithPackage(String packageId) {
		for (Role role : declaredRoles(packageId)) {
			// The lookup uses participant id, package and process definition. Roles already stored
			// are left as they are, including an edited roleName; only absent ones are saved.
			if (roleDao.getRole(role.getRoleId(), role.getPackageId(), role.getProcessDefId()) == null) {
				roleDao.save(role);
			}
		}
	}

	/**
	 * Deletes the package's roles that its loaded version no longer declares.
	 */
	@Override
	@Transactional
	public void deleteUnusedRolesFromPackage(String packageId) {
		// If the engine has no such package, declared is empty and every stored role of that
		// package gets deleted.
		Set<Role> declared = declaredRoles(packageId);
		for (Role role : packageRoles(packageId)) {
			// contains uses Role.equals over roleId, packageId and processDefId, so a stored role
			// matches a derived one whatever its database id or roleName.
			if (!declared.contains(role)) {
				delete(role);
			}
		}
	}

	@Override
	@Transactional
	public void deleteRolesFromPackage(String packageId) {
		for (Role role : packageRoles(packageId)) {
			delete(role);
		}
	}

	@Override
	@Transactional
	public void syncAllRoles() {
		// Covers each package the engine has loaded.
		for (Package pkg : SharkEngineManager.getInstance().getXMLInterface().getAllPackages()) {
			syncRolesWithPackage(pkg.getId());
		}
	}

	private Set<Role> declaredRoles(String packageId) {
		Set<Role> roles = new LinkedHashSet<>();
		Package pkg = SharkEngineManager.getInstance().getXMLInterface().getPackageById(packageId);
		if (pkg == null) {
			return roles;
		}
		for (WorkflowProcess process : pkg.getWorkflowProcesses().toElements()) {
			for (Activity activity : process.getActivities().toElements()) {
				String performer = activity.getPerformer();
				if (StringUtils.isNotBlank(performer)) {
					// roleName starts as the participant id. The set uses Role equality, so one
					// performer in several activities of a process yields one role. Example: two
					// clerk activities in P1 and one in P2 give two roles.
					Role role = new Role(performer, performer);
					role.setPackageId(packageId);
					role.setProcessDefId(process.getId());
					roles.add(role);
				}
			}
		}
		return roles;
	}

	private List<Role> packageRoles(String packageId) {
		// Filters on packageId alone, covering all of the package's process definitions.
		return roleDao.findByCriteria(DetachedCriteria.forClass(Role.class).add(Restrictions.eq("packageId", packageId)));
	}

	private void delete(Role role) {
		// Unlinks the role from each granting position before deleting it, so no
		// pm_positions_roles row still points at it; Position owns that join table.
		for (Position position : positionFinder.findByRole(role.getId())) {
			position.getRoles().remove(role);
		}
		roleDao.delete(role);
	}
}
