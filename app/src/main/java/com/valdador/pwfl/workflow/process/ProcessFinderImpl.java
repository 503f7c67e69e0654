/*
 * Finds processes and turns each into the program's Process view, which merges its stored
 * pm_processes row, when there is one, with the live state from the Shark engine. Ids come from
 * the engine's process list (all processes, or by definition), from ActivityDocument links (by
 * file), or from native SQL over the definition's index table (by index values), and each id is
 * then mapped through toProcess. The index search builds its WHERE clause from IndexFilter
 * objects, which write both their SQL and their named parameters. It sorts in SQL and pages the id
 * list in memory.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.process.search.IndexFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.NativeQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processes of the engine, found by their definition, their documents, their activities or the
 * values of their indexes (the index table of the process definition, see ProcessDao).
 */
@Repository
public class ProcessFinderImpl extends BaseFinderImpl<Process, Long, ProcessDao> implements ProcessFinder {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	public ProcessFinderImpl(ProcessDao dao) {
		this.dao = dao;
	}

	/** The process as the program sees it: its row when there is one, with the engine's state and times. */
	static Process toProcess(ProcessDao dao, String processId) {
		Process stored = dao.getByProcessId(processId);
		WfProcess wf = SharkEngineManager.getInstance().getProcess(processId);
		// When the engine does not know the process, the stored row is returned as is, or null
		// when there is none, which is why several callers filter out nulls.
		if (wf == null) {
			return stored;
		}
		// A stored row is changed in place. A process the engine knows but the table lacks gets a
		// new ProcessEntity, and nothing here persists it.
		ProcessEntity process = stored instanceof ProcessEntity ? (ProcessEntity) stored : new ProcessEntity(processId);
		// Stored name and description take precedence, and the engine only fills the ones the row
		// lacks.
		if (process.getRawName() == null) {
			process.setRawName(wf.name());
		}
		if (process.getRawDescription() == null) {
			process.setDescription(wf.getDefinition().getDescription());
		}
		return fromEngine(process, wf);
	}

	/** A process of the engine that has no row, as the program sees it. */
	public static ProcessEntity toProcess(WfProcess wf) {
		ProcessEntity process = new ProcessEntity(wf.key());
		process.setRawName(wf.name());
		process.setDescription(wf.getDefinition().getDescription());
		return fromEngine(process, wf);
	}

	/** The engine's state, times, requester and definition (when the row names none) of the process. */
	private static ProcessEntity fromEngine(ProcessEntity process, WfProcess wf) {
		// State and requester are always taken from the engine and overwrite whatever the row
		// held.
		process.setState(ProcessState.getState(wf.state()));
		process.setResourceRequesterId(wf.getRequester());
		// A subprocess records the activity that started it and that activity's process. A
		// top-level process leaves both fields as they were.
		if (wf.getParentActivity() != null) {
			process.setActivityRequesterId(wf.getParentActivity().key());
			process.setActivityRequesterProcessId(wf.getParentActivity().container().key());
		}
		// A definition built here is a transient object with no object id, and it is not saved.
		if (process.getProcessDefinition() == null) {
			ProcessDefinition definition = new ProcessDefinition();
			definition.setProcessDefinitionId(wf.getDefinition().getId());
			definition.setPackageId(wf.getDefinition().getPackage().getId());
			definition.setProcessDefinitionVersion(Long.valueOf(wf.getDefinition().getPackage().getInternalVersion()));
			process.setProcessDefinition(definition);
		}
		return process;
	}

