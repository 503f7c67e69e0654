package com.valdador.pwfl.shark;

import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityState;

import java.util.Date;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;

/**
 * The program's view of the engine's objects, read in an engine transaction.
 */
public final class SharkWrapperUtils {

	private SharkWrapperUtils() {
	}

	/** The engine's activity as the program's Activity: its ids, name, state and times (started: when it was accepted). */
	public static Activity convertActivity(WfActivity wfActivity, SharkTransaction sharkTransaction) throws Exception {
		ActivityEntity activity = new ActivityEntity();
		activity.setActivityId(wfActivity.key(sharkTransaction));
		activity.setProcessId(wfActivity.container(sharkTransaction).key(sharkTransaction));
		activity.setActivityDefinitionId(wfActivity.getDefinition().getId());
		activity.setName(wfActivity.name(sharkTransaction));
		activity.setState(ActivityState.getState(wfActivity.state(sharkTransaction)));
		activity.setCreatedTime(new Date(wfActivity.getCreatedTime()));
		if (wfActivity.getAcceptedTime() > 0) {
			activity.setStartedTime(new Date(wfActivity.getAcceptedTime()));
		}
		return activity;
	}
}
