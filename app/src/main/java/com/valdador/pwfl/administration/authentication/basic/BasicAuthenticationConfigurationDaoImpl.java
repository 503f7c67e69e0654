/*
 * Loads every basic-authentication configuration through Hibernate criteria, ordered by one
 * property when a sorter is given.
 */
package com.valdador.pwfl.administration.authentication.basic;

import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.stereotype.Repository;

@Repository
public class BasicAuthenticationConfigurationDaoImpl extends HibernateEditableDao<BasicAuthenticationConfiguration, String>
		implements BasicAuthenticationConfigurationDao {

	@Override
	public List<BasicAuthenticationConfiguration> getAll(Sorter sorter) {
		DetachedCriteria dc = DetachedCriteria.forClass(BasicAuthenticationConfiguration.class);
		// Without a sorter, no order is added. DESC sorts descending and any other direction, null
		// included, sorts ascending. The property must be a mapped property of the entity.
		if (sorter != null) {
			dc.addOrder(sorter.getDirection() == SortDirection.DESC ? Order.desc(sorter.getProperty()) : Order.asc(sorter.getProperty()));
		}
		return findByCriteria(dc);
	}
}
