/*
 * Immutable set of workflow variables for one activity of a process, keyed by variable id.
 * getValuesToSynchronize collects only the variables that hold a phantom value. synchronize writes
 * those values as the Shark activity's result in the caller's transaction, then tells every
 * variable its value was synchronized.
 */
package com.valdador.pwfl.workflow.activity;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Map;

import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.springframework.util.Assert;

public class ActivityContextMap {
	
	private final String processId;
	private final String activityId;
	private final Map<String, Variable> context;
	
	public ActivityContextMap(String processId, String activityId, Map<String, Variable> context) {
		Assert.hasText(processId,
				"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		Assert.hasText(activityId,
				"[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
		Assert.notNull(context, "[Assertion failed] - this argument is required; it must not be null");
		
		this.processId = processId;
		this.activityId = activityId;
		// Guava's copy rejects null keys and values, and later changes to the caller's map do not
		// show here.
		this.context = ImmutableMap.copyOf(context);
	}
	
	public String getProcessId() {
		return processId;
	}
	
	public String getActivityId() {
		return activityId;
	}
	
	public Variable getVariable(String variableId) {
		return context.get(variableId);
	}
	
	public Map<String, Variable> getVariables() {
		return context;
	}
	
	public void synchronize(SharkTransaction transaction) throws BaseException, InvalidData {
		Map<String, Object> values = getValuesToSynchronize();
		WfActivityInternal activity = SharkUtilities.getActivity(transaction, processId, activityId);
		// The result is set first; if this throws, no variable is marked synchronized.
		activity.set_result(transaction, values);
		// Every variable is marked, including those that sent no value.
		for (Variable variable : context.values()) {
			variable.valueSynchronized();
		}
	}
	
	public Map<String, Object> getValuesToSynchronize() {
		Map<String, Object> values = Maps.newHashMap();
		for (Variable variable : context.values()) {
			// For example, if a has a phantom value and b does not, the map holds only a's
			// basic-type value under a.getId().
			if (variable.hasPhantomValue()) {
				values.put(variable.getId(), variable.getValueAsBasicType());
			}
		}
		
		return values;
	}

}
