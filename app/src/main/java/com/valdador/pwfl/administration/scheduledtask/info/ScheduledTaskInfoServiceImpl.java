/*
 * Reads scheduled tasks through the current Hibernate session and turns each task, history entry
 * and parameter row into an info object through the private info methods. Parameter values are
 * edited through a ScheduledTaskContext: getTaskContext reads the rows, the caller changes values,
 * and updateTaskContext writes them back, wrapping component values as JSON again. Manual runs go
 * straight to the task manager's executor. beginTaskCreation hands out a fresh
 * ScheduledTaskCreation that holds this service's collaborators.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskHistoryDAO;
import com.talrarex.database.scheduledTasks.dao.ScheduledTasksTableDAO;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskStartException;
import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskExecution;
import com.valdador.pwfl.administration.scheduledtask.service.PeriodicTaskResolver;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.customfile.CustomFileService;
import com.valdador.pwfl.scheduledTasks.ScheduledTasksManager;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the kept scheduled tasks, their history and parameters, runs a task by hand and makes new
 * tasks ({@link ScheduledTaskCreation}).
 */
@Service
@Transactional
public class ScheduledTaskInfoServiceImpl implements ScheduledTaskInfoService, ScheduledTaskFactory {

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;
	@Autowired
	private PeriodicTaskResolver periodicTaskResolver;

	@Autowired
	private ScheduledTaskService scheduledTaskService;
	@Autowired
	private CustomFileService customFileService;
	@Autowired
	private WorkflowComponentRegistry workflowComponentRegistry;

	@Override
	public ScheduledTaskCreation beginTaskCreation() {
		// Returns a new object on each call, so the state of one creation is never shared with
		// another.
		return new ScheduledTaskCreation(scheduledTaskHelper, scheduledTaskService, customFileService, workflowComponentRegistry);
	}

	@Override
	public ScheduledTaskInfo getInfo(Long id) {
		// Does the same lookup as findInfo, but a missing task throws instead of returning empty.
		return findInfo(id).orElseThrow(() -> new ScheduledTaskNotFoundException("No scheduled task " + id));
	}

	@Override
	public Optional<ScheduledTaskInfo> findInfo(Long id) {
		return Optional.ofNullable(ScheduledTasksTableDAO.get(sessionFactory.getCurrentSession(), id)).map(this::info);
	}

