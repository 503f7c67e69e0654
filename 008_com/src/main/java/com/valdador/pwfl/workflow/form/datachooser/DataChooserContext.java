/*
 * Holds the per-call state of a data chooser run (query data, the result being filled, a copy of
 * the mapping declarations and optional parameters) in a static ContextHolder, so deeper code can
 * reach it through current(). It is set up either with an activate/deactivate pair, where activate
 * also activates the function context and deactivate removes both, or by passing an InContext
 * action that runs with the context in place.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.core.context.InContext;
import com.valdador.pwfl.workflow.WorkflowContext;
import com.valdador.pwfl.workflow.component.ComponentQueryData;
import com.valdador.pwfl.workflow.form.datachooser.declaration.MappingDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.util.Assert;

public class DataChooserContext extends WorkflowContext {

	public static final String NAME = "datachoosercontext";

	private final ComponentQueryData queryData;
	private final DataChooserResult result;
	private final List<MappingDeclaration> mappings;

	private Parameters parameters;

	/**
	 * A single static holder shared by all data chooser calls; isActive, current, activate and
	 * deactivate all go through it.
	 */
	private static final ContextHolder<DataChooserContext> holder = new ContextHolder<DataChooserContext>(NAME, true);

	protected DataChooserContext(String processId, String activityId, ComponentQueryData queryData, DataChooserResult result,
			Collection<MappingDeclaration> mappings) {
		super(processId, activityId);
		// Query data and result are required because DataChooser.invoke forwards both. The
		// mappings are copied into a new list, so later changes to the caller's collection do not
		// show here, and a null collection fails with NullPointerException.
		Assert.notNull(queryData, "[Assertion failed] - this argument is required; it must not be null");
		Assert.notNull(result, "[Assertion failed] - this argument is required; it must not be null");
		this.queryData = queryData;
		this.result = result;
		this.mappings = new ArrayList<MappingDeclaration>(mappings);
	}

	@Override
	public String name() {
		return NAME;
	}

	public ComponentQueryData getQueryData() {
		return queryData;
	}

	public DataChooserResult getResult() {
		return result;
	}

	public List<MappingDeclaration> getMappings() {
		return mappings;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public static boolean isActive() {
		return holder.isActive();
	}

	public static DataChooserContext current() throws ContextNotActiveException {
		return holder.current();
	}

	public static DataChooserContext activate(String processId, String activityId, ComponentQueryData queryData,
			DataChooserResult result, Collection<MappingDeclaration> mappings) {
		// The function context is activated before this context is stored, and each such call
		// needs a matching deactivate, which removes the function context and then this holder's
		// context.
		activateFunctionContext(processId, activityId);
		DataChooserContext context = new DataChooserContext(processId, activityId, queryData, result, mappings);
		holder.activate(context);
		return context;
	}

	public static void activate(String processId, String activityId, ComponentQueryData queryData,
			DataChooserResult result, Collection<MappingDeclaration> mappings, InContext<DataChooserContext> action) {
		activateWithFunctionContext(holder, new DataChooserContext(processId, activityId, queryData, result, mappings), action);
	}

	public static DataChooserContext deactivate() {
		deactivateFunctionContext();
		return holder.remove();
	}

	@Override
	public void disableLogging() {
		// Sets the flag on the thread's active context, which is not necessarily this instance.
		current().enableLog = false;
	}

	@Override
	public void enableLogging() {
		current().enableLog = true;
	}
}
