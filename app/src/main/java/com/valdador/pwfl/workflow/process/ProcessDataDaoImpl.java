/*
 * Looks up process field data (ProcessData rows) by process, task and field name through Hibernate
 * criteria. A null name matches only rows whose column is null, so the three names work as one key
 * with parts that may be empty.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;
import java.util.Optional;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ProcessDataDaoImpl extends HibernateEditableDao<ProcessData, Long> implements ProcessDataDao {

	@Override
	public Optional<ProcessData> findProcessData(String processTypeName, String taskTypeName, String processFieldName) {
		// For example, findProcessData("invoice", null, "amount") matches only the row whose
		// taskTypeName is null, not the rows of every task.
		DetachedCriteria dc = DetachedCriteria.forClass(ProcessData.class)
				.add(eqOrNull("processTypeName", processTypeName))
				.add(eqOrNull("taskTypeName", taskTypeName))
				.add(eqOrNull("processFieldName", processFieldName));
		// When several rows match, the first one the query returns is taken, and no order is set
		// on the criteria.
		return findByCriteria(dc).stream().findFirst();
	}

	@Override
	public List<ProcessData> findAllProcessDataByProcessDefId(String processDefId) {
		return findByCriteria(DetachedCriteria.forClass(ProcessData.class).add(Restrictions.eq("processTypeName", processDefId)));
	}

	private static org.hibernate.criterion.Criterion eqOrNull(String property, String value) {
		return value == null ? Restrictions.isNull(property) : Restrictions.eq(property, value);
	}
}
