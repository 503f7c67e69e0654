package com.valdador.pwfl.view.service.viewProtection;

import com.talrarex.database.DBManagement;

import org.springframework.stereotype.Service;

/**
 * The shares of the users' search views with users and groups.
 */
@Service
public class ViewProtectionService {

    /** Takes every view's share with this user or group away. */
    public void deleteViewProtectionsForResource(String resourceId, boolean isGroup) {
        new DBManagement().deleteUserSearchViewProtectionByShareUserId(resourceId, isGroup);
    }
}
