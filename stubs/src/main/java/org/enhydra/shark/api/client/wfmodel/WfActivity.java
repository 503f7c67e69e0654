/*
 * Stand-in for org.enhydra.shark.api.client.wfmodel.WfActivity of the workflow engine (outside code
 * that no registry serves), written from the program's callers: one activity of a running process,
 * with its state, assignments and times; the stand-in engine (SharkEngineManager) moves it on.
 */
package org.enhydra.shark.api.client.wfmodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.enhydra.shark.xpdl.elements.Activity;

public class WfActivity implements WfActivityInternal {

	private final String key;
	private final Activity definition;
	private final WfProcess process;
	private final WfActivity block;
	private String state = "open.not_running.not_started";
	private final long createdTime = System.currentTimeMillis();
	private long finishTime;
	private long acceptedTime;
	private String resourceUsername;
	private final List<WfAssignment> assignments = new ArrayList<>();
	private final List<WfProcess> subProcesses = new ArrayList<>();

	public WfActivity(String key, Activity definition, WfProcess process, WfActivity block) {
		this.key = key;
		this.definition = definition;
		this.process = process;
		this.block = block;
	}

	public Activity getDefinition() {
		return definition;
	}

	/** The block activity whose activity set started this activity, or null. */
	public WfActivity getBlock() {
		return block;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public synchronized long getFinishTime() {
		return finishTime;
	}

	/** When a user took the activity up (0 when nobody has). */
	public synchronized long getAcceptedTime() {
		return acceptedTime;
	}

	public synchronized void setAcceptedTime(long acceptedTime) {
		this.acceptedTime = acceptedTime;
	}

	public synchronized String getResourceUsername() {
		return resourceUsername;
	}

	public synchronized void setResourceUsername(String resourceUsername) {
		this.resourceUsername = resourceUsername;
	}

	public synchronized List<WfAssignment> getAssignments() {
		return assignments;
	}

	public synchronized List<WfProcess> getSubProcesses() {
		return subProcesses;
	}

	public synchronized void setState(String state) {
		this.state = state;
		if (state.startsWith("closed")) {
			finishTime = System.currentTimeMillis();
		}
	}

	public String key() {
		return key;
	}

	/**
	 * The transaction argument is ignored in this stub, here and in name, description, state,
	 * container, process_context and get_iterator_assignment; only set_result, change_state and
	 * complete pass it on.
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

	public String description(SharkTransaction t) {
		return definition.getDescription();
	}

	public synchronized String state() {
		return state;
	}

	public String state(SharkTransaction t) {
		return state();
	}

	public WfProcess container() {
		return process;
	}

	public WfProcess container(SharkTransaction t) {
		return process;
	}

	public Map<String, Object> process_context() {
		return process.process_context();
	}

	public Map<String, Object> process_context(SharkTransaction t) {
		return process_context();
	}

	public void set_result(Map<String, Object> result) throws BaseException, InvalidData {
		set_result(null, result);
	}

	@Override
	public void set_result(SharkTransaction t, Map<String, Object> result) throws BaseException, InvalidData {
		// In this stub the result is written straight into the process variables through
		// set_process_context, and no separate activity result is kept.
		try {
			process.set_process_context(t, result);
		} catch (UpdateNotAllowed ex) {
			throw new BaseException(ex);
		}
	}

	public WfAssignmentIterator get_iterator_assignment() {
		return get_iterator_assignment(null);
	}

	public synchronized WfAssignmentIterator get_iterator_assignment(SharkTransaction t) {
		return new WfAssignmentIterator(new ArrayList<>(assignments));
	}

	/** The subprocesses this activity started, up to maxNumber of them (all when 0). */
	public synchronized WfProcess[] get_sequence_performer(int maxNumber) {
		int n = maxNumber <= 0 ? subProcesses.size() : Math.min(maxNumber, subProcesses.size());
		return subProcesses.subList(0, n).toArray(new WfProcess[0]);
	}

	public void change_state(String newState) throws BaseException {
		change_state(null, newState);
	}

	public void change_state(SharkTransaction t, String newState) throws BaseException {
		SharkEngineManager.getInstance().changeActivityState(t, this, newState);
	}

	public void complete() throws BaseException {
		complete(null);
	}

	public void complete(SharkTransaction t) throws BaseException {
		SharkEngineManager.getInstance().completeActivity(t, this);
	}

	public void suspend() throws BaseException {
		change_state(null, "open.not_running.suspended");
	}

	public void resume() throws BaseException {
		change_state(null, "open.running");
	}
}