	/** Every process of the engine, as the program sees it. */
	@Override
	@Transactional(readOnly = true)
	public List<Process> getAll(String... joins) {
		return SharkEngineManager.getInstance().getProcesses().stream().map(p -> toProcess(dao, p.key())).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessIdsByIndexes(String processDefId, Map<String, Object> indexes) {
		// Each result row's processid column gives the id, kept in the order the query returns.
		return dao.findByIndexes(processDefId, indexes).stream().map(row -> (String) row.get("processid")).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	public List<Process> findByProcessDefinitionId(String processDefinitionId) {
		return SharkEngineManager.getInstance().getProcesses().stream()
				.filter(p -> p.getDefinition().getId().equals(processDefinitionId))
				.map(p -> toProcess(dao, p.key())).collect(Collectors.toList());
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public Set<Process> findProcessesByFileId(Long fileId) {
		// Projects the distinct process ids over the document links to the file, through the
		// process association, so a process with several linked documents is found once.
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class).createAlias(ActivityDocument.JOIN_PROCESS, "process")
				.add(Restrictions.eq("file.id", fileId)).setProjection(Projections.distinct(Projections.property("process.processId")));
		List<String> ids = dc.getExecutableCriteria(sessionFactory.getCurrentSession()).list();
		// Ids for which toProcess gives null are dropped. The LinkedHashSet keeps the query's
		// order and removes duplicates.
		return ids.stream().map(id -> toProcess(dao, id)).filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public String findProcessIdByActivityId(String activityId) {
		WfActivity activity = SharkEngineManager.getInstance().findActivity(activityId);
		return activity == null ? null : activity.container().key();
	}

	@Override
	public List<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes, String... joins) {
		return findByIndexes(processDefinitionId, indexes, Collections.emptyList(), joins);
	}

	@Override
	public List<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes, List<Sorter> sorters, String... joins) {
		return findByIndexes(processDefinitionId, indexes, sorters, null, null, joins).getData();
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<Process> findByIndexes(String processDefinitionId, List<IndexFilter> indexes, List<Sorter> sorters,
			Integer start, Integer limit, String... joins) {
		// Every matching id is fetched first and the page is cut from this list, so the count
		// covers all matches. For example, 25 ids with start 20 and limit 10 give from 20 and to
		// min(30, 25) = 25, so five processes and a count of 25. A start of 40 is clamped to 25
		// and gives an empty page.
		List<String> ids = queryIds(processDefinitionId, indexes, sorters);
		int from = start == null ? 0 : Math.min(start, ids.size());
		int to = limit == null ? ids.size() : Math.min(from + limit, ids.size());
		// Ids that neither the engine nor the table know are dropped after paging, so a page can
		// hold fewer entries than limit while the count still includes them.
		List<Process> data = ids.subList(from, to).stream().map(id -> toProcess(dao, id)).filter(Objects::nonNull)
				.collect(Collectors.toList());
		return new CountedResult<>(ids.size(), data);
	}

	@Override
	public List<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes, String... joins) {
		return findByIndexes(processDefinitionId, indexes, Collections.emptyList(), joins);
	}

	@Override
	public List<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes, List<Sorter> sorters, String... joins) {
		return findByIndexes(processDefinitionId, indexes, sorters, null, null, joins).getData();
	}

	@Override
	public CountedResult<Process> findByIndexes(String processDefinitionId, Map<String, Object> indexes, List<Sorter> sorters,
			Integer start, Integer limit, String... joins) {
		// Each map entry becomes one SimpleIndexFilter, and all of them are joined with AND.
		return findByIndexes(processDefinitionId, toFilters(indexes), sorters, start, limit, joins);
	}

	@Override
	@Transactional(readOnly = true)
	public boolean exists(String processDefinitionId, List<IndexFilter> indexes, String... joins) {
		return !queryIds(processDefinitionId, indexes, Collections.emptyList()).isEmpty();
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findProcessId(String processDefinitionId, List<IndexFilter> indexes, String... joins) {
		return queryIds(processDefinitionId, indexes, Collections.emptyList());
	}

	private static List<IndexFilter> toFilters(Map<String, Object> indexes) {
		List<IndexFilter> filters = new ArrayList<>();
		indexes.forEach((name, value) -> filters.add(new com.valdador.pwfl.workflow.process.search.SimpleIndexFilter(name, value)));
		return filters;
	}

	@SuppressWarnings("unchecked")
	private List<String> queryIds(String processDefinitionId, List<IndexFilter> indexes, List<Sorter> sorters) {
		// No WHERE clause is added when the filter list is empty, so every row of the index table
		// matches.
		StringBuilder sql = new StringBuilder("SELECT processid FROM ").append(dao.getProcessIdxTableName(processDefinitionId));
		Integer i = 0;
		String glue = " WHERE ";
		for (IndexFilter filter : indexes) {
			sql.append(glue);
			// Each filter appends its own condition. Its return value is handed to the next filter
			// as the counter, which starts at 0.
			i = filter.buildWhere(sql, i);
			glue = " AND ";
		}
		glue = " ORDER BY ";
		for (Sorter sorter : sorters == null ? Collections.<Sorter>emptyList() : sorters) {
			// Sort properties are column names spliced into the SQL, so only letters, digits and
			// underscores pass, and anything else aborts with IllegalArgumentException.
			if (!sorter.getProperty().matches("[A-Za-z0-9_]+")) {
				throw new IllegalArgumentException("Not an index name: " + sorter.getProperty());
			}
			// Any direction other than DESC, including null, sorts ascending.
			sql.append(glue).append(sorter.getProperty()).append(sorter.getDirection() == SortDirection.DESC ? " DESC" : " ASC");
			glue = ", ";
		}
		Map<String, Object> params = new HashMap<>();
		// All filters put their values into one shared map keyed by parameter name, and the map is
		// then bound onto the query.
		indexes.forEach(filter -> filter.setFilterValue(params));
		NativeQuery<?> query = sessionFactory.getCurrentSession().createNativeQuery(sql.toString());
		params.forEach(query::setParameter);
		return (List<String>) query.list();
	}
}
