/*
 * Service for read records; markAsRead takes the message entity and the reading user's name.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.support.EditableService;

public interface SystemMessageReadHistoryService extends EditableService<SystemMessageReadHistory, Long> {

    void markAsRead(SystemMessage message, String userName);

}
