/*
 * Activity operations on a process inside a simulation, addressed mostly by process and activity
 * ids and reached from the program through SimulationProxy.
 */
package com.valdador.pwfl.workflow.simulation.duplicated.context.activity;

import com.valdador.pwfl.workflow.activity.ActivityState;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/**
 * The activities of a simulated process.
 */
public interface SimulationActivityService {

	Map<String, Object> getActivityContext(String processId, String activityId);

	List<String> getOpenedActivities(String processId);

	/**
	 * Unlike the id-based methods, takes engine objects and an already open engine transaction.
	 */
	Stream<WfActivity> streamActivitiesByState(SharkTransaction sharkTransaction, WfProcess process, Predicate<ActivityState> predicate)
			throws Exception;

	void claimActivity(String processId, String activityId);

	void acceptActivity(String processId, String activityId, String actionName);

	/**
	 * Hands each attribute to the given callback instead of returning them.
	 */
	void applyActivityFormTimes(BiConsumer<String, Object> setAttribute, String processId, String activityId);
}
