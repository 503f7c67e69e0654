/*
 * Evicts cached menus when rights change. A group id clears every user that UserFinder lists for
 * that group; any other id is treated as a username and cleared directly. Each eviction is logged.
 */
package com.valdador.pwfl.util.menuitem;

import com.google.common.collect.Lists;
import com.talrarex.util.ChangeRightListener;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuTabCacheListener implements ChangeRightListener {

    private static Logger log = LoggerFactory.getLogger(MenuTabCacheListener.class);

    /**
     * resourceId holds a group id when isGroup is true and a username otherwise.
     */
    public void rightChanged(String resourceId, boolean isGroup) {
        if (isGroup) {
            cleanCacheForAllUsersInGroup(resourceId);
        } else {
            clearCacheForUser(resourceId);
        }
    }

    private void cleanCacheForAllUsersInGroup(String groupId) {
        UserFinder userFinder = FinderFactory.getUserFinder();
        List<String> users = userFinder.findUserNamesByGroups(Lists.newArrayList(groupId));
        // A group with no users is only logged, and nothing is evicted.
        if (users.isEmpty()) {
            log.info("Users not found for group: {}", groupId);
            return;
        }
        for (String userId : users) {
            clearCacheForUser(userId);
        }
    }

    private void clearCacheForUser(String userId) {
        MenuTabCache.clear(userId);
        log.info("Cache was clearing for user: {}", userId);
    }

}
