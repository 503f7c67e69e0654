/*
 * Wraps a reflected method and its instance as an invocable component that also carries the
 * mapping table and custom-mapping flag taken from a DataChooserDefinition. On invoke it reads the
 * thread's active DataChooserContext and passes that context, its query data and its result to the
 * inherited invocation, so a context must be activated before invoke is called.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.google.common.collect.ImmutableList;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.exception.UnknownParameterException;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ContextVariables;
import com.valdador.pwfl.workflow.component.InvocableComponent;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class DataChooser extends InvocableComponent {

	public static final String DATA_METHOD_NAME = "data";

	private Map<String, Mapping> mappings;
	private boolean customMappingsEnabled;

	public DataChooser(DataChooserDefinition definition, Method method, Object instance) {
		super(definition, method, instance);
		this.mappings = definition.getMappings();
		this.customMappingsEnabled = definition.areCustomMappingsEnabled();
	}

	public List<Mapping> getMappings() {
		// Returns a new immutable snapshot of the mapping values, so callers cannot change the
		// component's table through it.
		return ImmutableList.copyOf(mappings.values());
	}

	/**
	 * An unknown id raises UnknownParameterException naming this component instead of returning
	 * null.
	 */
	public Mapping getMapping(String id) throws UnknownParameterException {
		Mapping result = mappings.get(id);
		if (result != null) {
			return result;
		}
		throw new UnknownParameterException(this, id);
	}

	public boolean areCustomMappingsEnabled() {
		return customMappingsEnabled;
	}

	@Override
	public void invoke(Parameters parameters, ActivityContextMap activityContextMap,
			ContextVariables contextVariables) {
		// current() declares ContextNotActiveException for the case where no context was activated
		// on this path.
		DataChooserContext context = DataChooserContext.current();
		super.invoke(parameters, activityContextMap, contextVariables, context, context.getQueryData(), context.getResult());
	}

}
