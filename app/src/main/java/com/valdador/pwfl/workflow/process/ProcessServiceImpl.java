/*
 * Drives process instances through the Shark engine (creating, starting, aborting and deleting
 * them, and reading or writing their variables) and keeps the program's own data in step:
 * pm_processes rows with their activities and document links, the search index through
 * ProcessIndexingService, and the links between process definitions and document classes. Process
 * types, start activities and performers are read from the XPDL packages loaded in the engine.
 * Engine calls get the current Shark transaction when one is active. Engine exceptions are
 * rethrown as IllegalArgumentException or IllegalStateException.
 */
package com.valdador.pwfl.workflow.process;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.transaction.support.SharkTransactionUtils;
import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.indexer.ProcessIndexingService;
import com.valdador.pwfl.workflow.process.internal.exception.VariableNotExistsException;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Transition;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Processes of the engine: created, started, aborted and deleted there, with their variables;
 * process definitions come from the packages loaded into the engine, the program's own data about
 * them (document classes, definitions) from the system database.
 */
@Primary
@Service("processService")
public class ProcessServiceImpl implements ProcessService {

	@Autowired
	private ProcessDao processDao;

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private ProcessIndexingService processIndexingService;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	private static SharkEngineManager engine() {
		return SharkEngineManager.getInstance();
	}

	/**
	 * Gives null when no Shark transaction is active, and that null is passed on to the engine
	 * calls as is.
	 */
	private static SharkTransaction tx() {
		return SharkTransactionUtils.getTransactionManager().isSharkTransactionActive() ? SharkTransactionUtils.currentSharkTransaction() : null;
	}

