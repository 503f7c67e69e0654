/*
 * Tells whether a user has already marked a system message as read by counting the read-history
 * rows that match both the user name and the message id.
 */
package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.support.HibernateEditableDao;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class SystemMessageReadHistoryDaoImpl extends HibernateEditableDao<SystemMessageReadHistory, Long> implements SystemMessageReadHistoryDao {

	@Override
	public boolean exists(String userName, Long messageId) {
		// Any count above zero means read, so a duplicate row still gives true.
		return countByCriteria(DetachedCriteria.forClass(SystemMessageReadHistory.class)
				.add(Restrictions.eq("userName", userName))
				.add(Restrictions.eq("systemMessage.id", messageId))) > 0;
	}
}
