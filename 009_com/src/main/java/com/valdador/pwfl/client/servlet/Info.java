/*
 * Checks whether a user appears as a substitute in a process. The endpoint reads a bracketed list
 * from the process context field named by fieldId and resolves the username to a full name. It
 * returns the first list entry that starts with that name upper-cased and contains wz, or an empty
 * string.
 */
package com.valdador.pwfl.client.servlet;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/info")
public class Info {

	private static Logger log = Logger.getLogger(Info.class);

	@ResponseBody
	@RequestMapping(value = "getSubstitutionInfo", method = RequestMethod.GET)
	public Map<String,String> getSubstitutionInfo(String fieldId, String username, String activityId, String processId) {

		Map<String,String> result = new HashMap<String,String>();

		String list = getListFromContext(processId, fieldId);

		log.debug("List: "+list+", UserName: "+username );
		String fullName = getUserFullName(username);

		String info = getFoundSubstitutionInfo(list, fullName);

		result.put("substitution", info);
		log.debug("substitution: " +info);
		return result;
	}

	private String getListFromContext(String processId, String fieldId)
	{
		ProcessService ps = ServiceFactory.getProcessService();

		Map <String, Object> psContext =  ps.getProcessContext(processId);

		return (String) psContext.get(fieldId);

	}

	private String getFoundSubstitutionInfo(String list, String fullName)
	{
		//example list
		//list ~~[DOE JOHN (1990) ~wz]~~[John Doe]
		Set<String> set = new LinkedHashSet<String>();
		// Only the name is upper-cased, so entries must already be upper-case for startsWith to
		// match.
		String cFullname = fullName.toUpperCase();

		//load elements from list to HashSet
		while(StringUtils.isNotEmpty(list))
		{
			// Each pass takes the text between the first [ and the first ], then drops everything
			// up to that ]; e.g. ~~[A]~~[B] yields A then B, and the loop stops once no ] remains
			// or the list is null or empty.
			int startIndex = StringUtils.indexOf(list, "[");
			int endIndex = StringUtils.indexOf(list, "]");
			if (endIndex < 0)
			{
				break;
			}
			String element = StringUtils.substring(list, startIndex+1, endIndex);

			log.debug("List: "+list+", Element to add: "+element );

			// LinkedHashSet drops duplicate entries but keeps their first-seen order, so the
			// earliest match wins.
			set.add(element);

			//reset list
			list=StringUtils.substring(list, endIndex+1);
		}

		//find the first matching element
		for(String element: set)
		{
			// An empty full name, as for an unknown user, never matches.
			if(!cFullname.isEmpty() && element.startsWith(cFullname) && element.contains("wz"))
			{
				return element;
			}
		}

		return "";
	}


	private String getUserFullName(String userName){

		UserFinder uf = FinderFactory.getUserFinder();
		User user = uf.findByUserName(userName);

		if (user==null) return "";
		return user.getFullName();

	}



}
