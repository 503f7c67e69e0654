package com.valdador.pwfl.glowroot;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What a trace of form building names: the package, process and activity definitions and the
 * activity.
 */
@Getter
@AllArgsConstructor
public class GlowrootActivityMetadata {

	private final String packageId;
	private final String processDefId;
	private final String activityDefId;
	private final String activityId;

}
