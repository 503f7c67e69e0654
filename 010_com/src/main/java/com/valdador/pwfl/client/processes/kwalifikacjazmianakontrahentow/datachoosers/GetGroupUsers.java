/*
 * Data chooser that lists members of the group named in its configuration whose full name contains
 * the typed query, ignoring case. It first looks up the group's user names, then loads their User
 * records sorted by last and first name. It filters and pages those records in memory and keeps
 * the match count for the size request.
 */
package com.valdador.pwfl.client.processes.kwalifikacjazmianakontrahentow.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class GetGroupUsers implements DataChooser {
	/**
	 * Match count of the latest getDataChooserResult call on this instance, before paging.
	 */
	private int size;
	private static Logger log = Logger.getLogger(GetGroupUsers.class);


	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String input = mCriteria.get("GetDataChooserContentServlet_parameter_query");

		UserFinder userFinder = FinderFactory.getUserFinder();
		
		String sGroup = mCustomKeys.get("group");
		// The group key must be present in the configuration. An empty name is only logged, and
		// the lookup still runs with it.
		if (sGroup.isEmpty()) {
			log.warn("Group name is not set in DataChooser's configuration!");
		} else {
			log.info("Group name is: " + sGroup);
		}

		List<String> usersInGroup = userFinder.findUserNamesByGroups(Arrays.asList(sGroup));

		// The criteria query is built only when the group has at least one user name; otherwise
		// the result stays empty.
		if (usersInGroup.size() > 0) {
			DetachedCriteria dc = DetachedCriteria.forClass(User.class);
			dc.addOrder(Order.asc("lastName"));
			dc.addOrder(Order.asc("firstName"));
			dc.add(Restrictions.in("userName", usersInGroup));
			List <User> users = userFinder.findByCriteria(dc);
			
			for (User user : users) {
				
				// The query criterion must be present. An empty query matches every member, and
				// the surname-then-first-name order is kept.
				if (user.getFullName().toUpperCase().contains(input.toUpperCase())) {
					Map<String, String> record = new HashMap<String, String>();
					record.put("user_fullname", user.getFullName());
					record.put("user_login", user.getUserName());
					results.add(record);
				}
			}

		} else {
			log.info("Group " + sGroup + " is empty");
		}

		size = results.size();

		return results.subList(nStartItem, nStartItem + nLimit > size ? size : nStartItem + nLimit);
	}

}
