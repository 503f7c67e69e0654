package com.valdador.pwfl.glowroot;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.user.UserContext;

import org.springframework.stereotype.Component;

/**
 * Gathers the names the Glowroot traces of an activity show.
 */
@Component
public class GlowrootHelper {

	public GlowrootActivityMetadata getActivityMetadata(String processId, String activityId) {
		return new GlowrootActivityMetadata(XpdlPackageManager.getInstance().getPackageByProcessId(processId).getId(),
				SharkFunctions.getProcessDefId(processId), SharkFunctions.getActivityDefId(processId, activityId),
				activityId);
	}

	/** The logged-in user of the request the trace runs in, or null. */
	public String getUserName() {
		return UserContext.isActive() ? UserContext.current().getUser().getUserName() : null;
	}

}