	/**
	 * A BaseException from the lookup comes back as IllegalArgumentException with the same message
	 * and cause.
	 */
	private static WfProcess wfProcess(String processId) {
		try {
			return engine().getExistingProcess(processId);
		} catch (BaseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Process getProcess(String processId, String... joins) {
		return ProcessFinderImpl.toProcess(processDao, processId);
	}

	@Override
	public Map<String, Object> getProcessContext(String processId) {
		// Returns a LinkedHashMap copy in the engine map's iteration order, so edits to the result
		// stay local until they are written back with setProcessContext.
		return new LinkedHashMap<>(wfProcess(processId).process_context(tx()));
	}

	@Override
	public void setProcessContext(String processId, Map<String, Object> context) {
		try {
			// Engine rejections, such as invalid data or an update that is not allowed, become
			// IllegalStateException.
			wfProcess(processId).set_process_context(tx(), context);
		} catch (BaseException | InvalidData | UpdateNotAllowed e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	@Transactional
	public void deleteProcess(String processId) {
		// A null from the engine only skips the engine part, and the stored row and the search
		// index entry are still cleaned up.
		WfProcess process = engine().getProcess(processId);
		if (process != null) {
			// Subprocesses started by any of its activities are deleted first. Each goes
			// recursively through this whole method, so their rows and index entries go as well.
			process.getActivities().forEach(a -> a.getSubProcesses().forEach(sub -> deleteProcess(sub.key())));
			engine().removeProcess(processId);
		}
		Process stored = processDao.getByProcessId(processId);
		if (stored != null) {
			// the rows that point at it first: its activities' document links and its activities
			session().createQuery("delete from ActivityDocument where process = :process").setParameter("process", stored).executeUpdate();
			session().createQuery("delete from ActivityEntity where process = :process").setParameter("process", stored).executeUpdate();
			session().delete(stored);
		}
		processIndexingService.deleteWithActivitiesSync(List.of(processId));
	}

	@Override
	@Transactional(readOnly = true)
	public ProcessDefinition getProcessDefinition(String processDefinitionId) {
		// Takes the newest stored definition with that id by creation time, and reads at most one
		// row.
		List<?> found = DetachedCriteria.forClass(ProcessDefinition.class).add(Restrictions.eq("processDefinitionId", processDefinitionId))
				.addOrder(Order.desc("processDefinitionCreated")).getExecutableCriteria(session()).setMaxResults(1).list();
		if (!found.isEmpty()) {
			return (ProcessDefinition) found.get(0);
		}
		// the engine keeps its definitions in memory: the newest loaded package that holds it
		Package pkg = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefinitionId);
		if (pkg == null) {
			return null;
		}
		// A definition built from the package is not saved and has no object id, version or state.
		ProcessDefinition definition = new ProcessDefinition();
		definition.setProcessDefinitionId(processDefinitionId);
		definition.setPackageId(pkg.getId());
		definition.setProcessDefinitionVersion(Long.valueOf(pkg.getInternalVersion()));
		return definition;
	}

	/**
	 * The processes of the newest loaded packages; with canStart only those that may be started on
	 * their own (access level other than PRIVATE, which XPDL keeps for subprocesses).
	 */
	@Override
	public List<ProcessType> getAllProcessTypes(boolean canStart) {
		return startable(canStart).stream().map(ProcessServiceImpl::toType).collect(Collectors.toList());
	}

	private static List<WorkflowProcess> startable(boolean canStart) {
		List<WorkflowProcess> processes = new ArrayList<>();
		XpdlPackageManager manager = XpdlPackageManager.getInstance();
		for (Package loaded : engine().getXMLInterface().getAllPackages()) {
			Package pkg = engine().getXMLInterface().getPackageById(loaded.getId());
			// A package is kept only when looking it up by id returns this same object, so other
			// loaded packages with that id are skipped.
			if (pkg != loaded) {
				continue;
			}
			for (WorkflowProcess wp : manager.getAllWorkflowProcessesForPackage(pkg)) {
				// With canStart false every process is kept. Otherwise an AccessLevel of PRIVATE,
				// in any letter case, excludes the process, and a missing attribute keeps it.
				if (!canStart || !"PRIVATE".equalsIgnoreCase(wp.getAttribute("AccessLevel"))) {
					processes.add(wp);
				}
			}
		}
		return processes;
	}

	private static ProcessType toType(WorkflowProcess wp) {
		ProcessType type = new ProcessType();
		type.setProcessDefId(wp.getId());
		type.setPackageId(wp.getPackage().getId());
		// A process without a name shows its id, so id "Order_1" with a blank name gets the name
		// "Order_1".
		type.setName(StringUtils.defaultIfBlank(wp.getName(), wp.getId()));
		type.setDescription(wp.getDescription());
		return type;
	}

	/**
	 * The startable processes whose first activities the user may perform: a participant that is
	 * the user, a group the user belongs to, or none.
	 */
	@Override
	public List<ProcessType> getProcessTypesForUser(String user) {
		// A process qualifies when any start activity has a blank performer, the user as
		// performer, or a group performer that exists and lists the user among its members. The
		// engine is asked about groups for each such activity.
		return startable(true).stream().filter(wp -> startActivities(wp).stream().map(Activity::getPerformer)
				.anyMatch(performer -> StringUtils.isBlank(performer) || performer.equals(user)
						|| (engine().doesGroupExist(performer) && engine().getGroupMembers(performer).contains(user))))
				.map(ProcessServiceImpl::toType).collect(Collectors.toList());
	}

	/**
	 * Start activities are those that no transition leads to. For example, with transitions A→B
	 * and B→C only A is a start, and a process where every activity has an incoming transition has
	 * none and is never offered to a user.
	 */
	private static List<Activity> startActivities(WorkflowProcess wp) {
		List<Activity> starts = new ArrayList<>();
		for (Activity a : wp.getActivities().toElements()) {
			boolean incoming = false;
			for (Transition t : wp.getTransitions().toElements()) {
				incoming |= a.getId().equals(t.getTo());
			}
			if (!incoming) {
				starts.add(a);
			}
		}
		return starts;
	}

	@Override
	public List<ActivityType> getActivityTypes(String processDefId) {
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		if (wp == null) {
			// An unknown definition gives an empty list rather than null.
			return new ArrayList<>();
		}
		return wp.getActivities().toElements().stream()
				.map(a -> new ActivityType(a.getId(), StringUtils.defaultIfBlank(a.getName(), a.getId()), a.getPerformer()))
				.collect(Collectors.toList());
	}

	/**
	 * The participants performing activities of the process; a process instance id or, as its
	 * callers pass, a process definition id.
	 */
	@Override
	public List<WfParticipant> getParticipantsFromProcess(String processId) {
		WfProcess process = engine().getProcess(processId);
		// An id the engine does not know as an instance is used as a definition id.
		String processDefId = process != null ? process.getDefinition().getId() : processId;
		// Each performer becomes a participant whose id and name are both the performer string.
		return getRoleActivityMap(processDefId).keySet().stream().map(role -> new WfParticipant(role, role)).collect(Collectors.toList());
	}

	@Override
	public Map<String, List<ActivityType>> getRoleActivityMap(String processDefId) {
		Map<String, List<ActivityType>> map = new LinkedHashMap<>();
		for (ActivityType type : getActivityTypes(processDefId)) {
			// Activities without a performer are left out, and the map keeps the order in which
			// performers first appear.
			if (StringUtils.isNotBlank(type.getPerformer())) {
				map.computeIfAbsent(type.getPerformer(), k -> new ArrayList<>()).add(type);
			}
		}
		return map;
	}

	@Override
	public String createProcess(ProcessBuilderDefinition builder) {
		return createProcessWithResult(builder).getProcessId();
	}

	/** The new process, and when it was started the first open activity of the creator (or any). */
	@Override
	public CreateProcessResult createProcessWithResult(ProcessBuilderDefinition builder) {
		// When the builder names no package, the package is looked up from the definition id.
		String packageId = builder.getPackageId() != null ? builder.getPackageId()
				: XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(builder.getProcessDefId());
		try {
			SharkTransaction t = tx();
			WfProcess process = engine().createProcess(packageId, builder.getProcessDefId(), builder.getCreator(), null);
			if (builder.getVariables() != null && !builder.getVariables().isEmpty()) {
				for (String variableId : builder.getVariables().keySet()) {
					// Every supplied variable must already exist in the new process's context. An
					// unknown one removes the just-created process before failing, so no half-set
					// process stays in the engine.
					if (!process.process_context().containsKey(variableId)) {
						engine().removeProcess(process.key());
						throw new IllegalStateException("Cannot create process " + builder.getProcessDefId(),
								new VariableNotExistsException(variableId));
					}
				}
				try {
					// Invalid values also remove the process, and the InvalidData is rethrown so
					// the catch below wraps it into IllegalStateException.
					process.set_process_context(t, builder.getVariables());
				} catch (InvalidData e) {
					engine().removeProcess(process.key());
					throw e;
				}
			}
			String activityId = null;
			if (builder.isAutoStart()) {
				engine().startProcess(t, process);
				List<WfActivity> open = process.getActivities().stream().filter(ActivityServiceImpl::isOpen).collect(Collectors.toList());
				// Only with auto start: among the open activities after starting, the first one
				// assigned to the creator wins, else the first open one, else null. Without auto
				// start the activity id stays null.
				activityId = open.stream().filter(a -> builder.getCreator() != null && ActivityServiceImpl.isAssigned(a, builder.getCreator()))
						.map(WfActivity::key).findFirst().orElse(open.isEmpty() ? null : open.get(0).key());
			}
			return new CreateProcessResult(process.key(), activityId);
		} catch (BaseException | InvalidData | UpdateNotAllowed e) {
			// The IllegalStateException thrown above for an unknown variable is none of these
			// types, so it passes through unwrapped.
			throw new IllegalStateException("Cannot create process " + builder.getProcessDefId() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void startProcess(String processId) {
		try {
			engine().startProcess(tx(), wfProcess(processId));
		} catch (BaseException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The indexes of the process: the columns of its definition's index table, named after their variables. */
	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<ProcessIndex> getProcessIndexes(String processId) {
		// The index table is read from the database schema. Every column other than processid and
		// idxid, in table order, is one index.
		WorkflowProcess wp = wfProcess(processId).getDefinition();
		List<String> columns = session().createNativeQuery("SELECT column_name FROM information_schema.columns WHERE table_name = :table "
				+ "AND column_name NOT IN ('processid', 'idxid') ORDER BY ordinal_position")
				.setParameter("table", processDao.getProcessIdxTableName(wp.getId())).list();
		return columns.stream().map(column -> {
			// A column is matched to a data field by id, and the index name falls back to the
			// column when there is no such field or its name is blank.
			DataField field = wp.getDataField(column);
			return new ProcessIndex(column, field == null ? column : StringUtils.defaultIfBlank(field.getName(), column));
		}).collect(Collectors.toList());
	}

	@Override
	@Transactional
	public void deleteProcesses(List<String> processIds) {
		processIds.forEach(this::deleteProcess);
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<ProcessDocumentClass> getProcessDefDocumentClasses(String processDefId) {
		return DetachedCriteria.forClass(ProcessDocumentClass.class).add(Restrictions.eq("processDefId", processDefId))
				.getExecutableCriteria(session()).list();
	}

	@Override
	@Transactional
	public ProcessDocumentClass addDocClassToProcess(String processDefId, DocumentClass documentClass) {
		ProcessDocumentClass pdc = ProcessDocumentClass.builder().processDefId(processDefId).docclass(documentClass).build();
		session().save(pdc);
		return pdc;
	}

	@Override
	@Transactional
	public void deleteDocClassFromProcess(Long id) {
		ProcessDocumentClass pdc = session().get(ProcessDocumentClass.class, id);
		// An unknown id is ignored.
		if (pdc != null) {
			session().delete(pdc);
		}
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public void deleteDocClassFromAllProcesses(Long documentClassId) {
		// Removes the document class from every process definition, deleting one link row at a
		// time.
		List<ProcessDocumentClass> found = DetachedCriteria.forClass(ProcessDocumentClass.class).add(Restrictions.eq("docclass.id", documentClassId))
				.getExecutableCriteria(session()).list();
		found.forEach(session()::delete);
	}

	@Override
	public void abort(String processId) {
		abort(processId, false);
	}

	/** Aborts the open activities and the process; with deleteChildren the subprocesses they started too. */
	@Override
	public void abort(String processId, boolean deleteChildren) {
		WfProcess process = wfProcess(processId);
		// Any closed state is refused, since states are compared by text prefix (for example
		// closed.completed).
		if (process.state().startsWith("closed")) {
			throw new IllegalStateException("Process " + processId + " is " + process.state());
		}
		// A copy of the activity list is iterated, so the loop does not depend on the engine's
		// list while states are being set.
		for (WfActivity activity : new ArrayList<>(process.getActivities())) {
			if (deleteChildren) {
				// Only open subprocesses are aborted, each recursively with its own children,
				// because closed ones would fail the check above.
				activity.getSubProcesses().stream().filter(sub -> sub.state().startsWith("open")).forEach(sub -> abort(sub.key(), true));
			}
			// Activities already closed keep their state, and only open ones are set to aborted
			// before the process itself.
			if (activity.state().startsWith("open")) {
				activity.setState(ProcessState.ABORTED.getStateText());
			}
		}
		process.setState(ProcessState.ABORTED.getStateText());
	}

	/** Aborts each process still open (those a group operation aborted one by one stay as they are) and brings the search index of them up to date. */
	@Override
	public void abortGroupInElastic(List<String> processIds) {
		// Only processes whose state starts with open are aborted, so closed ones are skipped
		// instead of failing the check in abort. The index is then refreshed for every given id.
		processIds.stream().filter(processId -> wfProcess(processId).state().startsWith("open")).forEach(this::abort);
		processIndexingService.indexSync(processIds, true);
	}

	@Override
	public List<ProcessType> getProcessTypesForProcessDefIds(List<String> processDefinitionIds) {
		// Definition ids with no workflow process are dropped, so the result can be shorter than
		// the input.
		return processDefinitionIds.stream().map(SharkFunctions::getWorkflowProcessByDefId).filter(java.util.Objects::nonNull)
				.map(ProcessServiceImpl::toType).collect(Collectors.toList());
	}
}
