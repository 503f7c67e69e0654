package com.talrarex.util;

import java.util.Optional;

import org.enhydra.shark.api.client.wfmodel.WfActivity;

/**
 * Where the user goes after accepting an activity: on to a next activity of theirs, or nowhere.
 */
public record NextActivityResult(ForwardType forwardType, Optional<WfActivity> nextActivity) {

	public enum ForwardType {
		NONE, ACTIVITY
	}

}
