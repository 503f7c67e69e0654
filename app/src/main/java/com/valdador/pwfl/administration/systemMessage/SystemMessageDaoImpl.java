package com.valdador.pwfl.administration.systemMessage;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.stereotype.Repository;

@Repository
public class SystemMessageDaoImpl extends HibernateEditableDao<SystemMessage, Long> implements SystemMessageDao {

	/**
	 * The enabled messages of the kind asked for (shown after login or not) that are in force now,
	 * meant for a group of the user (or for everyone, when they name no group) and not read by the
	 * user yet; the oldest first.
	 */
	@Override
	public List<SystemMessage> getNewSystemMessagesForUser(String userName, boolean afterLogin) {
		Date now = new Date();
		DetachedCriteria read = DetachedCriteria.forClass(SystemMessageReadHistory.class)
				.add(Restrictions.eq("userName", userName))
				.setProjection(Projections.property("systemMessage.id"));
		DetachedCriteria forUser = DetachedCriteria.forClass(SystemMessage.class)
				.createAlias("groups", "group")
				.createAlias("group.users", "member")
				.add(Restrictions.eq("member.userName", userName))
				.setProjection(Projections.property("id"));
		DetachedCriteria dc = DetachedCriteria.forClass(SystemMessage.class)
				.add(Restrictions.eq("enabled", true))
				.add(Restrictions.eq("afterLogin", afterLogin))
				.add(Restrictions.or(Restrictions.isNull("startDate"), Restrictions.le("startDate", now)))
				.add(Restrictions.or(Restrictions.isNull("finishDate"), Restrictions.ge("finishDate", now)))
				.add(Restrictions.or(Restrictions.isEmpty("groups"), Subqueries.propertyIn("id", forUser)))
				.add(Subqueries.propertyNotIn("id", read))
				.addOrder(Order.asc("id"))
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		return findByCriteria(dc);
	}
}
