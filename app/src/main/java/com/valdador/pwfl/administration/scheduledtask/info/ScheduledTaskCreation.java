/*
 * Collects the pieces of one new scheduled task across chained calls. A from... call fixes the
 * target method or component and its default name and description, later calls set timing and
 * settings, and each withParameter then withValue pair stores one text value for a parameter
 * position. Everything sits in fields of this instance until createTask runs. createTask writes
 * the task, its category and one parameter row for every parameter of the target in one Hibernate
 * transaction, then schedules the task if it is active.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.talrarex.database.scheduledTasks.PeriodUnit;
import com.talrarex.database.scheduledTasks.ScheduledTaskCategory;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.database.scheduledTasks.dao.ScheduledTaskCategoryDAO;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory.FinalizeStep;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory.FirstRunStep;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory.ParameterValueStep;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory.PeriodStep;
import com.valdador.pwfl.administration.scheduledtask.info.ScheduledTaskFactory.TargetStep;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskParameterNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.info.parameter.ComponentFileCandidate;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskService;
import com.valdador.pwfl.customfile.CustomFileService;
import com.valdador.pwfl.transaction.support.TransactionWrapper;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;

/**
 * The making of one new scheduled task ({@link ScheduledTaskFactory}): its method or component,
 * first run, period, settings and parameter values; each parameter of the method or component
 * that gets no value is kept empty. A date is given to a component as milliseconds, to a method as
 * yyyy-MM-dd HH:mm:ss; a file becomes a kept file whose id is the value.
 */