	/**
	 * NOT_SUPPORTED suspends any transaction of the caller, so the run starts outside it. The task
	 * is read through the DAO's own get, without the service's session.
	 */
	@Override
	@Transactional(propagation = org.springframework.transaction.annotation.Propagation.NOT_SUPPORTED)
	public ScheduledTaskExecution executeTaskManually(long id) {
		ScheduledTasksTable task = ScheduledTasksTableDAO.get(id);
		if (task == null) {
			throw new ScheduledTaskNotFoundException("No scheduled task " + id);
		}
		// periodicTaskResolver builds the runnable task from the row, and the executor starts it.
		// A null result is taken to mean the task is already running.
		AbstractTask run = ScheduledTasksManager.getInstance().getExecutor().start(periodicTaskResolver.getInstance(task).createTask());
		if (run == null) {
			throw new ScheduledTaskStartException("Scheduled task " + id + " runs already");
		}
		// The started AbstractTask is handed back as the ScheduledTaskExecution the caller can
		// follow.
		return run;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ScheduledTaskInfo> getAll(String orderBy, String sortOrder) {
		Criteria criteria = sessionFactory.getCurrentSession().createCriteria(ScheduledTasksTable.class);
		// orderBy is a property name of ScheduledTasksTable and is passed to the criteria
		// unchanged. sortOrder DESC, in any letter case, sorts descending; any other value, null
		// included, sorts ascending. A null orderBy adds no order at all.
		if (orderBy != null) {
			criteria.addOrder(SortDirection.DESC.name().equalsIgnoreCase(sortOrder) ? Order.desc(orderBy) : Order.asc(orderBy));
		}
		return ((List<ScheduledTasksTable>) criteria.list()).stream().map(this::info).collect(Collectors.toList());
	}

	@Override
	public Optional<ScheduledTaskInfo> getByLastRun(String className, String method) {
		// Only tasks that have run at least once count. Of those with this class and method, the
		// one with the newest last_run is returned, or empty when none has run.
		return sessionFactory.getCurrentSession().createCriteria(ScheduledTasksTable.class)
				.add(Restrictions.eq("class_name", className))
				.add(Restrictions.eq("method_name", method))
				.add(Restrictions.isNotNull("last_run"))
				.addOrder(Order.desc("last_run"))
				.setMaxResults(1)
				.list().stream().findFirst().map(task -> info((ScheduledTasksTable) task));
	}

	@Override
	public List<ScheduledTaskHistoryInfo> getHistoryEntriesInfo(Long taskId, Pagination pagination) {
		// A null pagination, or a null start or limit within it, becomes 0 before the DAO is
		// called.
		int start = pagination == null || pagination.getStart() == null ? 0 : pagination.getStart();
		int limit = pagination == null || pagination.getLimit() == null ? 0 : pagination.getLimit();
		return ScheduledTaskHistoryDAO.getByTaskId(taskId, start, limit).stream()
				.map(this::info)
				.collect(Collectors.toList());
	}

	@Override
	public ScheduledTaskContext getTaskContext(Long taskId) {
		ScheduledTasksTable task = task(taskId);
		return new ScheduledTaskContext(task.getScheduled_tasks_parameters().stream()
				.map(parameter -> {
					// A parameter counts as a component parameter exactly when the helper finds a
					// component parameter id for it. Both the raw stored value and the helper's
					// parsed value are kept.
					Optional<String> componentParameterId = scheduledTaskHelper.findComponentParameterId(parameter);
					return new ScheduledTaskParameterInfo(parameter.getId(), parameter.getParameter_type(),
							parameter.getParameter_value(), parameter.getParameter_position(), componentParameterId.orElse(null),
							componentParameterId.isPresent(), scheduledTaskHelper.getParameterValue(parameter));
				})
				.collect(Collectors.toList()));
	}

	@Override
	public void updateTaskContext(ScheduledTaskContext context) {
		// Each info's id must name an existing parameter row. A component value is wrapped again
		// as a single JSON value under its parameter id, and any other value is stored as given.
		// The changes reach the database when the transaction commits.
		for (ScheduledTaskParameterInfo parameterInfo : context.getParameterInfos()) {
			ScheduledTasksParametersTable parameter = sessionFactory.getCurrentSession()
					.get(ScheduledTasksParametersTable.class, parameterInfo.getId());
			parameter.setParameter_value(parameterInfo.isComponent()
					? scheduledTaskHelper.createSingleJsonValue(parameterInfo.getParameterId(), parameterInfo.getValue())
					: parameterInfo.getValue());
		}
	}

	@Override
	public void updateTaskParameterValue(Long taskId, String parameterId, String value) {
		// Reads the context, changes one value and writes it back, so every parameter of the task
		// is rewritten, not only the changed one.
		ScheduledTaskContext context = getTaskContext(taskId);
		context.setValue(parameterId, value);
		updateTaskContext(context);
	}

	private ScheduledTasksTable task(Long taskId) {
		ScheduledTasksTable task = ScheduledTasksTableDAO.get(sessionFactory.getCurrentSession(), taskId);
		if (task == null) {
			throw new ScheduledTaskNotFoundException("No scheduled task " + taskId);
		}
		return task;
	}

	private ScheduledTaskInfo info(ScheduledTasksTable task) {
		ScheduledTaskCategory category = task.getCategory();
		// A task without a category yields a null category rather than an empty one.
		return ScheduledTaskInfo.builder()
				.id(task.getId())
				.name(task.getName())
				.description(task.getDescription())
				.isActive(task.getIs_active())
				.isProcessing(task.getIs_processing())
				.saveHistory(task.getSaveHistory())
				.className(task.getClass_name())
				.methodName(task.getMethod_name())
				.firstRun(task.getFirst_run())
				.nextRun(task.getNext_run())
				.lastRun(task.getLast_run())
				.runOnce(task.getRun_once())
				.periodMiliseconds(task.getPeriod_miliseconds())
				.category(category == null ? null : ScheduledTaskCategoryInfo.builder().id(category.getId()).name(category.getName()).build())
				.build();
	}

	private ScheduledTaskHistoryInfo info(ScheduledTaskHistory history) {
		return ScheduledTaskHistoryInfo.builder()
				.id(history.getId())
				.startDate(history.getStartDate())
				.finishDate(history.getFinishDate())
				.success(history.isSuccess())
				.result(history.getResult())
				.build();
	}
}
