package com.talrarex.struts.action;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.Builder;
import lombok.Getter;

/**
 * What opening an activity asks for: the activity, its user and the request it came with.
 */
@Getter
@Builder
public class ProcessActivityContext {

	private final String processId;
	private final String activityId;
	private final String username;
	private final Locale locale;
	private final String message;
	private final HttpServletRequest request;
	private final HttpSession session;
	private final Long viewId;
	private final String source;
}
