/*
 * Static helpers for workflow activities. One finds the open activities of a definition, and the
 * other moves an activity on through a named action.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class ClientProcessTools {

	private static Logger log = Logger.getLogger(ClientProcessTools.class);

	/**
	 * Loads every Activity with the given definition id through a Hibernate criteria query and
	 * keeps only the open ones in memory. The result is an empty list when none match.
	 */
	public static List<Activity> findOpenActivityByActivityDefId(String sActivityDefId) {

		DetachedCriteria dc = DetachedCriteria.forClass(Activity.class);
		dc.add(Restrictions.eq("activityDefinitionId", sActivityDefId));

		ActivityFinder activityFinder = FinderFactory.getActivityFinder();

		List<Activity> activityList = activityFinder.findByCriteria(dc);

		List<Activity> result = new ArrayList<Activity>();

		for (Activity activity : activityList) {
			if (activity.isOpen()) {
				result.add(activity);
			}

		}

		return result;
	}

	/**
	 * Accepts the activity with ownership checks disabled. Any exception is logged and swallowed,
	 * so the caller gets no signal of failure.
	 */
	public static void sendToNextActivity(Activity activity, String sActionName, String sUserName) {
		ActivityService activityService = ServiceFactory.getActivityService();

		AcceptationDefinition ad = new AcceptationDefinition(activity.getProcessId(), activity.getActivityId(),
				sUserName, sActionName);
		ad.setIgnoreOwnerShip(true);// nie wazne czy zadanie jest przypisane do
									// niego i tak maz to zrobic
		try {
			activityService.acceptActivity(ad);
		} catch (Exception ex) {
			log.error("Nie posz\u0142o dalej: " + activity.getProcessId());
			log.error(ex.getMessage(), ex);
		}
	}

}
