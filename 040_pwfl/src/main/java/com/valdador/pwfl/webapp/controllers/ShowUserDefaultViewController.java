/*
 * Picks the page a user lands on after login or on the root URL, based on the default-view setting
 * stored for the session's username. Anonymous users are first confined to the dashboard,
 * "myviews", "myview_*" or "createprocess". The resulting name is then matched against fixed view
 * keys and prefixed ids, and most of these are gated by a right check. Any name that is not
 * matched, or whose check or lookup fails, ends in a forward to the work list. Names that match
 * none of the keys are tried as keys of plugin modules that provide a DefaultView.
 */
package com.valdador.pwfl.webapp.controllers;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.DefaultView;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.OpenUserActivityState;

import java.beans.ConstructorProperties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"moduleAccessor", "documentClassService", "linkService", "experimental", "dashboardService"})))
public class ShowUserDefaultViewController {

    private final ModuleAccessor moduleAccessor;
    private final DocumentClassService documentClassService;
    private final LinkService linkService;
    private final Experimental experimental;
    private final DashboardService dashboardService;

    // Returns a Spring view name, either a redirect to the chosen page or a forward to the work
    // list as the fallback.
    @RequestMapping(value = {"/", "/default.do", "/ShowUserDefaultView.do"})
    public String execute(HttpServletRequest request, HttpSession session) throws Exception {
        String username = (String) session.getAttribute("username");
        String sMain = request.getParameter("main");
        // Any "main" parameter, whatever its value, clears the search, filter, paging, sort and
        // view-name state kept in the session, so the landing page opens without leftover
        // criteria.
        if(sMain != null)
        {
            session.setAttribute("m_bFilterSearch", null);
            session.setAttribute("filterVariableListForm", null);
            session.setAttribute("iOffset", null);
            session.setAttribute("iSortOrderType", null);
            session.setAttribute("sSortColumnName", null);
            session.setAttribute("advanceSearchBean", null);
            session.setAttribute("viewName", null);
        }

        log.info("Pobieramy widok domyślny:");
        DBManagement dbm = new DBManagement();

        String defaultView = ServiceFactory.getUserSettingsService().getSetting(username, UserSettingsService.UserSetting.DEFAULT_VIEW);
        UserInfo userInfo = UserInfoCache.get().get(username);
        // When no setting is stored, anonymous users get "dashboard" and everyone else gets "",
        // which matches no key and so reaches the work list forward.
        if(defaultView == null ) {
        	if(userInfo != null && userInfo.isAnonymous()) 
        		defaultView = "dashboard";
        	else
        	    defaultView = "";
        }
        
        log.info("Widok domyślny:"+defaultView);
        // An anonymous user with "dashboard" but no default dashboard goes to "myviews". Any other
        // name outside the allowed set is replaced by "dashboard" if a default dashboard exists,
        // otherwise by "myviews". For example, "admin" with a dashboard becomes "dashboard", and
        // "myview_7" is kept.
        if (userInfo != null && userInfo.isAnonymous()) {
            Dashboard defaultDashboard = dashboardService.getDefaultDashboard();
            if (defaultView.equals("dashboard") && defaultDashboard == null) {
                defaultView = "myviews";
                log.info("Następuje przekierowanie użytkownika anonimowego na widok: " + defaultView);
            } else {
                if (!defaultView.equals("createprocess") && !defaultView.equals("myviews") && !defaultView.startsWith("myview_")){
                    if (defaultDashboard != null)
                        defaultView = "dashboard";
                    else
                        defaultView = "myviews";

                    log.info("Następuje przekierowanie użytkownika anonimowego na widok: " + defaultView);
                }
            }
        }
        // In every gated branch below, only CheckRight results 1 or 0 lead to a redirect. Any
        // other result skips the rest of the chain and reaches the final forward.
        if(defaultView.compareTo("dashboard") == 0)
        {
            return "redirect:/UserDashboard.do";
        }
        else if(defaultView.compareTo("admin") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().admin().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/Admin.do";
        }
        else if(defaultView.compareTo("task") == 0)
        {
            return "redirect:/ShowWorkListAction.do?refreshActivities=true&activityState=" + OpenUserActivityState.OPEN.getValue();
        }
        else if(defaultView.compareTo("createprocess") == 0)
        {
        	int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().create().build(), username, false);
            if (iRes == 1 || iRes == 0)
                return "redirect:/ViewProcessesToStart.do";
        }
        else if(defaultView.compareTo("archive") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/ShowArchiveViews.do";
        }
        else if(defaultView.compareTo("docclasses") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/ShowArchiveViews.do";
        }
        else if (defaultView.startsWith("docclass_")) {
            // "docclass_12" splits into ["docclass", "12"], and "12" serves both as the custom
            // right id and as the class id. Anything after a second underscore is ignored, and
            // "docclass_" alone yields one element and skips the branch.
            String[] sId = defaultView.split("_");
            if (sId.length > 1) {
            	int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().custom(sId[1]).build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    // Long.valueOf throws NumberFormatException for a non-numeric id, and the
                    // exception leaves the method once the right check has passed.
                    DocumentClass documentClass = documentClassService.get(Long.valueOf(sId[1]));
                    if (documentClass != null) {
                        // The "newDocumentSearchResults" feature switches to the newer REST-style
                        // search results URL. Otherwise the index search form is used.
                        if (experimental.hasFeature("newDocumentSearchResults")) {
                            return "redirect:/documents/classes/" + documentClass.getId() + "/search/result.do";
                        }

                        return "redirect:/ShowIndexesForArchiveSearch.do?docclassId=" + documentClass.getId();
                    } else {
                        log.info("Nie znaleziono klasy dokumentów do wyświetlenia o id: " + sId[1]);
                    }
                }
            }
        }
        else if (defaultView.compareTo("links") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().links().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/ShowArchiveViews.do?tab=DOCUMENT_LINKS";
        }
        else if (defaultView.startsWith("link_")) {
            // Parsed the same way as "docclass_", but the log line after the inner block runs both
            // when the right is denied and when no link has that id.
            String[] sId = defaultView.split("_");
            if (sId.length > 1) {
            	int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().links().custom(sId[1]).build(), username, false);
                if(iRes == 1 || iRes == 0) {
                    Link link = linkService.get(Long.valueOf(sId[1]));
                    if (link != null) {
                        if (experimental.hasFeature("newDocumentSearchResults")) {
                            return "redirect:/documents/links/" + link.getId() + "/search/result.do";
                        }

                        return "redirect:/ShowIndexesForLinkSearch.do?linkId=" + link.getId();
                    }
                }
                log.info("Nie znaleziono zestawu dokumentów do wyświetlenia o id: " + sId[1]);
            }

        }
        else if (defaultView.compareTo("calendar") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().calendar().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/Calendar.do";
        }
        else if (defaultView.compareTo("searchprocess") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().view().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/SearchForm.do";
        }
        else if (defaultView.compareTo("stats") == 0)
        {
            int iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().stats().build(), username, false);
            if(iRes == 1 || iRes == 0)
                return "redirect:/StatsForm.do";
        }
        else if (defaultView.compareTo("myviews") == 0)
        {
            return "redirect:/WorkflowViews.do";
        }
        else if (defaultView.startsWith("myview_"))
        {
            String[] sId = defaultView.split("_");
            if (sId.length > 1) {
                // The view id must belong to this user according to CheckUserSearchViews before
                // the view record is loaded.
                if (dbm.CheckUserSearchViews(username, sId[1])) {
                    String viewId = sId[1];
                    UserSearchViewTable userSearchViewTable = CoreTools.getUserSearchView(viewId);
                    if (userSearchViewTable != null) {
                        // Each visit gets a fresh random searchId, so the search view starts a new
                        // search session for the same stored view.
                        String redirectUrl = String.format("NewAdvanceProcessSearchView.do?viewId=%s&searchId=%s", viewId, UUID.randomUUID());
                        return "redirect:/" + redirectUrl;
                    } else {
                        log.info("Nie znaleziono widoku do wyświetlenia o id: " + viewId);
                    }
                }
            }
        } else if (!StringUtils.isEmpty(defaultView)) {
            Module<DefaultView> module = moduleAccessor.getModule(defaultView, DefaultView.class);
            if (module != null) {
                // With the NEW_CALENDAR feature on, the calendar plugin's own view is replaced by
                // the built-in Calendar.do. Every other module redirects to its DefaultView URL.
                boolean isCalendarPlugin = module.getPlugin() != null && module.getPlugin().getKey().equalsIgnoreCase("com.valdador.plugin-calendar");
                boolean newCalendarFeatureFlagEnabled = experimental.hasFeature(ExperimentalFeature.NEW_CALENDAR);

                return (isCalendarPlugin && newCalendarFeatureFlagEnabled
                        ? "redirect:/Calendar.do"
                        : "redirect:/" + module.getObject().getUrl());
            }
        }
        // Reached by an empty or unknown name, a denied right, a missing record, a failed
        // ownership check or a "docclass_" or "link_" name with no id.
        return "forward:/ShowWorkListAction.do";
    }
}
