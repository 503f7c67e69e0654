/*
 * Wraps a data-source method and its target instance as an invocable component, copying the
 * supported operations and pagination flag from the definition at construction and keeping an
 * optional validator supplied by the caller.
 */
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;

import lombok.Getter;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;

public class InvocableDataSource extends InvocableComponent {

	public static final String DATA_SOURCE_METHOD_NAME = "datasource";
	public static final String VALIDATOR_METHOD_NAME = "validator";

	@Getter
	private Set<DataSourceOperation> operations;
	
	/**
	 * Empty when no validator was given; it is set only through the constructor, since Lombok
	 * generates just a getter here.
	 */
	@Getter
	private Optional<DataSourceValidator> validator;
	
	@Getter
	private Boolean supportsPagination;
	
	public InvocableDataSource(DataSourceDefinition definition, Method method,
			Object instance, Optional<DataSourceValidator> validator) {
		super(definition, method, instance);
		this.operations = definition.getOperations();
		this.validator = validator;
		this.supportsPagination = definition.isSupportsPagination();
	}
	
	@Override
	protected Object invokeWithResult(Parameters parameters,  Object... instances) {
		return super.invokeWithResult(parameters, instances);
	}
	
	@Override
	public void invoke(Parameters parameters, ActivityContextMap activityContextMap, ContextVariables contextVariables) {
		// Forwards only the parameters, so the activity context map and context variables passed
		// in are not used by this override.
		super.invoke(parameters);
	}
	

}
