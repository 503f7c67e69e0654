/*
 * Looks up a process's header field rows through Hibernate criteria: one row by process definition
 * and header type, or all of the process's rows ordered by position. Here a process definition
 * plus a type identifies a row.
 */
package com.valdador.pwfl.administration.processHeaderField;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;
import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ProcessHeaderFieldDaoImpl extends HibernateEditableDao<ProcessHeaderField, Long> implements ProcessHeaderFieldDao {

	@Override
	public Optional<ProcessHeaderField> getProcessHeaderField(String processDefId, ProcessHeaderFieldType type) {
		return Optional.ofNullable(findOne(DetachedCriteria.forClass(ProcessHeaderField.class)
				.add(Restrictions.eq("processDefId", processDefId))
				.add(Restrictions.eq("type", type))));
	}

	@Override
	public List<ProcessHeaderField> getProcessHeaderFields(String processDefId) {
		return findByCriteria(DetachedCriteria.forClass(ProcessHeaderField.class)
				.add(Restrictions.eq("processDefId", processDefId))
				.addOrder(Order.asc("position")));
	}
}
