/*
 * Data access for read records, with a check by user name and message id.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.support.EditableDao;

public interface SystemMessageReadHistoryDao extends EditableDao<SystemMessageReadHistory, Long> {

    boolean exists(String userName, Long messageId);

}
