/*
 * Records, for each session key and source type, which activity each activity was reached from, so
 * that previous can walk back the way the user went. next in SequentialActivityServiceImpl writes
 * one pair per step, cacheResults writes a whole page as a chain, and invalidate drops either one
 * sequence or every sequence of a session.
 */
package com.valdador.pwfl.workflow.activity.sequential.cache;

import com.valdador.pwfl.workflow.activity.sequential.SequentialActivityCacheService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Keeps, per key and source, which activity the user came to each activity from, in the order the
 * user went.
 */
@Component
public class SequentialActivityCacheImpl implements SequentialActivityCache, SequentialActivityCacheService {

	/**
	 * As a record it compares by key and source type, so equal pairs reach the same map.
	 */
	private record Entry(SequentialCacheKeyId key, SequentialCacheSourceType sourceType) {
	}

	private final Map<Entry, Map<SequentialActivity, SequentialActivity>> parents = new ConcurrentHashMap<>();

	@Override
	public boolean isCached(SequentialCacheKeyId key, SequentialCacheSourceType sourceType) {
		return parents.containsKey(new Entry(key, sourceType));
	}

	@Override
	public void cacheNextActivity(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			SequentialActivity before, SequentialActivity after) {
		// Maps each reached activity to the one before it. Reaching the same activity again
		// replaces its predecessor but keeps the position of its first insertion in the
		// LinkedHashMap.
		parents.computeIfAbsent(new Entry(key, sourceType), entry -> Collections.synchronizedMap(new LinkedHashMap<>()))
				.put(after, before);
	}

	@Override
	public Optional<SequentialActivity> findParentActivity(SequentialCacheKeyId key,
			SequentialCacheSourceType sourceType, SequentialActivity activity) {
		// An unknown sequence reads as an empty map, so a missing sequence and a missing activity
		// both give empty.
		return Optional.ofNullable(parents.getOrDefault(new Entry(key, sourceType), Map.of()).get(activity));
	}

	@Override
	public void markActivityAccepted(String processId, String activityId) {
		SequentialActivity accepted = new SequentialActivity(processId, activityId);
		for (Map<SequentialActivity, SequentialActivity> sequence : parents.values()) {
			sequence.forEach((after, before) -> {
				if (after.equals(accepted)) {
					// Equality covers only the process and activity ids, so setting the flag on a
					// key leaves its hash and lookups unchanged.
					after.setAccepted(true);
				}
				if (before.equals(accepted)) {
					before.setAccepted(true);
				}
			});
		}
	}

	@Override
	public void cacheResults(SequentialCacheKeyId key, SequentialCacheSourceType sourceType,
			SequentialActivityProvider provider, int start, int limit, List<SequentialActivity> activities) {
		// Links neighbours only: for [a, b, c] it records that b came from a and c came from b; a
		// list of zero or one activity records nothing.
		for (int i = 1; i < activities.size(); i++) {
			cacheNextActivity(key, sourceType, activities.get(i - 1), activities.get(i));
		}
	}

	@Override
	public void invalidate(String sessionId) {
		// Removes every sequence whose key belongs to the session, whatever its source type.
		parents.keySet().removeIf(entry -> entry.key().sessionId().equals(sessionId));
	}

	@Override
	public void invalidate(SequentialCacheKeyId key, SequentialCacheSourceType sourceType) {
		parents.remove(new Entry(key, sourceType));
	}

}
