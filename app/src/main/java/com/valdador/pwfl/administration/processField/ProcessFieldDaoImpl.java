/*
 * Queries process field rows through Hibernate criteria, by process definition and activity: one
 * row for a given variable, or all rows ordered by position. Both queries share the filter built
 * by of.
 */
package com.valdador.pwfl.administration.processField;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;
import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ProcessFieldDaoImpl extends HibernateEditableDao<ProcessField, Long> implements ProcessFieldDao {

	@Override
	public Optional<ProcessField> getProcessField(String processDefId, String activityDefId, String variableId) {
		return Optional.ofNullable(findOne(of(processDefId, activityDefId).add(Restrictions.eq("variableId", variableId))));
	}

	/**
	 * The fields in their order; a null activity means the process's own fields.
	 */
	@Override
	public List<ProcessField> getProcessFields(String processDefId, String activityDefId) {
		return findByCriteria(of(processDefId, activityDefId).addOrder(Order.asc("position")));
	}

	/**
	 * A null activity becomes an is-null test, so it selects only the process-level rows, never
	 * the rows of every activity.
	 */
	private static DetachedCriteria of(String processDefId, String activityDefId) {
		return DetachedCriteria.forClass(ProcessField.class)
				.add(Restrictions.eq("processDefId", processDefId))
				.add(activityDefId != null ? Restrictions.eq("activityDefId", activityDefId) : Restrictions.isNull("activityDefId"));
	}
}
