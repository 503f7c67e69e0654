/*
 * Carries one sharing entry of a search view from a synchronization request, which is a shared
 * user or group id plus a string flag, and builds a new protection row from it.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.talrarex.database.UserSearchViewProtectionTable;

public class SearchViewProtectionSnapshot {

    private String shareUserId;

    private String isGroup;

    /**
     * The row's view id is left unset here, and SearchViewsSynchronization sets it before saving.
     */
    public UserSearchViewProtectionTable newEntity() {
        UserSearchViewProtectionTable entity = new UserSearchViewProtectionTable();
        entity.setShareUserId(shareUserId);
        entity.setIsGroup(isGroup);
        return entity;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }
}
