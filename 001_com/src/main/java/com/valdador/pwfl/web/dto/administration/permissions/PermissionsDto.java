/*
 * An immutable record pairing a resource name and a group flag with one boolean per permission
 * area, such as system, archive, workflow, reports or plugins.
 */
package com.valdador.pwfl.web.dto.administration.permissions;

public record PermissionsDto(String resourceName, boolean isGroup, boolean system, boolean admin, boolean archive,
                             boolean docClasses, boolean link, boolean workflow, boolean createProcess,
                             boolean searchProcess, boolean stats, boolean calendar, boolean userAccount,
                             boolean reports, boolean views, boolean plugins, boolean history,
                             boolean hideSystemDashboard) {

}
