/*
 * Chooses the start page for a logged-in user from the DEFAULT_VIEW user setting. Without a
 * session or username it forwards to "welcome". Fixed keywords either redirect the browser or
 * build another action and run its execute in-process with the same mapping, form, request and
 * response. Keys with an id suffix ("docclass_", "link_", "myview_") take the id after the first
 * underscore. Any other non-empty value is looked up as a plugin module that supplies a
 * DefaultView URL. Most branches first check the user's rights, and whenever a rights check or
 * lookup fails, control falls through to the plain work list.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.database.authorization.RightTreeBuilder;
import com.talrarex.struts.action.operationPanel.ShowOperationPanelElementsViewAction;
import com.talrarex.struts.form.LoginForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.web.support.DefaultView;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.experimental.Experimental;
import com.valdador.pwfl.experimental.ExperimentalFeature;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.OpenUserActivityState;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowUserDefaultViewAction extends Action {

    public static Logger log = Logger.getLogger(ShowUserDefaultViewAction.class);
    /**
     * All four services are fetched from the Spring context once, in the constructor, and reused
     * for each request.
     */
    private ModuleAccessor moduleAccessor;
    private DocumentClassService documentClassService;
    private LinkService linkService;
    /**
     * Decides whether a "myview_" default goes through the older search action or the redirect to
     * the newer results page.
     */
    private final Experimental experimental;

    public ShowUserDefaultViewAction() {
        this.moduleAccessor = SpringContext.getBean(ModuleAccessor.class);
        this.documentClassService = SpringContext.getBean(DocumentClassService.class);
        this.linkService = SpringContext.getBean(LinkService.class);
        this.experimental = SpringContext.getBean(Experimental.class);
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        // getSession(false) does not create a session, so a visitor without one is sent to
        // "welcome" and gets no new session.
        HttpSession session = request.getSession(false);
        if (session == null || session.getAttribute("username") == null) {

            return mapping.findForward("welcome");
        } else {
            String username = (String) session.getAttribute("username");
            LoginForm loginForm = null;

            String sMain = request.getParameter("main");
            // Any "main" parameter triggers the reset, even an empty one; removing these search,
            // filter, paging and sort entries makes the next view start without earlier results.
            if (sMain != null) {
                //User has clicked "main" button, so we need to
                //empty some session variable connected to search results
                session.setAttribute("m_bFilterSearch", null);
                session.setAttribute("filterVariableListForm", null);
                session.setAttribute("iOffset", null);
                session.setAttribute("iSortOrderType", null);
                session.setAttribute("sSortColumnName", null);
                session.setAttribute("advanceSearchBean", null);
                session.setAttribute("viewName", null);
            }

            try {
                // A form of another type throws ClassCastException and is replaced by an empty
                // LoginForm; a null form casts without error, so loginForm can still be null.
                loginForm = (LoginForm) form;
            } catch (Exception e) {
                loginForm = new LoginForm();
            }

            log.info("Pobieramy widok domyślny:");
            // Used only by the "myview_" branch.
            DBManagement dbm = new DBManagement();
            String defaultView = ServiceFactory.getUserSettingsService().getSetting(username,
                    UserSettingsService.UserSetting.DEFAULT_VIEW);
            int iRes;

            if (defaultView == null) {
                // Replacing null with "" lets compareTo and startsWith run safely; an empty value
                // matches no branch and ends at the work list.
                defaultView = "";
            }

            // iRes 1 or 0 means the user may open the view
            log.info("Widok domyślny:" + defaultView);
            if (defaultView.compareTo("dashboard") == 0) {
                // Returning null after sendRedirect tells Struts the response is already handled
                // and no forward follows.
                response.sendRedirect("UserDashboard.do");
                return null;
            } else if (defaultView.compareTo("admin") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().admin().build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    AdminAction adminAction = new AdminAction();
                    return adminAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.compareTo("task") == 0) {
                // Unlike the fallback at the end, this work list is built with a flag and the
                // open-activity state value.
                ShowWorkListAction showWorkListAction = new ShowWorkListAction(true, OpenUserActivityState.OPEN.getValue());
                return showWorkListAction.execute(mapping, loginForm, request, response);
            } else if (defaultView.compareTo("createprocess") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().create().build(),
                        username, false);
                if (iRes == 1 || iRes == 0) {
                    response.sendRedirect("ViewProcessesToStart.do");
                    return null;
                }
            } else if (defaultView.compareTo("archive") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
                    return showArchiveViewsAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.compareTo("docclasses") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().docClasses().build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
                    // "docclasses" and "links" differ from "archive" only in these two fields,
                    // which are set on the fresh instance before execute.
                    showArchiveViewsAction.m_sDefaultTab = "docclasses";
                    showArchiveViewsAction.m_bDefaultTab = true;
                    return showArchiveViewsAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.startsWith("docclass_")) {
                // "docclass_42" splits into ["docclass", "42"], so the id is "42". It is used in
                // the rights path and parsed with Long.valueOf, so a non-numeric id throws
                // NumberFormatException out of execute.
                String[] sId = defaultView.split("_");
                if (sId.length > 0) {
                    iRes = Authorization.CheckRight(
                            RightTreeBuilder.builder().system().archive().docClasses().custom(sId[1]).build(), username, false);
                    if (iRes == 1 || iRes == 0) {
                        ShowIndexesForArchiveSearchAction showIndexesForArchiveSearchAction =
                                new ShowIndexesForArchiveSearchAction();
                        showIndexesForArchiveSearchAction.m_sDocclassId = sId[1];

                        // If the class is missing, the miss is logged and the method falls through
                        // to the work list.
                        DocumentClass documentClass = (DocumentClass) documentClassService.get(Long.valueOf(sId[1]));
                        if (documentClass != null) {
                            return showIndexesForArchiveSearchAction.execute(mapping, loginForm, request, response);
                        }
                        log.info("Nie znaleziono klasy dokumentów do wyświetlenia o id: " + sId[1]);
                    }
                }
            } else if (defaultView.compareTo("links") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().links().build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
                    showArchiveViewsAction.m_sDefaultTab = "links";
                    showArchiveViewsAction.m_bDefaultTab = true;
                    return showArchiveViewsAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.startsWith("link_")) {
                // "link_5" gives the id "5", handled as in the document-class branch: a rights
                // check, a lookup by Long id, and the work list when nothing is found.
                String[] sId = defaultView.split("_");
                if (sId.length > 0) {
                    iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().archive().links().custom(sId[1]).build(),
                            username, false);
                    if (iRes == 1 || iRes == 0) {
                        ShowIndexesForLinkSearchAction showIndexesForLinkSearchAction = new ShowIndexesForLinkSearchAction();
                        showIndexesForLinkSearchAction.m_sLinkId = sId[1];
                        Link link = (Link) linkService.get(Long.valueOf(sId[1]));
                        if (link != null) {
                            return showIndexesForLinkSearchAction.execute(mapping, loginForm, request, response);
                        }
                    }
                    log.info("Nie znaleziono zestawu dokumentów do wyświetlenia o id: " + sId[1]);
                }
            } else if (defaultView.compareTo("calendar") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().calendar().build(), username, false);
                if (iRes == 1 || iRes == 0) {
                    ShowCalendarAction showCalendarAction = new ShowCalendarAction();
                    return showCalendarAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.compareTo("searchprocess") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().view().build(), username,
                        false);
                if (iRes == 1 || iRes == 0) {
                    response.sendRedirect("SearchForm.do");
                    return null;
                }
            } else if (defaultView.compareTo("stats") == 0) {
                iRes = Authorization.CheckRight(RightTreeBuilder.builder().system().workflow().processes().stats().build(),
                        username, false);
                if (iRes == 1 || iRes == 0) {
                    StatsFormAction statsFormAction = new StatsFormAction();
                    return statsFormAction.execute(mapping, loginForm, request, response);
                }
            } else if (defaultView.compareTo("myviews") == 0) {
                // No rights check is made here, and the mapping-only overload is called directly.
                NewViewsAction newViewsActions = new NewViewsAction();
                return newViewsActions.execute(mapping);

            } else if (defaultView.startsWith("myview_")) {
                String[] sId = defaultView.split("_");
                // The view must belong to this user according to CheckUserSearchViews before
                // anything else happens; for example "myview_7" is checked with id "7".
                if (sId.length > 0 && dbm.CheckUserSearchViews(username, sId[1])) {

                    if (!experimental.hasFeature(ExperimentalFeature.NEW_ADVANCED_SEARCH_RESULTS)) {
                        try {
                            SearchAdvanceUserViewAction searchAdvanceUserViewsAction = new SearchAdvanceUserViewAction();
                            searchAdvanceUserViewsAction.m_sViewId = sId[1];
                            UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(sId[1]);
                            if (userSearchViewTable != null) {
                                return searchAdvanceUserViewsAction.execute(mapping, loginForm, request, response);
                            }
                            log.info("Nie znaleziono widoku do wyświetlenia o id: " + sId[1]);
                        } catch (Exception e) {
                            log.error("Błąd podczas otwierania widoku o id: " + sId[1], e);
                            SearchAdvanceUserViewAction searchAdvanceUserViewAction = new SearchAdvanceUserViewAction();
                            searchAdvanceUserViewAction.m_sViewId = sId[1];
                            UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(sId[1]);
                            if (userSearchViewTable != null) {
                                return searchAdvanceUserViewAction.execute(mapping, form, request, response);
                            }
                            log.info("Nie znaleziono widoku do wyświetlenia o id: " + sId[1]);
                        }
                    } else {
                        String viewId = sId[1];
                        UserSearchViewTable userSearchViewTable = CoreTools.getUserSearchView(viewId);

                        if (userSearchViewTable != null) {
                            // A new random searchId is generated on each call, giving for example
                            // NewAdvanceProcessSearchView.do?viewId=7&searchId=<random UUID>.
                            String redirectUrl = String
                                    .format("NewAdvanceProcessSearchView.do?viewId=%s" + "&searchId=%s", viewId,
                                            UUID.randomUUID());
                            response.sendRedirect(redirectUrl);
                            return null;
                        }
                        log.info("Nie znaleziono widoku do wyświetlenia o id: " + viewId);
                    }
                }

            } else if (defaultView.compareTo("operationPanel") == 0) {
                ShowOperationPanelElementsViewAction showOperationPanelElementsView = new ShowOperationPanelElementsViewAction();
                // Runs with the original form, not loginForm, and without a rights check.
                return showOperationPanelElementsView.execute(mapping, form, request, response);

            } else if (!StringUtils.isEmpty(defaultView)) {
                // Any other non-empty value is treated as a module id; a matching module causes a
                // redirect to its DefaultView URL, and no match falls through.
                Module<DefaultView> module = moduleAccessor.getModule(defaultView, DefaultView.class);
                if (module != null) {
                    return new ActionForward(module.getObject().getUrl(), true);
                }
            }

            // Reached when a rights result is neither 0 nor 1, a lookup misses, the view key is
            // unknown, or the setting is empty.
            ShowWorkListAction showWorkListAction = new ShowWorkListAction();
            return showWorkListAction.execute(mapping, loginForm, request, response);
        }
    }
}
