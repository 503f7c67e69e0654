/*
 * No-op AssignmentHook base whose order is Spring's lowest precedence, so subclasses sort last
 * unless they override getOrder.
 */
package com.valdador.pwfl.workflow.assignment;

import java.util.Set;

import org.springframework.core.Ordered;

public abstract class AssignmentHookAdapter implements AssignmentHook, Ordered {

	@Override
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;
	}
	
	@Override
	public void assignmentTransferred(String processId, String activityId, Set<String> recipients) {
		
	}
}
