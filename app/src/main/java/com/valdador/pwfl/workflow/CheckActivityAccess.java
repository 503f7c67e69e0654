package com.valdador.pwfl.workflow;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.FinderFactory;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Whether a user may see the history of an activity: one of the process whose history the user
 * may see.
 */
@Component
public class CheckActivityAccess {

	@Autowired
	private CheckProcessAccess checkProcessAccess;

	/** When the user may not, the request's "message" says so. */
	public boolean validateIfUserAllowedToViewActivityHistoryAndSetErrorMessage(HttpServletRequest request, String userName,
			String processId, String activityId) {
		if (StringUtils.isNotBlank(activityId) && StringUtils.isNotBlank(processId)
				&& processId.equals(FinderFactory.getProcessFinder().findProcessIdByActivityId(activityId))
				&& checkProcessAccess.canUserViewProcessHistory(userName, processId)) {
			return true;
		}
		request.setAttribute("message", MessageHelper.getMessage("Brak_uprawnien", LocaleContextHolder.getLocale()));
		return false;
	}
}
