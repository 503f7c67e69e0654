/*
 * Runs a kept task by reflection. invoke asks the method finder for the task's kept parameter
 * types, finds the matching method, and builds the argument array by each kept parameter's
 * position, turning the stored strings into the parameter's type through convert, or through
 * toArray for arrays. For a non-static method it resolves a target object first, then calls the
 * method. The target is kept in a field so that getProgress, called from other threads, can ask it
 * for progress.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.context.ScheduledTaskContext;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodFinder;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskMethodParameter;
import com.valdador.pwfl.util.SpringContext;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeansException;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * A run of a task that calls a class's method: a static one, or one of the class's Spring bean,
 * else of a new instance of the class. Each kept value is given as the type of the method's
 * parameter at its position (an array from its JSON array, a date as yyyy-MM-dd HH:mm:ss or
 * yyyy-MM-dd).
 */
public class MethodTask extends AbstractTask {

	/**
	 * Written on the run's thread in invoke and read by getProgress on other threads, hence
	 * volatile; it stays null for a static method, which Method.invoke accepts as the target.
	 */
	private volatile Object instance;

	public MethodTask(Long taskId, String clientId) {
		super(taskId, clientId);
	}

	@Override
	protected Object invoke(ScheduledTasksTable task, ScheduledTaskContext context) throws Exception {
		ScheduledTaskMethodFinder finder = SpringContext.getBean(ScheduledTaskMethodFinder.class);
		ScheduledTaskHelper helper = SpringContext.getBean(ScheduledTaskHelper.class);
		// The kept type names serve only to pick the right overload of the method.
		List<String> types = finder.methodParameters(task).stream()
				.map(ScheduledTaskMethodParameter::getType)
				.collect(Collectors.toList());
		Method method = finder.findMethod(task.getClass_name(), task.getMethod_name(), types)
				.orElseThrow(() -> new ScheduledTaskNotFoundException("No method " + task.getClass_name() + "#"
						+ task.getMethod_name() + types));
		Class<?>[] parameterTypes = method.getParameterTypes();
		Object[] arguments = new Object[parameterTypes.length];
		for (ScheduledTasksParametersTable parameter : task.getScheduled_tasks_parameters()) {
			int position = parameter.getParameter_position();
			// A kept position indexes the method's parameters directly; a parameter with no kept
			// row stays null in arguments, which Method.invoke rejects for a primitive.
			Class<?> type = parameterTypes[position];
			arguments[position] = type.isArray()
					? toArray(helper.getParameterValues(parameter, false), type.getComponentType())
					: convert(helper.getParameterValue(parameter, false), type);
		}
		if (!Modifier.isStatic(method.getModifiers())) {
			instance = instanceOf(method.getDeclaringClass());
		}
		// Whatever the method throws arrives wrapped in an InvocationTargetException; AbstractTask
		// logs and keeps its cause.
		return method.invoke(instance, arguments);
	}

	/** What an {@link AbstractAdvancedTask} reports, else what the task's context holds. */
	@Override
	public Double getProgress() {
		Object current = instance;
		// The target's own progress comes first; when it reports null, the context's progress
		// holder is asked instead.
		Double progress = current instanceof AbstractAdvancedTask ? ((AbstractAdvancedTask) current).getProgress() : null;
		return progress != null ? progress : super.getProgress();
	}

	private Object instanceOf(Class<?> clazz) throws ReflectiveOperationException {
		try {
			// Prefers the Spring bean so that its injected dependencies are there; when none is
			// found, the class needs an accessible no-argument constructor, or a
			// ReflectiveOperationException ends the run.
			return SpringContext.getBean(clazz);
		} catch (BeansException e) {
			return clazz.getDeclaredConstructor().newInstance();
		}
	}

	private Object toArray(List<String> values, Class<?> componentType) throws ParseException {
		// Array.newInstance also builds primitive arrays: the values "1" and "2" for int become an
		// int[] of 1 and 2, with Array.set unboxing each converted value.
		Object array = Array.newInstance(componentType, values.size());
		for (int i = 0; i < values.size(); i++) {
			Array.set(array, i, convert(values.get(i), componentType));
		}
		return array;
	}

	private Object convert(String value, Class<?> type) throws ParseException {
		if (value == null) {
			if (type.isPrimitive()) {
				// A missing value cannot stand for a primitive, so the run fails here instead of
				// passing null.
				throw new IllegalArgumentException("No value for a parameter of type " + type.getName());
			}
			return null;
		}
		if (Date.class.equals(type)) {
			// The pattern is chosen by length: a value of at most 10 characters is read as
			// yyyy-MM-dd, a longer one with the time; a new formatter per call, since
			// SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
		}
		// Spring's shared converter handles numbers, booleans, enums and the like, and throws a
		// ConversionException for a string that does not fit the type.
		return DefaultConversionService.getSharedInstance().convert(value, type);
	}
}
