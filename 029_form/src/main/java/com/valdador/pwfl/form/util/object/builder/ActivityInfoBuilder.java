/*
 * Declares three ways to obtain ActivityInfo objects. The full build for a running activity takes
 * an action, a UI fragment, credentials, a timeout and a redirect, and may throw Shark transaction
 * and connection exceptions. The simple build takes only ids, the user and a locale. The preview
 * mock is built from definition ids.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.Locale;

import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;

public interface ActivityInfoBuilder {

	public ActivityInfo build(String processId, String activityId, String userId, Locale locale, String actionName, ActionUIFragment actionFragment, String userPassword, Long timeout, String redirect) throws TransactionException, BaseException, ConnectFailed, NotConnected;
	public ActivityInfo buildSimple(String processId, String activityId, String userId, Locale locale);
	public ActivityInfo buildPreviewMock(String processId, String processDefId, String activityDefId, String actionName, String userId, Locale locale, boolean skipConfirmations, String redirect);
}
