package com.valdador.pwfl.workflow.activity;

import org.springframework.stereotype.Service;

/**
 * The activity finder that callers take while an engine transaction runs: the engine's activities
 * are found the same way within it.
 */
@Service("sharkActivityFinder")
public class SharkActivityFinderImpl extends ActivityFinderImpl {

	public SharkActivityFinderImpl(ActivityDao dao) {
		super(dao);
	}
}
