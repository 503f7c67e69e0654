/*
 * Gathers what a role assignment needs for one activity instance: the Shark transaction, the
 * process and activity ids, the role, and an optional context from the previous activity. The
 * constructor validates these inputs, then resolves the process definition id, the activity
 * definition id and the activity definition through SharkFunctions within the same transaction.
 * Lombok @Getter exposes every field, and since there are no setters, the values are fixed after
 * construction.
 */
package com.talrarex.enhydra.assignment;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.structure.Role;

import java.util.Map;

import lombok.Getter;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.xpdl.elements.Activity;
import org.springframework.util.Assert;

@Getter
public class AssignmentContext {

	private SharkTransaction sharkTransaction;
	private String processId;
	private String activityId;
	private String processDefinitionId;
	private String activityDefinitionId;
	private Activity activityDefinition;
	private Role role;
	private Map<String, Object> prevActivityContext;

	/**
	 * Leaves prevActivityContext null.
	 */
	public AssignmentContext(SharkTransaction sharkTransaction,
			String processId, String activityId, Role role) throws Exception {
		this(sharkTransaction, processId, activityId, role, null);
	}

	public AssignmentContext(SharkTransaction sharkTransaction,
			String processId, String activityId, Role role,
			Map<String, Object> prevActivityContext) throws Exception {
		// Validation comes before any Shark lookup, so a null or blank argument fails with
		// IllegalArgumentException without touching the transaction.
		Assert.notNull(sharkTransaction,
				"Shark transaction must not be null");
		Assert.hasText(processId,
				"Process id must not be empty");
		Assert.hasText(activityId,
				"Activity id must not be empty");
		Assert.notNull(role, "Role must not be null");

		this.sharkTransaction = sharkTransaction;
		this.processId = processId;
		this.activityId = activityId;
		this.role = role;
		this.prevActivityContext = prevActivityContext;

		// Any failure in these lookups propagates, which is why the constructor declares throws
		// Exception.
		this.processDefinitionId = SharkFunctions.getProcessDefId(sharkTransaction,
				processId);
		this.activityDefinitionId = SharkFunctions.getActivityDefId(sharkTransaction,
				processId, activityId);
		this.activityDefinition = SharkFunctions.getActivityDefinition(
				sharkTransaction, processId, activityId);
	}

	/**
	 * Prints only the instance ids and the role, not the resolved definition data.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("assignment [");
		sb.append("process: ").append(processId);
		sb.append(", activity: ").append(activityId);
		sb.append(", role: ").append(role);
		sb.append("]");
		return sb.toString();
	}

}
