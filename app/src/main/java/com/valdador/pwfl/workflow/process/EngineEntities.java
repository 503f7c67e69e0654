package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityState;

import org.enhydra.dods.DODS;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.hibernate.Session;

/**
 * The rows (pm_processes, pm_activities) through which the program's entities, such as a document
 * attached to a process, point at the engine's processes and activities: the stored row, else one
 * made from the engine's process or activity, with an object id of the engine's persistence layer;
 * an activity's row keeps the engine's current state.
 */
public final class EngineEntities {

	private EngineEntities() {
	}

	public static ProcessEntity process(Session session, String processId) {
		ProcessEntity process = session.createQuery("from ProcessEntity where processId = :id", ProcessEntity.class)
				.setParameter("id", processId).uniqueResult();
		WfProcess wf = process == null ? SharkEngineManager.getInstance().getProcess(processId) : null;
		if (wf != null) {
			process = new ProcessEntity(processId);
			process.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
			process.setRawName(wf.name());
			session.persist(process);
		}
		return process;
	}

	public static ActivityEntity activity(Session session, String activityId) {
		ActivityEntity activity = session.createQuery("from ActivityEntity where activityId = :id", ActivityEntity.class)
				.setParameter("id", activityId).uniqueResult();
		WfActivity wf = SharkEngineManager.getInstance().findActivity(activityId);
		if (activity == null && wf != null) {
			activity = new ActivityEntity();
			activity.setObjectId(DODS.getDatabaseManager().allocateObjectId().toBigDecimal().longValue());
			activity.setActivityId(activityId);
			activity.setActivityDefinitionId(wf.getDefinition().getId());
			activity.setName(wf.name());
			activity.setProcessId(wf.container().key());
			activity.setProcess(process(session, wf.container().key()));
			activity.setState(ActivityState.getState(wf.state()));
			session.persist(activity);
		} else if (wf != null) {
			activity.setState(ActivityState.getState(wf.state()));
		}
		return activity;
	}
}
