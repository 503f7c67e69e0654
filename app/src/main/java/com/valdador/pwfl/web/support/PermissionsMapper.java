/*
 * Turns a Permissions domain object into the flat PermissionsDto the API returns: the resource's
 * name and group flag from its resource id, then the permission flags.
 */
package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.permissions.Permissions;
import com.valdador.pwfl.web.dto.administration.permissions.PermissionsDto;

import org.springframework.stereotype.Component;

/**
 * The permissions of a user or group as the API shows them.
 */
@Component
public class PermissionsMapper {

    public PermissionsDto toPermissionDto(Permissions permissions) {
        // The arguments are positional, so their order must match the PermissionsDto constructor's
        // parameters; two swapped booleans would still compile and quietly exchange two
        // permissions.
        return new PermissionsDto(permissions.getResourceId().resourceName(), permissions.getResourceId().isGroup(),
                permissions.isSystem(), permissions.isAdmin(), permissions.isArchive(), permissions.isDocClasses(),
                permissions.isLink(), permissions.isWorkflow(), permissions.isCreateProcess(), permissions.isSearchProcess(),
                permissions.isStats(), permissions.isCalendar(), permissions.isUserAccount(), permissions.isReports(),
                permissions.isViews(), permissions.isPlugins(), permissions.isHistory(), permissions.isHideSystemDashboard());
    }
}