public class ScheduledTaskCreation implements TargetStep, FirstRunStep,
		PeriodStep, FinalizeStep, ParameterValueStep {

	private final ScheduledTaskHelper scheduledTaskHelper;
	private final ScheduledTaskService scheduledTaskService;
	private final CustomFileService customFileService;
	private final WorkflowComponentRegistry workflowComponentRegistry;

	/**
	 * Set by the from... calls. Every later step reads it, so one of those calls must come first.
	 */
	private ScheduledTaskMethodDto target;
	private Date firstRun;
	/**
	 * Stays null until a withPeriod... call; without one, createTask stores no unit either.
	 */
	private Long periodValue;
	private PeriodUnit periodUnit;
	private String name;
	private String description;
	/**
	 * Defaults to false, which createTask turns into PlanMode.PERIODIC.
	 */
	private boolean runOnce;
	private String category;
	/**
	 * Defaults to false, so the task is saved but not scheduled unless withActive(true) was
	 * called.
	 */
	private boolean active;
	private boolean saveHistory;
	/**
	 * The parameter picked by the last withParameter call. Each withValue writes to it, so a value
	 * needs a withParameter before it.
	 */
	private ScheduledTaskMethodDto.Parameter parameter;
	/**
	 * Holds at most one row per parameter position, because keep drops any earlier row for the
	 * same position.
	 */
	private final List<ScheduledTasksParametersTable> parameters = new ArrayList<>();

	ScheduledTaskCreation(ScheduledTaskHelper scheduledTaskHelper, ScheduledTaskService scheduledTaskService,
			CustomFileService customFileService, WorkflowComponentRegistry workflowComponentRegistry) {
		this.scheduledTaskHelper = scheduledTaskHelper;
		this.scheduledTaskService = scheduledTaskService;
		this.customFileService = customFileService;
		this.workflowComponentRegistry = workflowComponentRegistry;
	}

	@Override
	public FirstRunStep fromComponentWithId(String componentId) {
		// Both component lookups end in component, which turns a null lookup result into
		// ScheduledTaskNotFoundException naming the id or class name that was asked for.
		return component(workflowComponentRegistry.getScheduledTask(componentId), componentId);
	}

	@Override
	public FirstRunStep fromComponentWithClassName(String fullClassName) {
		return component(scheduledTaskHelper.getComponent(fullClassName), fullClassName);
	}

	@Override
	public FirstRunStep fromMethod(Class<?> targetClass, String methodName, Class<?>... parameterTypes) {
		try {
			// Class.getMethod finds only public methods, inherited ones included, with exactly
			// these parameter types. Any other case ends in ScheduledTaskNotFoundException naming
			// the class and method.
			return fromMethod(targetClass.getMethod(methodName, parameterTypes));
		} catch (NoSuchMethodException e) {
			throw new ScheduledTaskNotFoundException("No method " + targetClass.getName() + "#" + methodName);
		}
	}

	@Override
	public FirstRunStep fromMethod(Method method) {
		// An inherited method is described with the class that declares it, not the class passed
		// to the three-argument fromMethod.
		target = scheduledTaskHelper.describe(method.getDeclaringClass(), method);
		// The defaults come from the annotation; withName and withDescription can overwrite them
		// later.
		name = target.getAnnotationName();
		description = target.getAnnotationDesc();
		return this;
	}

	private FirstRunStep component(ScheduledTask component, String id) {
		if (component == null) {
			throw new ScheduledTaskNotFoundException("No scheduled task component " + id);
		}
		// info() yields the same ScheduledTaskMethodDto form that a described method gets, so
		// later steps differ only where isComponent is checked.
		target = component.info();
		name = target.getAnnotationName();
		description = target.getAnnotationDesc();
		return this;
	}

	@Override
	public PeriodStep withFirstRun(Date firstRun) {
		this.firstRun = firstRun;
		return this;
	}

	@Override
	public PeriodStep withFirstRun(LocalDateTime firstRun) {
		// The local time is read in the JVM's default time zone, as is the Joda overload's toDate.
		// The same local time therefore gives a different instant under another zone.
		return withFirstRun(Date.from(firstRun.atZone(ZoneId.systemDefault()).toInstant()));
	}

	@Override
	public PeriodStep withFirstRun(org.joda.time.LocalDateTime firstRun) {
		return withFirstRun(firstRun.toDate());
	}

	@Override
	public FinalizeStep withPeriodMonths(long months) {
		return period(months, PeriodUnit.MONTHS);
	}

	@Override
	public FinalizeStep withPeriodDays(long days) {
		return period(days, PeriodUnit.DAYS);
	}

	@Override
	public FinalizeStep withPeriodHours(long hours) {
		return period(hours, PeriodUnit.HOURS);
	}

	@Override
	public FinalizeStep withPeriodMinutes(long minutes) {
		return period(minutes, PeriodUnit.MINUTES);
	}

	/**
	 * A later withPeriod... call overwrites both the count and the unit. Zero or negative counts
	 * are stored as given.
	 */
	private FinalizeStep period(long value, PeriodUnit unit) {
		this.periodValue = value;
		this.periodUnit = unit;
		return this;
	}

	@Override
	public FinalizeStep withName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public FinalizeStep withDescription(String description) {
		this.description = description;
		return this;
	}

	@Override
	public FinalizeStep withRunOnce(boolean runOnce) {
		this.runOnce = runOnce;
		return this;
	}

	@Override
	public FinalizeStep withCategory(String category) {
		this.category = category;
		return this;
	}

	@Override
	public FinalizeStep withActive(boolean isActive) {
		this.active = isActive;
		return this;
	}

	@Override
	public FinalizeStep withSaveHistory(boolean saveHistory) {
		this.saveHistory = saveHistory;
		return this;
	}

	/** A component's parameter by its id, a method's by the name of its TaskParam. */
	@Override
	public ParameterValueStep withParameter(String parameterName) {
		// A parameter with a component id matches only by that id; the annotation name counts only
		// when the id is null. If several parameters match, the first in the target's list is
		// taken.
		return parameter(methodParameter -> parameterName.equals(methodParameter.getComponentParameterId())
				|| methodParameter.getComponentParameterId() == null && parameterName.equals(methodParameter.getAnnotationName()), parameterName);
	}

	@Override
	public ParameterValueStep withParameter(int parameterPosition) {
		// A position the target lacks ends in ScheduledTaskParameterNotFoundException, as an
		// unknown name does.
		return parameter(methodParameter -> methodParameter.getPosition() == parameterPosition, parameterPosition);
	}

	private ParameterValueStep parameter(java.util.function.Predicate<ScheduledTaskMethodDto.Parameter> which,
			Object key) {
		parameter = target.getParameters().stream().filter(which).findFirst()
				.orElseThrow(() -> new ScheduledTaskParameterNotFoundException("No parameter " + key + " of " + target));
		return this;
	}

	@Override
	public Long createTask() {
		Long id = TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
			ScheduledTaskCategory taskCategory = null;
			// A blank or null category means no category. Otherwise a category of that name is
			// reused, or created and saved first when it is missing.
			if (StringUtils.isNotBlank(category)) {
				taskCategory = ScheduledTaskCategoryDAO.getByName(session, category);
				if (taskCategory == null) {
					taskCategory = new ScheduledTaskCategory(category);
					ScheduledTaskCategoryDAO.save(session, taskCategory);
				}
			}
			// runOnce picks RUN_ONCE over PERIODIC, and firstRun fills two constructor arguments.
			ScheduledTasksTable task = new ScheduledTasksTable(name, description, active, target.getClassName(), target.getName(),
					runOnce ? PlanMode.RUN_ONCE : PlanMode.PERIODIC, firstRun, firstRun, null, periodValue, saveHistory, taskCategory);
			// Without a withPeriod... call the count is null, and the unit is cleared with it.
			task.setPeriodUnit(periodValue != null ? periodUnit : null);
			// Rows follow the target's parameter list and are matched to kept values by position
			// only. A parameter with no value gets a new row with a null value. For example, with
			// parameters at positions 0 and 1 and a value for 1 alone, position 0 gets the empty
			// row.
			for (ScheduledTaskMethodDto.Parameter methodParameter : target.getParameters()) {
				ScheduledTasksParametersTable kept = parameters.stream()
						.filter(given -> given.getParameter_position().equals(methodParameter.getPosition()))
						.findFirst()
						.orElseGet(() -> new ScheduledTasksParametersTable(null, methodParameter.getType(), null, methodParameter.getPosition()));
				// Each row points back at the task and is already in the task's list before
				// addScheduledTask runs.
				kept.setScheduled_task(task);
				task.getScheduled_tasks_parameters().add(kept);
			}
			scheduledTaskService.addScheduledTask(session, task);
			return task.getId();
		});
		// This runs outside the transaction callback, after the callback has returned the new id.
		if (active) {
			scheduledTaskService.schedule(id);
		}
		return id;
	}

	/**
	 * Every single-value overload, boxed or primitive, ends in value, and every array overload
	 * ends in values. A primitive is boxed on the way, so an int arrives as an Integer.
	 */
	@Override
	public FinalizeStep withValue(String value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Long value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Integer value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Double value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Float value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Short value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Byte value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Boolean value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(Date value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(LocalDate value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(org.joda.time.LocalDate value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(LocalDateTime value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(org.joda.time.LocalDateTime value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(ComponentFileCandidate value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(String[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Long[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Integer[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Double[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Float[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Short[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Byte[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Boolean[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(Date[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(LocalDate[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(org.joda.time.LocalDate[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(LocalDateTime[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(org.joda.time.LocalDateTime[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(ComponentFileCandidate[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(long value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(int value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(double value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(float value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(short value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(byte value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(boolean value) {
		return value(value);
	}

	@Override
	public FinalizeStep withValue(long[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(int[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(double[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(float[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(short[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(byte[] value) {
		return values(value);
	}

	@Override
	public FinalizeStep withValue(boolean[] value) {
		return values(value);
	}

	private FinalizeStep value(Object value) {
		// The value is turned into text first. A component then gets it wrapped as a single JSON
		// value under the parameter's component id, while a method gets the text as is.
		String text = text(value);
		return keep(isComponent() ? scheduledTaskHelper.createSingleJsonValue(parameter.getComponentParameterId(), text) : text);
	}

	private FinalizeStep values(Object array) {
		List<String> texts = new ArrayList<>();
		// A null array gives an empty list. java.lang.reflect.Array reads primitive arrays too,
		// boxing each element. For a method, int[]{1, 2} becomes the texts 1 and 2, stored as the
		// JSON array ["1","2"].
		for (int i = 0; array != null && i < Array.getLength(array); i++) {
			texts.add(text(Array.get(array, i)));
		}
		return keep(isComponent() ? scheduledTaskHelper.createArrayJsonValue(parameter.getComponentParameterId(), texts)
				: new org.json.JSONArray(texts).toString());
	}

	private FinalizeStep keep(String value) {
		// Because earlier rows for the position are dropped, the last withValue for a parameter
		// wins.
		parameters.removeIf(given -> given.getParameter_position().equals(parameter.getPosition()));
		// The row is stored with the parameter's declared type, whatever Java type the value had.
		parameters.add(new ScheduledTasksParametersTable(null, parameter.getType(), value, parameter.getPosition()));
		return this;
	}

	private boolean isComponent() {
		return Boolean.TRUE.equals(target.getIsComponent());
	}

	private String text(Object value) {
		// A null value, or a null array element, stays null text.
		if (value == null) {
			return null;
		}
		// All five date types become a Date: LocalDateTime in the default zone, LocalDate at the
		// start of its day in that zone, and the Joda types through toDate.
		Date date = value instanceof Date ? (Date) value
				: value instanceof LocalDateTime ? Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant())
				: value instanceof LocalDate ? Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant())
				: value instanceof org.joda.time.LocalDateTime ? ((org.joda.time.LocalDateTime) value).toDate()
				: value instanceof org.joda.time.LocalDate ? ((org.joda.time.LocalDate) value).toDate()
				: null;
		if (date != null) {
			// A component gets epoch milliseconds and a method gets formatted text, so a LocalDate
			// given to a method reads as its day followed by 00:00:00. A new SimpleDateFormat on
			// each call keeps that non-thread-safe class unshared.
			return isComponent() ? String.valueOf(date.getTime()) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		}
		if (value instanceof ComponentFileCandidate) {
			// The file is copied now, in its own transaction, not when createTask runs. Its new id
			// becomes the value.
			return String.valueOf(keepFile((ComponentFileCandidate) value));
		}
		// Numbers, booleans and strings use String.valueOf, so a Double 1.5 gives the text 1.5.
		return String.valueOf(value);
	}

	private Long keepFile(ComponentFileCandidate candidate) {
		// Creates the custom file, then copies the candidate's stream into it. Both streams close
		// before the id is returned, and an IOException is rethrown unchecked.
		return TransactionWrapper.get().doInHibernateTransaction((Session session) -> {
			Long fileId = customFileService.createNewFile(candidate.getFileName());
			try (InputStream input = candidate.openInputStream();
					OutputStream output = customFileService.getFile(fileId).openOutputStream()) {
				input.transferTo(output);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return fileId;
		});
	}
}
