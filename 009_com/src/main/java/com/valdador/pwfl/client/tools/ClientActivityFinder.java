/*
 * Queries workflow Activity records through Hibernate DetachedCriteria, which are run by the
 * ActivityFinder from FinderFactory. It can list one process's activities oldest first, fetch one
 * activity by its id, or find the most recently accepted activity of a given definition and return
 * its context from ActivityService.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ClientActivityFinder {
	/**
	 * Upper bound in milliseconds on lAcceptedTime; only activities at or below it are listed.
	 */
	private static final Long IN_MILI_2100 = 4102444800000L;
	
	@SuppressWarnings("unchecked")
	public List<Activity> getActivityByProcessOrderCreateTime(String processId){
		ActivityFinder finder = FinderFactory.getActivityFinder();
		DetachedCriteria criteria = DetachedCriteria.forClass(Activity.class);
		criteria.add(Restrictions.eq("processId", processId));
		criteria.add(Restrictions.le("lAcceptedTime", IN_MILI_2100));
		criteria.addOrder(Order.asc("lAcceptedTime"));
		return finder.findByCriteria(criteria);
	}
	
	@SuppressWarnings("unchecked")
	public Activity getActivityByActivityId(String activityId){
		Activity result = null;
		
		ActivityFinder finder = FinderFactory.getActivityFinder();
		DetachedCriteria criteria = DetachedCriteria.forClass(Activity.class);
		criteria.add(Restrictions.eq("activityId", activityId));
		List<Activity> activity = finder.findByCriteria(criteria);

		if(activity.size() > 0)
		{
			result = activity.get(0);
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,Object> getLastActivityContextByActivityDefId(String processId,String activityDefId)
	{
		Map<String,Object> findProcessMap = null;
		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		DetachedCriteria dc = DetachedCriteria.forClass(Activity.class);
		dc.add(Restrictions.eq("processId", processId));
		dc.addOrder(Order.desc("lAcceptedTime"));
		
		List<Activity> findActivity = activityFinder.findByCriteria(dc);
		
		
		for (Activity activity : findActivity) {
			String findActivityDefId = activity.getActivityDefinitionId();
			// Calling equals on the argument means a null activityDefId throws
			// NullPointerException, while activities with a null definition id simply never match.
			if(activityDefId.equals(findActivityDefId))
			{
				String activityId = activity.getActivityId();
				ActivityService as = ServiceFactory.getActivityService();
				findProcessMap = as.getActivityContext(processId, activityId);
				break;
			}
		}
		return findProcessMap;
	}
}
