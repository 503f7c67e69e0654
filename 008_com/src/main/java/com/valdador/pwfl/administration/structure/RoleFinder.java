/*
 * Query contract for roles, adding lookups by position, user name, process and activity to the
 * generic base finder.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

public interface RoleFinder extends BaseFinder<Role, Long> {

    public List<Role> findByPosition(Long postionId);

    public List<Role> findByUserName(String userName);

    /**
     * Returns one role for a process, activity and role name; findRoles takes the same three
     * arguments but returns a list.
     */
    public Role findByActivity(String processId, String activityId, String roleName);

    public List<Role> findByProcess(String processId);

    public List<Role> findRoles(String processId, String activityId, String roleName);

}
