package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.role.RoleFilter;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.support.BaseFinder;

import java.util.List;
import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Service responsible for getting users from the system.
 * <p>
 * The interface is intended for internal use.
 */
public interface UserFinder extends BaseFinder<User, Long> {

    /**
     * Get user by user name.
     *
     * @param userName user's user name
     * @return user
     */
    User findByUserName(String userName, String... fetchPaths);

    /**
     * Like findByUserName, but the name is matched ignoring case; expanded is the same deprecated
     * flag.
     */
    User findByUserNameIgnoreCase(String userName, boolean expanded, String... fetchPaths);

    /**
     * Same as {@link #findByUserName(String, String...)}
     * <p>
     * Expanded flag is deprecated. Don't use.
     *
     * @param userName user's user name
     * @return user
     */
    User findByUserName(String userName, boolean expanded, String... fetchPaths);

    /**
     * Get users with specified role id.
     * <p>
     * In first step find positions with specified role id and then in the users with these
     * positions.
     *
     * @param roleId role id
     * @return users with specified role id
     */
    List<User> findByRoleId(Long roleId);

    /**
     * Get user list which is connected with list of positions.
     *
     * @param positionNameList list of position ids
     * @return list of users
     */
    List<User> findByPositionIds(List<Long> positionNameList);

    /**
     * Get list of users which has at least one of passed roles
     *
     * @param roles roles list
     * @return list of users which has at least one of passed roles
     */
    List<User> findByRoles(List<RoleFilter> roles);

    /**
     * Get list of users from first position within specified OUs.
     *
     * @param ouNames OUs names
     * @return list of users from first position within specified OUs
     */
    List<User> findByOUs(List<String> ouNames);

    /**
     * Single-unit form of findByOUs.
     */
    List<User> findByOU(String ouName);

    /**
     *  Get list of user belonging to given groups
     *
     * @param groupNames  list of group names
     * @param sort Sort object for list of users
     * @return list of user belonging to given groups
     */
    CountedResult<User> findByGroups(List<String> groupNames, Sorter sort, int offset, int limit);

    /**
     * Get list of users that are obtained based on restrictions imposed
     * in given criteria.
     *
     * @return users list
     */
    List<User> findByCriteria(DetachedCriteria criteria, Integer offset, Integer limit,
                              boolean expanded);

    /**
     * Get list of users by group name.
     *
     * @param groupName group name
     * @return list of users
     */
    List<User> findByGroup(String groupName);

    /**
     * Get users which are assigned directly(user->group) or indirectly(user->position->group) to all groups given in groups list
     *
     * @param groupNames group names
     * @return list of users
     */
    List<User> findByGroups(List<String> groupNames);

    /**
     * Get user names by group names
     *
     * @param groupNames names of groups
     * @return List of user names
     */
    List<String> findUserNamesByGroups(List<String> groupNames);

    /**
     * Get list of users that are obtained based on restrictions imposed
     * in given filters list.
     *
     * @return users list
     */
    CountedResult<User> findByFilters(List<HibernateFilter> filters, UserSorter sort, int offset, int limit);

    /**
     * Empty when no user has the given email address.
     */
    Optional<User> findByEmail(String email);

    /**
     * Get count result of objects that are obtained based on restrictions imposed
     * in given criteria.
     *
     * @return total count
     */
    long count(DetachedCriteria criteria, boolean distinct);

}
