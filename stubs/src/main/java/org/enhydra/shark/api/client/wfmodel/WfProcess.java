/*
 * Stand-in for org.enhydra.shark.api.client.wfmodel.WfProcess of the workflow engine (outside code
 * that no registry serves), written from the program's callers: one running process, kept in memory
 * by the stand-in engine (org.enhydra.shark.SharkEngineManager), with its variables and activities.
 */
package org.enhydra.shark.api.client.wfmodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class WfProcess {

	private final String key;
	private final WorkflowProcess definition;
	private final String requester;
	private final WfActivity parentActivity;
	private String state = "open.not_running.not_started";
	private final Map<String, Object> context = new LinkedHashMap<>();
	private final List<WfActivity> activities = new ArrayList<>();

	public WfProcess(String key, WorkflowProcess definition, String requester, WfActivity parentActivity) {
		this.key = key;
		this.definition = definition;
		this.requester = requester;
		this.parentActivity = parentActivity;
	}

	public WorkflowProcess getDefinition() {
		return definition;
	}

	public String getRequester() {
		return requester;
	}

	public WfActivity getParentActivity() {
		return parentActivity;
	}

	public synchronized Map<String, Object> getContext() {
		return context;
	}

	public synchronized List<WfActivity> getActivities() {
		return activities;
	}

	public synchronized void setState(String state) {
		this.state = state;
	}

	public String key() {
		return key;
	}

	/**
	 * The transaction argument is ignored in this stub, here and in name, state, process_context
	 * and get_activities_in_state; set_process_context and start pass it on.
	 */
	public String key(SharkTransaction t) {
		return key;
	}

	public String name() {
		return definition.getName();
	}

	public String name(SharkTransaction t) {
		return name();
	}

	public synchronized String state() {
		return state;
	}

	public String state(SharkTransaction t) {
		return state();
	}

	public synchronized Map<String, Object> process_context() {
		return new LinkedHashMap<>(context);
	}

	public Map<String, Object> process_context(SharkTransaction t) {
		return process_context();
	}

	public void set_process_context(Map<String, Object> values) throws BaseException, InvalidData, UpdateNotAllowed {
		set_process_context(null, values);
	}

	public void set_process_context(SharkTransaction t, Map<String, Object> values) throws BaseException, InvalidData, UpdateNotAllowed {
		synchronized (this) {
			if (state.startsWith("closed")) {
				throw new UpdateNotAllowed("Process " + key + " is " + state);
			}
			for (String name : values.keySet()) {
				if (!context.containsKey(name)) {
					throw new InvalidData("Process " + key + " has no variable " + name);
				}
			}
			context.putAll(values);
		}
		SharkEngineManager.indexChange(t, this, null);
	}

	public void start() throws BaseException, NotEnabled {
		start(null);
	}

	public void start(SharkTransaction t) throws BaseException, NotEnabled {
		SharkEngineManager.getInstance().startProcess(t, this);
	}

	/** Opens a closed process again, so that activities can be started in it. */
	public synchronized void reopen(SharkTransaction t) throws BaseException {
		state = "open.running";
	}

	public WfActivityIterator get_activities_in_state(String activityState) {
		return get_activities_in_state(null, activityState);
	}

	public synchronized WfActivityIterator get_activities_in_state(SharkTransaction t, String activityState) {
		List<WfActivity> found = new ArrayList<>();
		for (WfActivity a : activities) {
			if (a.state().startsWith(activityState)) {
				found.add(a);
			}
		}
		return new WfActivityIterator(found);
	}

	/** The activities of the process, up to maxNumber of them (all when 0). */
	public synchronized WfActivity[] get_sequence_step(SharkTransaction t, int maxNumber) {
		int n = maxNumber <= 0 ? activities.size() : Math.min(maxNumber, activities.size());
		return activities.subList(0, n).toArray(new WfActivity[0]);
	}
}
