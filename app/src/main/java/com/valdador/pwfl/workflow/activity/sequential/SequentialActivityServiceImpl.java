package com.valdador.pwfl.workflow.activity.sequential;

import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;

import java.util.Optional;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Going through the user's open activities one after another: the next one is the first open
 * activity assigned to the user that is not the current one; the previous one is the activity the
 * user came from. A view's own list of activities is not offered (hasFeature is false).
 */
@Component
public class SequentialActivityServiceImpl implements SequentialActivityService {

	@Autowired
	private SequentialActivityCache sequentialActivityCache;

	@Override
	public boolean hasFeature() {
		return false;
	}

	@Override
	public boolean canOpenActivity(String processId, String activityId, String userName) {
		WfProcess process = SharkEngineManager.getInstance().getProcess(processId);
		if (process == null) {
			return false;
		}
		return process.getActivities().stream().anyMatch(
				activity -> activity.key().equals(activityId) && isOpenFor(activity, userName));
	}

	@Override
	public Optional<SequentialActivity> next(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			String processId, String activityId, String userName) {
		if (sourceType != SequentialCacheSourceType.USER_ACTIVITIES) {
			return Optional.empty();
		}
		for (WfProcess process : SharkEngineManager.getInstance().getProcesses()) {
			for (WfActivity activity : process.getActivities()) {
				if (!activity.key().equals(activityId) && isOpenFor(activity, userName)) {
					return Optional.of(new SequentialActivity(process.key(), activity.key()));
				}
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<SequentialActivity> previous(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			String processId, String activityId, String userName) {
		return sequentialActivityCache.findParentActivity(key, sourceType,
				new SequentialActivity(processId, activityId));
	}

	private static boolean isOpenFor(WfActivity activity, String userName) {
		return ActivityServiceImpl.isOpen(activity) && ActivityServiceImpl.isAssigned(activity, userName);
	}

}
