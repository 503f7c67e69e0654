/*
 * Data access for SystemMessage entities, adding one per-user query keyed by user name and the
 * afterLogin flag.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface SystemMessageDao extends EditableDao<SystemMessage, Long> {

    List<SystemMessage> getNewSystemMessagesForUser (String userName, boolean afterLogin);
}
