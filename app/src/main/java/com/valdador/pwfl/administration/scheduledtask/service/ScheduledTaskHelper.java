/*
 * Shared support for scheduled tasks: finds the component a class name stands for, describes a
 * method by reflection as a task, and reads and writes kept parameter values. Component-form
 * values are told apart from plain method values by parsing. Only text that is a JSON object with
 * an "id" key counts as component form, and the getters without a flag decide by that test. Array
 * values are read into lists of strings, and single values into one string.
 */
package com.valdador.pwfl.administration.scheduledtask.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskFindResultDto;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskMethodDto;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.customfile.ComponentFile;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.workflow.component.WorkflowComponentRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * What the scheduled tasks' parts share: how a method or component is described, whether a task
 * runs a component, and how parameter values are kept. A method's value is kept as text, an array
 * as a JSON array of texts; a component's as JSON that also names the component's parameter:
 * {"id": "parameter id", "value": text or array of texts}.
 */
@Component
public class ScheduledTaskHelper {

	private static final String ID = "id";
	private static final String VALUE = "value";

	@Autowired
	private WorkflowComponentRegistry workflowComponentRegistry;

	public static String simpleClassName(String className) {
		return ScheduledTaskMethodDto.simpleClassName(className);
	}

	/** The scheduled task component of the class, none when the class is no such component. */
	public ScheduledTask getComponent(String className) {
		// Class.forName loads and initializes the class. A name that cannot be loaded or linked
		// gives null instead of an exception.
		try {
			return workflowComponentRegistry.getScheduledTask(Class.forName(className));
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}

	/**
	 * The null check comes first because Class.forName rejects a null name.
	 */
	public boolean isComponent(String className) {
		return className != null && getComponent(className) != null;
	}

	public boolean isComponent(ScheduledTasksTable task) {
		return isComponent(task.getClass_name());
	}

	public boolean isFileType(String type) {
		return ComponentFile.class.getName().equals(type);
	}

	public boolean isFileTypeArray(String type) {
		return ComponentFile[].class.getName().equals(type);
	}

	public boolean isAnyFileType(String type) {
		return isFileType(type) || isFileTypeArray(type);
	}

	/**
	 * Java names array classes with a leading bracket, such as "[Ljava.lang.String;", which is the
	 * form describe stores as the parameter type.
	 */
	public boolean isArray(ScheduledTasksParametersTable parameter) {
		return StringUtils.startsWith(parameter.getParameter_type(), "[");
	}

	public String createSingleJsonValue(String componentParameterId, String value) {
		// A null value is written as JSON null, so reading it back gives null rather than the text
		// "null"; ("p1", null) gives an object with id p1 and a null value.
		return new JSONObject().put(ID, componentParameterId).put(VALUE, value == null ? JSONObject.NULL : value).toString();
	}

	public String createArrayJsonValue(String componentParameterId, List<String> values) {
		return new JSONObject().put(ID, componentParameterId).put(VALUE, new JSONArray(values)).toString();
	}

	/** The id of the component's parameter a kept value names. */
	public Optional<String> findComponentParameterId(ScheduledTasksParametersTable parameter) {
		// An id that is JSON null gives the fallback null, which map turns into an empty result.
		return componentValue(parameter.getParameter_value()).map(json -> json.optString(ID, null));
	}

	public String getParameterValue(ScheduledTasksParametersTable parameter) {
		return getParameterValue(parameter, findComponentParameterId(parameter).isPresent());
	}

	public String getParameterValue(ScheduledTasksParametersTable parameter, boolean isComponent) {
		if (!isComponent) {
			return parameter.getParameter_value();
		}
		// A missing or null "value" gives null. Any other value comes back as its text, so an
		// array returns as JSON text such as ["a","b"] and a number as its digits.
		return componentValue(parameter.getParameter_value())
				.map(json -> json.isNull(VALUE) ? null : json.get(VALUE).toString())
				.orElse(null);
	}

	public String getParameterValue(ScheduledTasksTable task, Integer position) {
		// A null position, or no row at that position, gives null.
		return parameterAt(task, position).map(this::getParameterValue).orElse(null);
	}

	public List<String> getParameterValues(ScheduledTasksParametersTable parameter) {
		return getParameterValues(parameter, findComponentParameterId(parameter).isPresent());
	}

	public List<String> getParameterValues(ScheduledTasksParametersTable parameter, boolean isComponent) {
		String value = parameter.getParameter_value();
		// A component value that is not an array, or blank method text, gives an empty list.
		// Non-blank method text that is not a JSON array makes JSONArray throw.
		JSONArray array = isComponent
				? componentValue(value).map(json -> json.optJSONArray(VALUE)).orElse(null)
				: StringUtils.isBlank(value) ? null : new JSONArray(value);
		List<String> values = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// JSON nulls stay null; other elements become their text, so 5 becomes "5".
				values.add(array.isNull(i) ? null : array.get(i).toString());
			}
		}
		return values;
	}

	public List<String> getParameterValues(ScheduledTasksTable task, Integer position) {
		// With no row at the position, the result is an empty list that cannot be changed.
		return parameterAt(task, position).map(this::getParameterValues).orElse(Collections.emptyList());
	}

	/** The method described as a task: 013_util's form of {@link #describe}. */
	public ScheduledTaskFindResultDto getMethodInfo(Method method) {
		// Converts through Jackson by property names, using a new mapper on each call.
		return new ObjectMapper().convertValue(describe(method.getDeclaringClass(), method), ScheduledTaskFindResultDto.class);
	}

	/**
	 * The method of the class as a task: the name and description of its AdvancedTask (translated
	 * with the I18N translator), and each parameter by position, Java type and TaskParam.
	 */
	public ScheduledTaskMethodDto describe(Class<?> clazz, Method method) {
		AdvancedTask task = method.getAnnotation(AdvancedTask.class);
		// Names and descriptions go through the message lookup only when the annotation asks for
		// the I18N translator; otherwise the annotation's texts are used as written.
		boolean translated = task != null && task.translator() == AdvancedTask.Translator.I18N;
		ScheduledTaskMethodDto dto = new ScheduledTaskMethodDto();
		dto.setName(method.getName());
		dto.setClassName(clazz.getName());
		dto.setReturns(method.getReturnType().getSimpleName());
		// A missing annotation or a blank name falls back to the method's name; a missing
		// annotation also leaves cancelable true.
		dto.setAnnotationName(task != null && StringUtils.isNotBlank(task.name()) ? text(task.name(), translated) : method.getName());
		dto.setAnnotationDesc(task != null ? text(task.description(), translated) : "");
		dto.setCategory("");
		dto.setCancelable(task == null || task.cancelable());
		dto.setDeprecated(isDeprecated(clazz, method));
		Parameter[] parameters = method.getParameters();
		for (int i = 0; i < parameters.length; i++) {
			TaskParam param = parameters[i].getAnnotation(TaskParam.class);
			ScheduledTaskMethodDto.Parameter parameterDto = new ScheduledTaskMethodDto.Parameter();
			// Positions are zero-based in declaration order, and the type is the JVM class name
			// that ScheduledTaskMethodFinder.findMethod compares against.
			parameterDto.setPosition(i);
			parameterDto.setType(parameters[i].getType().getName());
			parameterDto.setFieldType(fieldType(parameters[i].getType()));
			parameterDto.setAnnotationName(param != null ? text(param.name(), translated) : "");
			parameterDto.setAnnotationDesc(param != null ? text(param.description(), translated) : "");
			dto.getParameters().add(parameterDto);
		}
		return dto;
	}

	private boolean isDeprecated(Class<?> clazz, Method method) {
		// Either the JDK's or the project's Deprecated annotation, on the method or on its class,
		// marks the task deprecated.
		return method.isAnnotationPresent(Deprecated.class)
				|| method.isAnnotationPresent(com.valdador.pwfl.util.annotation.Deprecated.class)
				|| clazz.isAnnotationPresent(Deprecated.class)
				|| clazz.isAnnotationPresent(com.valdador.pwfl.util.annotation.Deprecated.class);
	}

	private String fieldType(Class<?> type) {
		try {
			return Types.typeOf(type).toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String text(String key, boolean translated) {
		// Blank keys are returned as they are and never looked up.
		return translated && StringUtils.isNotBlank(key) ? MessageHelper.getOptionalMessage(key) : key;
	}

	private Optional<ScheduledTasksParametersTable> parameterAt(ScheduledTasksTable task, Integer position) {
		return task.getScheduled_tasks_parameters().stream()
				.filter(parameter -> position != null && position.equals(parameter.getParameter_position()))
				.findFirst();
	}

	private Optional<JSONObject> componentValue(String value) {
		// Only text that starts with a brace after trimming is parsed, so plain text or a JSON
		// array is never taken as component form. Malformed JSON, or an object without "id", also
		// gives an empty result.
		if (StringUtils.isBlank(value) || !value.trim().startsWith("{")) {
			return Optional.empty();
		}
		try {
			JSONObject json = new JSONObject(value);
			return json.has(ID) ? Optional.of(json) : Optional.empty();
		} catch (JSONException e) {
			return Optional.empty();
		}
	}
}
