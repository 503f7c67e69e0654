package com.valdador.pwfl.administration.scheduledtask.service;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Finds what can be planned as a scheduled task: the methods the code marks with
 * {@link AdvancedTask} (found on the class path once) and the scheduled task components. A task
 * names its method by class, name and parameter types; any public method of a class can be planned
 * that way, and only a new task may not take a deprecated one.
 */
@Component
public class ScheduledTaskMethodFinder {

	private static final String[] SCANNED_PACKAGES = { "com.talrarex", "com.valdador" };

	@Autowired
	private ScheduledTaskHelper scheduledTaskHelper;
	@Autowired
	private WorkflowComponentRegistry workflowComponentRegistry;

	private volatile Set<Method> advancedTasks;

	/** Every task that can be planned anew: the marked methods and the components. */
	public List<ScheduledTaskMethodDto> findScheduledTaskMethods() {
		Stream<ScheduledTaskMethodDto> methods = getAdvancedTasks().stream()
				.map(method -> scheduledTaskHelper.describe(method.getDeclaringClass(), method));
		Stream<ScheduledTaskMethodDto> components = workflowComponentRegistry.getScheduledTasks().stream()
				.map(ScheduledTask::info);
		return Stream.concat(methods, components)
				.filter(dto -> !BooleanUtils.isTrue(dto.getDeprecated()))
				.sorted(Comparator.comparing(ScheduledTaskMethodDto::getClassName).thenComparing(ScheduledTaskMethodDto::toString))
				.collect(Collectors.toList());
	}

	/** The tasks of one class: its component, its marked methods, else its own public methods. */
	public List<ScheduledTaskMethodDto> findScheduledTaskMethods(String className) throws ClassNotFoundException {
		Class<?> clazz = Class.forName(className);
		ScheduledTask component = scheduledTaskHelper.getComponent(className);
		Stream<ScheduledTaskMethodDto> tasks;
		if (component != null) {
			tasks = Stream.of(component.info());
		} else {
			List<Method> marked = Arrays.stream(clazz.getMethods())
					.filter(method -> method.isAnnotationPresent(AdvancedTask.class))
					.collect(Collectors.toList());
			Stream<Method> methods = !marked.isEmpty() ? marked.stream() : Arrays.stream(clazz.getDeclaredMethods())
					.filter(method -> Modifier.isPublic(method.getModifiers()) && !method.isSynthetic());
			tasks = methods.map(method -> scheduledTaskHelper.describe(clazz, method));
		}
		return tasks.filter(dto -> !BooleanUtils.isTrue(dto.getDeprecated()))
				.sorted(Comparator.comparing(ScheduledTaskMethodDto::toString))
				.collect(Collectors.toList());
	}

	/** The task of the class's method with the parameters (for a component: the component). */
	public Optional<ScheduledTaskMethodDto> findScheduledTaskMethod(String className, String methodName,
			List<ScheduledTaskMethodParameter> parameters, boolean includeDeprecated) {
		ScheduledTask component = scheduledTaskHelper.getComponent(className);
		Optional<ScheduledTaskMethodDto> task;
		if (component != null) {
			task = Optional.of(component.info());
		} else {
			List<String> types = parameters.stream()
					.sorted(Comparator.comparing(ScheduledTaskMethodParameter::getPosition))
					.map(ScheduledTaskMethodParameter::getType)
					.collect(Collectors.toList());
			task = findMethod(className, methodName, types)
					.map(method -> scheduledTaskHelper.describe(method.getDeclaringClass(), method));
		}
		return task.filter(dto -> includeDeprecated || !BooleanUtils.isTrue(dto.getDeprecated()));
	}

	public Optional<ScheduledTaskMethodDto> findScheduledTaskMethod(ScheduledTasksTable task, boolean includeDeprecated) {
		return findScheduledTaskMethod(task.getClass_name(), task.getMethod_name(), methodParameters(task), includeDeprecated);
	}

	/** The public method of the class with the name and exactly these parameter types. */
	public Optional<Method> findMethod(String className, String methodName, List<String> parameterTypes) {
		try {
			return Arrays.stream(Class.forName(className).getMethods())
					.filter(method -> method.getName().equals(methodName))
					.filter(method -> Arrays.stream(method.getParameterTypes()).map(Class::getName)
							.collect(Collectors.toList()).equals(parameterTypes))
					.findFirst();
		} catch (ClassNotFoundException | LinkageError e) {
			return Optional.empty();
		}
	}

	public List<ScheduledTaskMethodParameter> methodParameters(ScheduledTasksTable task) {
		return task.getScheduled_tasks_parameters().stream()
				.sorted(Comparator.comparing(ScheduledTasksParametersTable::getParameter_position))
				.map(parameter -> new ScheduledTaskMethodParameter(parameter.getParameter_position(), parameter.getParameter_type()))
				.collect(Collectors.toList());
	}

	private Set<Method> getAdvancedTasks() {
		if (advancedTasks == null) {
			advancedTasks = new Reflections(new ConfigurationBuilder()
					.forPackages(SCANNED_PACKAGES)
					.setScanners(Scanners.MethodsAnnotated))
					.getMethodsAnnotatedWith(AdvancedTask.class);
		}
		return advancedTasks;
	}
}
