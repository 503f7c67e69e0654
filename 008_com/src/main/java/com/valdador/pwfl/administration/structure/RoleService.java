/*
 * Service contract for roles: lookup, attaching roles to positions, detaching them from positions
 * or users, checking a user's role, and keeping roles in line with packages.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.SortDirection;

import java.util.List;

public interface RoleService {

    Role getRole(String processId, String activityId, String roleName);

    Role getRole(Long roleId);

    /**
     * Sort field is passed by name together with a SortDirection.
     */
    List<Role> getRolesForPosition(Long positionId, String sortName, SortDirection sortDirection);

    void addRole(Long positionId, Long roleId);

    /**
     * Package-level upkeep: unused roles, all roles of a package, or syncing one package or every
     * package.
     */
    void deleteUnusedRolesFromPackage(String packageId);

    void addRoles(Long positionId, List<Long> roleIds);

    /**
     * Returns a boolean answer for one user name and role id.
     */
    boolean doesUserHasRole(String userName, Long roleId);

    void detachRole(Long positionId, Long roleId);

    void detachRole(String userName, Long roleId);

    void detachAllRoles(Long positionId);

    void syncRolesWithPackage(String packageId);

    void deleteRolesFromPackage(String packageId);

    void syncAllRoles();
}
