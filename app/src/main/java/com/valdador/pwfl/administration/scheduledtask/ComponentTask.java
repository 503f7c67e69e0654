/*
 * Runs a scheduled task by looking up the component named by the task's class name, building one
 * argument per declared parameter, and invoking the component with the run's context.
 * Collaborators come from the static Spring context, since the task object is constructed with
 * only its id and client id. Parameter values are read from the task's stored parameter rows and
 * converted to the declared types by argument and read.
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.AbstractTask;
import com.valdador.pwfl.administration.scheduledtask.context.ScheduledTaskContext;
import com.valdador.pwfl.administration.scheduledtask.info.exceptions.ScheduledTaskNotFoundException;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterFinder;
import com.valdador.pwfl.administration.scheduledtask.parameter.ScheduledTaskParameterSelector;
import com.valdador.pwfl.administration.scheduledtask.service.ScheduledTaskHelper;
import com.valdador.pwfl.component.Argument;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.FileType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.TypedValue;
import com.valdador.pwfl.customfile.CustomFileService;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * A run of a task that invokes a scheduled task component: each parameter of the component gets
 * the task's kept value (a file by the id of the kept file), else its default; the component is
 * also given the task's log, the saver of its result files, its context, progress and cancelation.
 */
public class ComponentTask extends AbstractTask {

	public ComponentTask(Long taskId, String clientId) {
		super(taskId, clientId);
	}

	@Override
	protected Object invoke(ScheduledTasksTable task, ScheduledTaskContext context) {
		ScheduledTaskHelper helper = SpringContext.getBean(ScheduledTaskHelper.class);
		ScheduledTaskParameterFinder finder = SpringContext.getBean(ScheduledTaskParameterFinder.class);
		// An unknown class name gives ScheduledTaskNotFoundException before any parameter is read.
		ScheduledTask component = helper.getComponent(task.getClass_name());
		if (component == null) {
			throw new ScheduledTaskNotFoundException("No scheduled task component " + task.getClass_name());
		}
		List<Argument> arguments = new ArrayList<>();
		List<ParameterDefinition<?>> definitions = component.getParameters();
		for (int i = 0; i < definitions.size(); i++) {
			ParameterDefinition<?> definition = definitions.get(i);
			// The selector gets both the parameter id and its position i, so a stored row is
			// looked up per definition in declaration order.
			Optional<ScheduledTasksParametersTable> kept = finder.findInEntity(task)
					.by(new ScheduledTaskParameterSelector(definition.getId(), i));
			arguments.add(argument(definition, kept.orElse(null), helper));
		}
		return component.invokeWithResult(new Parameters(arguments), taskLog, context.getFileSaver(), context,
				context.getProgressHolder(), context.getCancelationHandler());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Argument argument(ParameterDefinition<?> definition, ScheduledTasksParametersTable kept, ScheduledTaskHelper helper) {
		// Raw types let values of any declared type be wrapped without generic casts.
		Type type = definition.getType();
		if (type instanceof ArrayType) {
			Type elementType = ((ArrayType<?>) type).getElementType();
			// Stored values are converted one by one to the element type. With no stored row, the
			// default is used, and it must be an Object[]; with no default, an empty array is
			// used. Each element is wrapped with the element type, not the array type.
			Object[] values = kept != null ? helper.getParameterValues(kept).stream().map(value -> read(elementType, value)).toArray()
					: definition.getDefaultValue() != null ? (Object[]) definition.getDefaultValue() : new Object[0];
			return new Argument(Arrays.stream(values).map(value -> new TypedValue(value, elementType)).toArray(TypedValue[]::new),
					definition);
		}
		String value = kept == null ? null : helper.getParameterValue(kept);
		// A missing row and a null stored value both fall back to the default; an empty string
		// still goes through read.
		Object typed = value == null ? definition.getDefaultValue() : read(type, value);
		return new Argument(new TypedValue(typed, type), definition);
	}

	private Object read(Type<?> type, String value) {
		if (value == null) {
			return null;
		}
		// A file value is the id of a stored custom file, so it must parse as a Long; other types
		// convert the string themselves.
		return type instanceof FileType ? SpringContext.getBean(CustomFileService.class).getFile(Long.valueOf(value)) : type.convert(value);
	}
}
