package com.valdador.pwfl.notification;

import com.talrarex.database.DBManagement;

import org.springframework.stereotype.Service;

/**
 * The notification definitions and their recipients.
 */
@Service
public class NotificationDefService {

    /** Removes the recipient of this type ("user", "group") and id from every notification. */
    public void deleteNotificationRecipientsByResourceId(String resourceId, String resourceType) {
        new DBManagement().deleteNotificationRecipientById(resourceType, resourceId);
    }
}
