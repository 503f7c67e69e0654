package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.BaseFinder;

/**
 * Group lookups by name; fetchPaths works as in UserFinder.
 */
public interface UserGroupFinder extends BaseFinder<UserGroup, Long> {

    /**
     * Get group by name.
     *
     * @param name group's name
     * @return group
     */
    UserGroup findByName(String name, String... fetchPaths);


}
