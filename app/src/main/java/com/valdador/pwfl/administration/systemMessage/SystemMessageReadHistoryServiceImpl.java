/*
 * Records that a user has read a system message. It stores one history row per user and message,
 * with the time of marking. The DAO's existence check keeps a second mark from adding another row.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SystemMessageReadHistoryServiceImpl extends EditableServiceImpl<SystemMessageReadHistory, Long, SystemMessageReadHistoryDao>
		implements SystemMessageReadHistoryService {

	@Autowired
	public SystemMessageReadHistoryServiceImpl(SystemMessageReadHistoryDao dao) {
		// The dao field is not declared in this class, so it is inherited; setting it here makes
		// the injected DAO available to markAsRead from construction.
		this.dao = dao;
	}

	/**
	 * A message is marked read by a user once; a second mark changes nothing.
	 */
	@Override
	@Transactional
	public void markAsRead(SystemMessage message, String userName) {
		if (!dao.exists(userName, message.getId())) {
			SystemMessageReadHistory history = new SystemMessageReadHistory();
			history.setUserName(userName);
			// The read date comes from the server clock when this method runs.
			history.setReadDate(new Date());
			history.setSystemMessage(message);
			dao.save(history);
		}
	}
}
