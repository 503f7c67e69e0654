/*
 * Wraps a reflectively invoked task method as an invocable component that also records whether it
 * can be cancelled, and turns its definition into a ScheduledTaskMethodDto. The constructor copies
 * the cancel flag from the definition once, invocation goes straight to the superclass, and info()
 * reads the inherited name, description, categories and parameter definitions, replacing null text
 * with empty strings.
 */
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ScheduledTask extends InvocableComponent {

    public static final String EXECUTE_SCHEDULED_TASK_METHOD_NAME = "execute";

    /**
     * Set only in the constructor, from the definition.
     */
    private boolean cancelable;

    public ScheduledTask(ScheduledTaskDefinition definition,
			 Method method,
			 Object instance) {
	super(definition, method, instance);
	cancelable = definition.isCancelable();
    }

    @Override
    protected Object invokeWithResult(Parameters parameters, Object... args) {
	return super.invokeWithResult(parameters, args);
    }

    @Override
    public void invoke(Parameters parameters,
		       ActivityContextMap contextMap,
		       ContextVariables contextVariables) {
	// The context map and context variables are not passed on; only the parameters reach the
	// superclass invocation.
	super.invoke(parameters);
    }
    
    public boolean isCancelable() {
	return this.cancelable;
    }

    public ScheduledTaskMethodDto info() {
	ScheduledTaskMethodDto taskDto = new ScheduledTaskMethodDto();
	// The method name is always reported as "execute", whatever the reflected method is called.
	taskDto.setName(EXECUTE_SCHEDULED_TASK_METHOD_NAME);
	taskDto.setClassName(getDeclaringClass().getName());
	taskDto.setReturns(
	    getInvocableMethod().getMethod().getReturnType().getSimpleName());
	taskDto.setAnnotationName(this.notNull(getName()));
	taskDto.setAnnotationDesc(this.notNull(getDescription()));
	// Categories are joined with a comma and a space, so ["a", "b"] becomes "a, b"; a null result
	// from the join becomes an empty string.
	taskDto.setCategory(this.notNull(this.getCategoriesAsString()));
	taskDto.setCancelable(isCancelable());
	taskDto.setIsComponent(true);
	taskDto.setComponentTaskId(getId());
	taskDto.setDeprecated(isDeprecated());
	List<ParameterDefinition<?>> parameters = getParameters();
	// With no parameters the DTO keeps its own default empty list instead of receiving a new one.
	if (!parameters.isEmpty()) {
	    List<ScheduledTaskMethodDto.Parameter> paramsDtoList = 
		new LinkedList<>();
	    for (int i = 0; i < parameters.size(); i++) {
		ParameterDefinition<?> param = parameters.get(i); 
		ScheduledTaskMethodDto.Parameter paramDto =
		    new ScheduledTaskMethodDto.Parameter();
		// Position is the index in getParameters() order, starting at 0; the DTO's toString()
		// sorts by it.
		paramDto.setPosition(i);
		paramDto.setType(param.getType().javaType().getName());
		paramDto.setAnnotationName(this.notNull(param.getName()));
		paramDto.setAnnotationDesc(this.notNull(param.getDescription()));
		paramDto.setFieldType(param.getType().toString());
		paramDto.setComponentParameterId(param.getId());
		paramDto.setIsOptional(param.isOptional());
		paramDto.setDefaultValue(param.getDefaultValue());
		paramsDtoList.add(paramDto);
	    }
	    taskDto.setParameters(paramsDtoList);
	}
	return taskDto;
    }

    private String notNull(String value) {
        return value == null ? "" : value;
    }

    private String getCategoriesAsString() {
	return StringUtils.join(getCategories(), ", ");
    }
}
