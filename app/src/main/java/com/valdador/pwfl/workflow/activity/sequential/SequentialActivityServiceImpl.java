package com.valdador.pwfl.workflow.activity.sequential;

import com.valdador.pwfl.workflow.activity.ActivityServiceImpl;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivity;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialActivityCache;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheKeyId;
import com.valdador.pwfl.workflow.activity.sequential.cache.SequentialCacheSourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Going through the user's open activities one after another: the next one is the open activity
 * assigned to the user after the current one (the first one left when the current one is
 * accepted); the previous one is the activity the user came from. A view's own list of activities is not offered (hasFeature is false).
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
		List<SequentialActivity> open = new ArrayList<>();
		for (WfProcess process : SharkEngineManager.getInstance().getProcesses()) {
			for (WfActivity activity : process.getActivities()) {
				if (isOpenFor(activity, userName)) {
					open.add(new SequentialActivity(process.key(), activity.key()));
				}
			}
		}
		SequentialActivity current = new SequentialActivity(processId, activityId);
		// the one after the current one while it is open, else (accepted) the first one left
		int next = open.indexOf(current) + 1;
		if (next >= open.size()) {
			return Optional.empty();
		}
		if (key != null) {
			sequentialActivityCache.cacheNextActivity(key, sourceType, current, open.get(next));
		}
		return Optional.of(open.get(next));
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
