/*
 * Reads and deletes a user's keyed values, matched on user name and key.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class UserDataDaoImpl extends HibernateEditableDao<UserData, Long> implements UserDataDao {

	@Override
	public UserData get(String userName, String key) {
		// The unique user name and key pair leaves at most one row to find.
		return findOne(DetachedCriteria.forClass(UserData.class)
				.add(Restrictions.eq("userName", userName))
				.add(Restrictions.eq("key", key)));
	}

	@Override
	public List<UserData> get(String userName) {
		// Ordered by key; an unknown user name gives no rows.
		return findByCriteria(DetachedCriteria.forClass(UserData.class)
				.add(Restrictions.eq("userName", userName))
				.addOrder(Order.asc("key")));
	}

	/**
	 * Loads the user's rows and deletes each one separately, so a user with no rows deletes
	 * nothing.
	 */
	@Override
	public void delete(String userName) {
		get(userName).forEach(this::delete);
	}
}
