package com.valdador.pwfl.workflow.process;

import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.support.HibernateBaseDao;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.springframework.stereotype.Repository;

/**
 * The program's view of the engine's processes (pm_processes), and the index table of each process
 * definition: one row a process (processid, idxid) with a column for each index.
 */
@Repository
public class ProcessDaoImpl extends HibernateBaseDao<Process, Long> implements ProcessDao {

	/** Queries and loads run on the mapped entity behind the Process interface. */
	public ProcessDaoImpl() {
		type = ProcessEntity.class;
	}

	@Override
	public String getProcessIdxTableName(String name) {
		return XpdlTools.getTableName(name);
	}

	@Override
	public void deleteProcessDataFromIdxTable(String processDefinitionId) {
		if (idxTableExists(processDefinitionId)) {
			getSession().createNativeQuery("DELETE FROM " + getProcessIdxTableName(processDefinitionId)).executeUpdate();
		}
	}

	@Override
	public Process getByProcessId(String id, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(ProcessEntity.class).add(Restrictions.eq("processId", id));
		List<Process> found = findByCriteria(dc);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The index rows of the process definition whose columns hold the given values.
	 */
	@Override
	@SuppressWarnings({"unchecked", "deprecation"})
	public List<Map<String, Object>> findByIndexes(String processId, Map<String, Object> values) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(getProcessIdxTableName(processId)).append(" WHERE 1=1");
		int i = 0;
		for (String column : values.keySet()) {
			if (!column.matches("[A-Za-z0-9_]+")) {
				throw new IllegalArgumentException("Not an index name: " + column);
			}
			sql.append(" AND ").append(column).append(" = :p").append(i++);
		}
		NativeQuery<?> query = getSession().createNativeQuery(sql.toString());
		i = 0;
		for (Object value : values.values()) {
			query.setParameter("p" + i++, value);
		}
		query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		return (List<Map<String, Object>>) query.list();
	}

	boolean idxTableExists(String processDefinitionId) {
		return ((Number) getSession().createNativeQuery("SELECT count(*) FROM information_schema.tables WHERE table_name = :name")
				.setParameter("name", getProcessIdxTableName(processDefinitionId)).getSingleResult()).intValue() > 0;
	}
}
