/*
 * Chooses where the root URL and two legacy paths send each user. execute can first clear
 * session-held list state, then asks getDefaultView for the user's stored default view id, which
 * for anonymous users is narrowed to a dashboard or a "myviews" choice. That id is matched against
 * the user's default views to build a redirect, and the work list is the fallback when nothing
 * matches.
 */
package com.valdador.pwfl.webapp.controllers;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 *	Controller for index page to redirect to default user view.
 */
@Controller
@AllArgsConstructor
@Slf4j
public class ShowUserDefaultViewController {

	private final DashboardService dashboardService;
	private final UserSettingsService userSettingsService;
	private final Experimental experimental;
	
    @RequestMapping({"/", "/default.do", "/ShowUserDefaultView.do"})
	public String execute(HttpServletRequest request, HttpSession session) throws Exception {
		String username = (String) session.getAttribute("username");
		
		// Only the presence of "main" matters: any value, even an empty one, triggers the reset
		// below.
		String sMain = request.getParameter("main");
		/*
		  * the "main" parameter clears the filter, paging and sorting state kept in the session
		  */
		if (sMain != null) {
			// Under the servlet API, setting an attribute to null removes it, so these lines drop
			// the stored state.
			session.setAttribute("m_bFilterSearch", null);
			session.setAttribute("filterVariableListForm", null);
			session.setAttribute("iOffset", null);
			session.setAttribute("iSortOrderType", null);
			session.setAttribute("sSortColumnName", null);
			session.setAttribute("advanceSearchBean", null);
			session.setAttribute("viewName", null);
		}
		log.info("Pobieramy widok domyślny:");
		String defaultViewId = getDefaultView(username);
		log.info("Widok domyślny:" + defaultViewId);
		// The first view whose id matches ignoring case wins, and its URL has its leading slashes
		// stripped before "redirect:/" is prefixed. For example, url "//plugin/x/" gives
		// "redirect:/plugin/x/". A non-anonymous user with no setting gets id "", which usually
		// matches nothing and so falls back to the forward.
		String url = userSettingsService.getDefaultUserViews(username).stream()
		        .filter(defaultView -> defaultView.id().equalsIgnoreCase(defaultViewId))
		        .map(DefaultView::url)
		        .map(this::cleanUrl)
		        .findFirst()
		        .map(defaultUrl -> "redirect:/" + defaultUrl)
		        .orElse("forward:/ShowWorkListAction.do");
		// This is an exact string match on the cleaned result, so the same plugin URL without its
		// trailing slash is not rewritten.
		if(url.equals("redirect:/plugin/com.valdador.plugin-calendar/")){
			url = "redirect:/Calendar.do";
		}
        
		return url;
	}
	
	/**
	 * Reads the setting through ServiceFactory, not the injected service. With no stored setting,
	 * the default is "dashboard" for anonymous users and "" for everyone else.
	 */
	private String getDefaultView(String username) {
		String defaultView = ServiceFactory.getUserSettingsService().getSetting(username, UserSettingsService.UserSetting.DEFAULT_VIEW);
		if (defaultView == null) {
			defaultView = isAnonymousUser(username) 
					? "dashboard" 
					: "";
		} 
		if(isAnonymousUser(username)) {
			Dashboard defaultDashboard = dashboardService.getDefaultDashboard();
			// Trace: an anonymous user with no setting gets "dashboard", and if no default
			// dashboard exists the id becomes "myviews".
			if(defaultView.equals("dashboard") && defaultDashboard == null) {
				defaultView = "myviews";
				log.info("Następuje przekierowanie użytkownika anonimowego na widok: " + defaultView);
			} else if (!(defaultView.equals("createprocess") || defaultView.equals("myviews") || defaultView.startsWith("myview_"))){
				if(defaultDashboard != null) {
					defaultView = "dashboard";
				} else {
					defaultView = "myviews";
				}
				log.info("Następuje przekierowanie użytkownika anonimowego na widok: " + defaultView);
			}
		}
		return defaultView;
	}
	
	private boolean isAnonymousUser(String username) {
		UserInfoCache userInfoCache = SpringContext.getBean(UserInfoCache.class);
		UserInfo userInfo = userInfoCache.get().get(username);
		// A username missing from the cached map counts as not anonymous.
		return userInfo != null && userInfo.isAnonymous();
	}

	
	private String cleanUrl(String url) {
	  if(url == null) {
	    return null;
	  }
	  // The regex removes every leading slash, not just one, so prefixing "redirect:/" never
	  // yields "//".
	  return url.replaceFirst("^/+", "");
	}

}
